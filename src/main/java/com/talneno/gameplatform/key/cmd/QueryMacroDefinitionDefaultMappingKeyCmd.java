/*
 * Sends an empty query, then reads the macro key from reply index 2 and the mapping key from index
 * 3 as unsigned bytes. It sets result to 0, and both values stay 0 until a reply is decoded.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryMacroDefinitionDefaultMappingKeyCmd extends KeyCmd {


    private int macroKey;
    private int mappingKey;

    protected QueryMacroDefinitionDefaultMappingKeyCmd() {
        super(KeyConstants.CMD_QUERY_MACRO_DEFINITION_DEFAULT_MAPPING_KEY);
        this.content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] response) {
        macroKey = response[2] & 0xFF;
        mappingKey = response[3] & 0xFF;
        result = 0;
    }

    public int getMacroKey() {
        return macroKey;
    }


    public int getMappingKey() {
        return mappingKey;
    }
}
