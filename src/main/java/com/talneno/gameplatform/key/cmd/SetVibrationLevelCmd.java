/*
 * Builds the vibration-level command, a two-byte payload of level then duration, each cut to its
 * low eight bits, so a level of 300 is sent as 44.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

/**
 * 设置震动档位
 *
 */
public class SetVibrationLevelCmd extends KeyCmd
{
    protected SetVibrationLevelCmd()
    {
        super(KeyConstants.CMD_SET_VIBRATION_LEVEL);
        content = new byte[2];
    }

    public void setContent(int level, int duration)
    {
        content[0] = (byte)(level & 0xff);
        content[1] = (byte)(duration & 0xff);
    }

}
