/*
 * Builds the two-byte mapping-end payload: a scene byte, then a count byte, each cut to its low 8
 * bits.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class KeyMappingEndCmd extends KeyCmd {
    public KeyMappingEndCmd() {
        super(KeyConstants.CMD_SET_KEY_MAPPING_END);
        this.content = new byte[2];
    }

    public void setMappingEnd(int scene, int num) {
        this.content[0] = (byte) (scene & 0XFF);
        this.content[1] = (byte) (num & 0XFF);
    }
}
