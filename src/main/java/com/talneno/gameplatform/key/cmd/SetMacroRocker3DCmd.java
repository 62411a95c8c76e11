package com.talneno.gameplatform.key.cmd;

/**
 * Command 0x3F; the constructor allocates no content array here.
 */
public class SetMacroRocker3DCmd extends KeyCmd {

    protected SetMacroRocker3DCmd() {
        super(0x3f);
    }

    public void setContent() {

    }
}
