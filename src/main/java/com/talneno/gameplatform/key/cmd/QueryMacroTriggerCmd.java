/*
 * Sends an empty query and reads four unsigned reply bytes at indexes 2 to 5: the left start and
 * end values, then the right start and end values.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryMacroTriggerCmd extends KeyCmd {

    private int leftStartVal;

    private int leftEndVal;

    private int rightStartVal;

    private int rightEndVal;

    protected QueryMacroTriggerCmd() {
        super(KeyConstants.CMD_QUERY_MACRO_TRIGGER);
        this.content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] response) {
        leftStartVal = response[2] & 0xFF;
        leftEndVal = response[3] & 0xFF;
        rightStartVal = response[4] & 0xFF;
        rightEndVal = response[5] & 0xFF;
        result = 0;
    }

    public int getLeftStartVal() {
        return leftStartVal;
    }

    public int getLeftEndVal() {
        return leftEndVal;
    }

    public int getRightStartVal() {
        return rightStartVal;
    }

    public int getRightEndVal() {
        return rightEndVal;
    }
}
