/*
 * Sends an empty query and stores the unsigned byte at reply index 2 as the appearance value,
 * setting result to 0.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryPhysicalAppearanceCmd extends KeyCmd {

    /**
     * -1 shows that no reply has been decoded, since a decoded byte is always between 0 and 255.
     */
    private int physicalAppearance = -1;

    protected QueryPhysicalAppearanceCmd() {
        super(KeyConstants.CMD_PHYSICAL_APPEARANCE);
        this.content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] response) {
        physicalAppearance = (response[2] & 0XFF);
        this.result = 0;
    }

    public int getPhysicalAppearance() {
        return physicalAppearance;
    }
}
