package com.talneno.gameplatform.key.cmd;

/**
 * Sends the sleep setting as a single low byte.
 */
public class SetSleepTimeCmd extends KeyCmd {

    protected SetSleepTimeCmd() {
        super(0X33);
        this.content = new byte[1];
    }

    public void setContent(int sleepConfig) {
        this.content[0] = (byte) (sleepConfig & 0XFF);
    }
}
