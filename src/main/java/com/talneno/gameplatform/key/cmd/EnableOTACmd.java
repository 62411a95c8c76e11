/*
 * Asks the device to enable OTA with a fixed content of one zero byte and takes the status from
 * response byte two.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class EnableOTACmd extends KeyCmd {

    public EnableOTACmd() {
        super(KeyConstants.CMD_ENABLE_OTA);
    }

    @Override
    protected void handleResponse(byte[] response) {
        result = response[2] & 0xFF;
    }

    @Override
    protected byte[] getContent() {
        return new byte[] {0};
    }
}
