/*
 * Packs two 24-bit quality values, start then end, into a six-byte payload, each written high byte
 * first. Bits above 24 are dropped, so 0x01000005 sends 00 00 05.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroTerminationKeyCmd extends KeyCmd {

    public SetMacroTerminationKeyCmd() {
        super(KeyConstants.CMD_SET_MACRO_TERMINATION_KEY);
        this.content = new byte[6];
    }

    public void setMacroTerminationKey(long startQuality, long endQuality) {
        this.content[0] = (byte) ((startQuality & 0XFF0000L) >> 16 & 0XFF);
        this.content[1] = (byte) ((startQuality & 0XFF00L) >> 8 & 0XFF);
        this.content[2] = (byte) (startQuality & 0XFFL);
        this.content[3] = (byte) ((endQuality & 0XFF0000L) >> 16 & 0XFF);
        this.content[4] = (byte) ((endQuality & 0XFF00L) >> 8 & 0XFF);
        this.content[5] = (byte) (endQuality & 0XFFL);
    }
}
