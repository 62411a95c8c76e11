package com.talneno.gameplatform.key.cmd;

public class EnableOTACmd extends KeyCmd {

    public EnableOTACmd() {
        super(6);
    }

    @Override
    protected void handleResponse(byte[] response) {
        result = response[2] & 0xFF;
    }

    /**
     * Content is always one zero byte, whatever the content field holds.
     */
    @Override
    protected byte[] getContent() {
        return new byte[] {0};
    }
}
