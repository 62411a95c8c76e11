package com.talneno.gameplatform.key.cmd;

/**
 * 启动自校准
 *
 */
public class StartSelfCalibrationCmd extends KeyCmd
{
    /**
     * This command has no payload; content is an empty array, not null.
     */
    protected StartSelfCalibrationCmd()
    {
        super(65);
        content = new byte[0];
    }

}
