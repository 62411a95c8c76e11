/*
 * Builds the two-byte platform payload: key value first, then slot number, each keeping only its
 * low 8 bits.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroPlatformCmd extends KeyCmd {

    protected SetMacroPlatformCmd() {
        super(KeyConstants.CMD_SET_PLATFORM);
        this.content = new byte[2];
    }

    public void setContent(int keyValue, int slotNum) {
        this.content[0] = (byte) (keyValue & 0XFF);
        this.content[1] = (byte) (slotNum & 0XFF);
    }
}
