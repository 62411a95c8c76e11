package com.talneno.gameplatform.key.cmd;

public class StartRecordMacroCmd extends KeyCmd
{
    /**
     * This command has no payload; content is an empty array, not null.
     */
    protected StartRecordMacroCmd()
    {
        super(70);
        content = new byte[0];
    }
}
