/*
 * Ends self calibration with empty content, so getData sends a three-byte frame: length, id and
 * sequence number.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class EndSelfCalibrationCmd extends KeyCmd {
    protected EndSelfCalibrationCmd() {
        super(KeyConstants.CMD_END_SELF_CALIBRATION);
        content = new byte[]{};
    }
}
