package com.talneno.gameplatform.key.cmd;

/**
 * Sends a slot number and a key value, one byte each.
 */
public class SetMacroDefinitionDefaultMappingKeyCmd extends KeyCmd {

    protected SetMacroDefinitionDefaultMappingKeyCmd() {
        super(0x3C);
        this.content = new byte[2];
    }

    public void setContent(int slotNumber, int keyValue) {
        this.content[0] = (byte) (slotNumber & 0XFF);
        this.content[1] = (byte) (keyValue & 0XFF);
    }
}
