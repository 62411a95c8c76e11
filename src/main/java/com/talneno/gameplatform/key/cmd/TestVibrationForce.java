/*
 * Builds a three-byte key command payload holding the left motor vibration strength, the right
 * motor vibration strength and a position.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class TestVibrationForce extends KeyCmd {

    protected TestVibrationForce() {
        super(KeyConstants.CMD_TEST_VIBRATION_FORCE);
        content = new byte[3];
    }

    // [0] : 左电机震动力度
    // [1] : 右电机震动力度
    // [2] : 位置
    public void setContent(int vibrationForce_L, int vibrationForce_R, int position) {
        // Masking keeps only the low 8 bits, so 300 is stored as 44 and -1 as 0xFF.
        content[0] = (byte) (vibrationForce_L & 0xFF);
        content[1] = (byte) (vibrationForce_R & 0xFF);
        content[2] = (byte) (position & 0xFF);
    }
}
