/*
 * Sends an empty query and stores the unsigned byte at reply index 2 as the sleep time. The value
 * stays -1 until a reply is decoded.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QuerySleepTimeCmd extends KeyCmd {

    private int sleepTime = -1;

    protected QuerySleepTimeCmd() {
        super(KeyConstants.CMD_QUERY_SLEEP_TIME);
        this.content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] response) {
        sleepTime = (response[2] & 0XFF);
        this.result = 0;
    }

    public int getSleepTime() {
        return sleepTime;
    }
}
