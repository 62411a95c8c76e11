/*
 * Creates a command object bound to the 3D rocker macro command code through the base constructor.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroRocker3DCmd extends KeyCmd {

    protected SetMacroRocker3DCmd() {
        super(KeyConstants.CMD_SET_MACRO_ROCKER_3D);
    }

    public void setContent() {

    }
}
