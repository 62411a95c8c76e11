/*
 * Decodes raw input reports into button, stick and trigger fields, and tests whether a decoded
 * report shows nothing pressed. The byte-array constructor reads a gamepad layout and turns a
 * 32-bit mask into key codes from the current device profile, while keyBoard reads a
 * keyboard-and-mouse layout into separate fields; isEnd checks both sets together.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class KeyEventTestMode {
    public int leftRockerXValue;
    public int leftRockerYValue;
    public int rightRockerXValue;
    public int rightRockerYValue;
    public int leftKeyLTwoValue;
    public int rightKeyRTwoValue;
    public List<Integer> keys = new ArrayList<>();
    public long keyValue;
    public int key;
    public int key1;
    public int key2;
    public int key3;
    public int key4;
    public int key5;
    public int key6;
    public int key7;
    public int mouse;
    public int keyMouseWH;
    public int keyMouseWL;
    public int keyMouseHH;
    public int keyMouseHL;
    public int keyMouseMiddle;

    public KeyEventTestMode() {}

    public KeyEventTestMode(byte[] result) {
        // Bytes 6 to 9 form a little-endian mask, so the sample in main (00 20 01 08) gives
        // 0x08012000. The long cast before the first shift keeps a high byte such as 0x80 from
        // making the value negative.
        keyValue = (long) (result[9] & 0xFF) << 24 | (result[8] & 0xFF) << 16 | (result[7] & 0xFF) << 8 | result[6] & 0xFF;
        // The keys list is created by its field initializer before this body runs, so parseKeys
        // can append to it.
        parseKeys(keyValue);
        leftRockerXValue = (result[2] & 0xFF);
        leftRockerYValue = (result[3] & 0xFF);
        rightRockerXValue = (result[4] & 0xFF);
        rightRockerYValue = (result[5] & 0xFF);
        leftKeyLTwoValue = (result[10] & 0xFF);
        rightKeyRTwoValue = (result[11] & 0xFF);
    }

    /**
     * Needs at least 16 bytes, and leaves the stick, trigger, keyValue and keys fields as they
     * were.
     */
    public void keyBoard(byte[] result) {
        //键盘8个按键
        key = (result[8] & 0xFF);
        key1 = (result[9] & 0xFF);
        key2 = (result[10] & 0xFF);
        key3 = (result[11] & 0xFF);
        key4 = (result[12] & 0xFF);
        key5 = (result[13] & 0xFF);
        key6 = (result[14] & 0xFF);
        key7 = (result[15] & 0xFF);
        keyMouseWH = (result[2] & 0xFF);
        keyMouseWL = (result[3] & 0xFF);
        keyMouseHH = (result[4] & 0xFF);
        keyMouseHL = (result[5] & 0xFF);
        keyMouseMiddle = (result[6] & 0xFF);
        mouse = (result[7] & 0xFF);
    }

    public List<Integer> getKeys() {
        return keys;
    }

    public long getKeyValue() {
        return keyValue;
    }

    public boolean isEnd() {
        // Idle means all 16 of these values are 0, each stick axis is at 128, and no mask bit or
        // key is set. An instance from the no-arg constructor keeps its axes at 0, so it counts as
        // idle only after they are set to 128.
        int[] values = {this.key, this.key1, this.key2, this.key3, this.key4, this.key5, this.key6, this.key7, this.keyMouseHH, this.keyMouseHL, this.keyMouseMiddle, keyMouseWH, keyMouseWL, this.mouse, leftKeyLTwoValue, rightKeyRTwoValue};
        for (int i = 0; i < 16; i++) {
            if (values[i] != 0) {
                return false;
            }
        }
        int[] rock = {leftRockerXValue, leftRockerYValue, rightRockerXValue, rightRockerYValue};
        for (int i = 0; i < 4; i++) {
            if (rock[i] != 128) {
                return false;
            }
        }
        if (keyValue == 0 && keys.size() == 0) {
            return true;
        }
        return false;
    }

    private void parseKeys(long value) {
        List<Integer> keyList = ApplicationContext.getInstance()
                .getDeviceProfile()
                .getKeyList();
        for (int key : keyList) {
            // Each profile code is tested as a bit mask, so code 0x2000 matches 0x08012000. A code
            // listed twice in the profile is added twice.
            if ((value & key) > 0) {
                keys.add(key);
            }
        }
    }

    public static void main(String[] args) {
        byte[] result = new byte[]{
            0x11,0x07,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff, 0x00,0x20,  0x01,0x08,  0x00,0x00,  0x00,0x00,  0x00,0x00,  (byte)0xe2
        };
        KeyEventTestMode cmd = new KeyEventTestMode(result);
    }
}
