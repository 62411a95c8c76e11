/*
 * Builds the stop-record-macro command with a one-byte payload that setContent fills with 1 when
 * saving and 0 otherwise.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class StopRecordMacroCmd extends KeyCmd
{
    protected StopRecordMacroCmd()
    {
        super(KeyConstants.CMD_STOP_RECORD_MACRO);
        content = new byte[1];
    }

    public void setContent(boolean isSave)
    {
        content[0] = (byte)(isSave ? 1 : 0);
    }
}
