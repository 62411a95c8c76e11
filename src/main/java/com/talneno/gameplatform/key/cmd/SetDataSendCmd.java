/*
 * Sends a payload supplied by the caller and takes the unsigned byte at reply index 3 as result.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetDataSendCmd extends KeyCmd {

    public SetDataSendCmd() {
        super(KeyConstants.CMD_SET_DATA_SEND);
    }

    @Override
    protected void handleResponse(byte[] response) {
        result = response[3] & 0xFF;
    }

    public void setContent(byte[] data) {
        // Copies into a new array, so later changes to the caller's array don't alter the payload.
        content = new byte[data.length];
        System.arraycopy(data, 0, content, 0, data.length);
    }
}
