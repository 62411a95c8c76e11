package com.talneno.gameplatform.key.cmd;

public class TestVibrationForceCmd extends KeyCmd
{
    protected TestVibrationForceCmd()
    {
        super(69);
        content = new byte[3];
    }

    /**
     * Each argument keeps only its low 8 bits, e.g. 257 becomes 1.
     */
    public void setContent(int byte0, int byte1, int byte2)
    {
        content[0] = (byte)(byte0 & 0xff);
        content[1] = (byte)(byte1 & 0xff);
        content[2] = (byte)(byte2 & 0xff);
    }

}
