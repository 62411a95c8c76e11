/*
 * Edition command with one content byte; keyBoardEdition stores the low eight bits there, so 0x1A5
 * becomes 0xA5.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class KeyBoardEditionCmd extends KeyCmd {
    public KeyBoardEditionCmd() {
        super(KeyConstants.CMD_KEYBOARD_EDITION);
        content = new byte[1];
    }

    public void keyBoardEdition(int edition) {
        content[0] = (byte)(edition & 0xFF);
    }
}
