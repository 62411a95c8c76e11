/*
 * Packs four bytes in order: the left start, left end, right start and right end values, each cut
 * to its low 8 bits.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroTriggerCmd extends KeyCmd {

    protected SetMacroTriggerCmd() {
        super(KeyConstants.CMD_SET_MACRO_TRIGGER);
        this.content = new byte[4];
    }

    public void setContent(int startLeftVal, int endLeftVal, int startRightVal, int endRightVal) {
        this.content[0] = (byte) (startLeftVal & 0XFF);
        this.content[1] = (byte) (endLeftVal & 0XFF);
        this.content[2] = (byte) (startRightVal & 0XFF);
        this.content[3] = (byte) (endRightVal & 0XFF);
    }
}
