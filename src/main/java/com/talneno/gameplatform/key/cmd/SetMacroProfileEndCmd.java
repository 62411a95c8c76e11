package com.talneno.gameplatform.key.cmd;

/**
 * Command 0x34, sent with an empty content array.
 */
public class SetMacroProfileEndCmd extends KeyCmd {

    protected SetMacroProfileEndCmd() {
        super(0x34);
        this.content = new byte[0];
    }
}
