/*
 * Carries a one-byte reset payload, which resetKeyBoard fills from the low 8 bits of num.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class ResetKeyBoardCmd extends KeyCmd {

    public ResetKeyBoardCmd() {
        super(KeyConstants.CMD_RESET_KEYBOARD);
        this.content = new byte[1];
    }

    public void resetKeyBoard(int num) {
        this.content[0] = (byte) (num & 0XFF);
    }
}
