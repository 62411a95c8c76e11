/*
 * Sends the lighting-effect query with an empty payload and adds no reply decoding of its own.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryLightingEffectCmd extends KeyCmd {

    protected QueryLightingEffectCmd() {
        super(KeyConstants.CMD_QUERY_LIGHTING_EFFECT);
        this.content = new byte[0];
    }
}
