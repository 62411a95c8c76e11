/*
 * Packs two bytes, the macro key index and then the mapping key value, each cut to its low 8 bits.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroKeyMappingCmd extends KeyCmd {

    protected SetMacroKeyMappingCmd() {
        super(KeyConstants.CMD_SET_MACRO_KEY_MAPPING);
        this.content = new byte[2];
    }

    public void setContent(int macroKeyIndex, int mappingKeyValue) {
        this.content[0] = (byte) (macroKeyIndex & 0XFF);
        this.content[1] = (byte) (mappingKeyValue & 0XFF);
    }
}
