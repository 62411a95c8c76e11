/*
 * Packs a two-byte payload, slot number first and key value second, each keeping only its low 8
 * bits, so 300 becomes 44.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroDefinitionDefaultMappingKeyCmd extends KeyCmd {

    protected SetMacroDefinitionDefaultMappingKeyCmd() {
        super(KeyConstants.CMD_SET_MACRO_DEFINITION_DEFAULT_MAPPING_KEY);
        this.content = new byte[2];
    }

    public void setContent(int slotNumber, int keyValue) {
        this.content[0] = (byte) (slotNumber & 0XFF);
        this.content[1] = (byte) (keyValue & 0XFF);
    }
}
