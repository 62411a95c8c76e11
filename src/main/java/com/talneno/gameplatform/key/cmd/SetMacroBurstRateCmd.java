/*
 * Packs a three-byte burst setting: the slot number, 1 or 0 for open, and the auto-fire rate, with
 * each number cut to its low 8 bits.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroBurstRateCmd extends KeyCmd {

    protected SetMacroBurstRateCmd() {
        super(KeyConstants.CMD_SET_MACRO_BURST_RATE);
        this.content = new byte[3];
    }

    public void setContent(int slotNumber, boolean open, int autoFireRate) {
        this.content[0] = (byte) (slotNumber & 0XFF);
        this.content[1] = (byte) (open ? 1 : 0);
        this.content[2] = (byte) (autoFireRate & 0XFF);
    }
}
