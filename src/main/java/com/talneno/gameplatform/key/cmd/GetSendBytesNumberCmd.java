/*
 * Queries a byte count from the device over the OTA channel, keeping the status byte as result and
 * the count for getBytesNumber.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class GetSendBytesNumberCmd extends KeyCmd {

    /**
     * Stays -1 until a response is handled; afterwards it holds a value from 0 to 65535.
     */
    private int bytesNumber = -1;

    public GetSendBytesNumberCmd(){
        super(KeyConstants.CMD_GET_SENT_BYTES_NUMBER);
        content = new byte[]{};
    }

    @Override
    protected void handleResponse(byte[] response) {
        result = response[2] & 0xFF;
        // big-endian 16-bit value in bytes 3..4
        bytesNumber = (response[3] & 0xFF) << 8;
        bytesNumber = bytesNumber | (response[4] & 0xFF);
    }

    public int getBytesNumber() {
        return bytesNumber;
    }
}
