package com.talneno.gameplatform.key.cmd;

/**
 * Ends a mapping. Scene and num are each sent as their low byte.
 */
public class KeyMappingEndCmd extends KeyCmd {
    public KeyMappingEndCmd() {
        super(0x1D);
        this.content = new byte[2];
    }

    public void setMappingEnd(int scene, int num) {
        this.content[0] = (byte) (scene & 0XFF);
        this.content[1] = (byte) (num & 0XFF);
    }
}
