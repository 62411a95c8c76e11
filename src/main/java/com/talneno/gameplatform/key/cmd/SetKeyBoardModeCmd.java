/*
 * Carries a one-byte mode value; subclasses write that byte in their constructors after this
 * constructor allocates it.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetKeyBoardModeCmd extends KeyCmd {

    public SetKeyBoardModeCmd() {
        super(KeyConstants.CMD_SET_KEYBOARD_MODE);
        this.content = new byte[1];
    }

    public void setMode(int num) {
        this.content[0] = (byte) (num & 0xff);
    }
}
