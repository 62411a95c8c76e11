package com.talneno.gameplatform.key.cmd;

public class KeyBoardEditionCmd extends KeyCmd {
    public KeyBoardEditionCmd() {
        super(9);
        content = new byte[1];
    }

    /**
     * Only the low byte of edition goes into the single content byte.
     */
    public void keyBoardEdition(int edition) {
        content[0] = (byte)(edition & 0xFF);
    }
}
