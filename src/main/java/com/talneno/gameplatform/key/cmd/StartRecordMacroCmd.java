/*
 * Builds the start-record-macro command, which has a zero-length payload, so only its command code
 * goes out.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class StartRecordMacroCmd extends KeyCmd
{
    protected StartRecordMacroCmd()
    {
        super(KeyConstants.CMD_START_RECORD_MACRO);
        content = new byte[0];
    }
}
