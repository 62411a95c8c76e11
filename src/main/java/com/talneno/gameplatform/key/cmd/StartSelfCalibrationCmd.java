/*
 * Builds the self-calibration start command with a zero-length payload, so the command code alone
 * identifies it.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

/**
 * 启动自校准
 *
 */
public class StartSelfCalibrationCmd extends KeyCmd
{
    protected StartSelfCalibrationCmd()
    {
        super(KeyConstants.CMD_START_SELF_CALIBRATION);
        content = new byte[0];
    }

}
