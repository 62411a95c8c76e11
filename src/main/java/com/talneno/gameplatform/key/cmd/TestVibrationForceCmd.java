/*
 * Builds the vibration-force test command, a three-byte payload of left force, right force and
 * position in that order, each masked to its low eight bits, so 260 becomes 4.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class TestVibrationForceCmd extends KeyCmd
{
    protected TestVibrationForceCmd()
    {
        super(KeyConstants.CMD_TEST_VIBRATION_FORCE);
        content = new byte[3];
    }

    public void setContent(int leftForce, int rightForce, int position)
    {
        content[0] = (byte)(leftForce & 0xff);
        content[1] = (byte)(rightForce & 0xff);
        content[2] = (byte)(position & 0xff);
    }

}
