/*
 * Unpacks one test-mode report into stick and trigger readings, each an unsigned byte from 0 to
 * 255, with getters for the four stick axes.
 */
package com.talneno.gameplatform.key.cmd;

public class KeyEvEntTestModeRocker {

    public int leftkeyLtwoValue ;//L2按键力度
    public int rightkeyRtwoValue;  //R2按键力度
    public int leftRockerXValue;
    public int leftRockerYValue;
    public int rightRockerXValue;
    public int rightRockerYValue;

    /**
     * Needs at least 12 bytes: the sticks come from indexes 2 to 5, the triggers from 10 and 11,
     * and bytes 6 to 9 are not read.
     */
    public KeyEvEntTestModeRocker(byte[] value) {
        leftRockerXValue = value[2] & 0xFF ;
        leftRockerYValue = value[3] & 0xFF ;
        rightRockerXValue = value[4] & 0xFF ;
        rightRockerYValue = value[5] & 0xFF ;
        leftkeyLtwoValue = value[10] & 0xFF ;
        rightkeyRtwoValue = value[11] & 0xFF ;

    }

    public int getLeftRockerXValue() {
        return leftRockerXValue;
    }

    public int getLeftRockerYValue() {
        return leftRockerYValue;
    }

    public int getRightRockerXValue() {
        return rightRockerXValue;
    }

    public int getRightRockerYValue() {
        return rightRockerYValue;
    }
}
