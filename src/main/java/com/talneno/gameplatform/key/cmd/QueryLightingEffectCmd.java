package com.talneno.gameplatform.key.cmd;

/**
 * Command 0x4A, sent with an empty content array.
 */
public class QueryLightingEffectCmd extends KeyCmd {

    protected QueryLightingEffectCmd() {
        super(0x4A);
        this.content = new byte[0];
    }
}
