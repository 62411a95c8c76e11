/*
 * Sends the profile-end command with an empty payload and adds no reply decoding of its own.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroProfileEndCmd extends KeyCmd {

    protected SetMacroProfileEndCmd() {
        super(KeyConstants.CMD_SET_PROFILE_END);
        this.content = new byte[0];
    }
}
