/*
 * Packs four bytes: the low 24 bits of quality high byte first, then triggerMode as one byte. For
 * example, quality 0x0A0B0C with mode 2 gives 0A 0B 0C 02.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroKeyTriggerModeCmd extends KeyCmd {

    public SetMacroKeyTriggerModeCmd() {
        super(KeyConstants.CMD_SET_MACRO_KEY_TRIGGER_MODE);
        this.content = new byte[4];
    }

    public void setMacroKeyTriggerMode(long quality, int triggerMode) {
        this.content[0] = (byte) ((quality & 0XFF0000L) >> 16 & 0XFF);
        this.content[1] = (byte) ((quality & 0XFF00L) >> 8 & 0XFF);
        this.content[2] = (byte) (quality & 0XFFL);
        this.content[3] = (byte) (triggerMode & 0XFF);
    }
}
