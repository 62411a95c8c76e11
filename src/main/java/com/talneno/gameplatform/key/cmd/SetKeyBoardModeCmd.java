package com.talneno.gameplatform.key.cmd;

/**
 * Sends one mode byte; subclasses preset it in their constructors.
 */
public class SetKeyBoardModeCmd extends KeyCmd {

    public SetKeyBoardModeCmd() {
        super(0x01);
        this.content = new byte[1];
    }

    public void setMode(int num) {
        this.content[0] = (byte) (num & 0xff);
    }
}
