/*
 * Builds a variable-length sub-key payload: index, a suspend flag, circle count, and two 16-bit
 * intervals written high byte first, followed by each sub-key cut to one byte. Each call replaces
 * the array.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroDefinitionSubKeysCmd extends KeyCmd {

    protected SetMacroDefinitionSubKeysCmd() {
        super(KeyConstants.CMD_SET_MACRO_DEFINITION_SUB_KEYS);
    }

    public void setContent(int index, int circle, boolean suspend, int suspendIntervals, int intervals, int[] subKeys){
        // Seven header bytes come first, then one byte per sub-key, so three sub-keys give 10
        // bytes and an empty array gives only the header.
        content = new byte[6 + 1 + subKeys.length];
        content[0] = (byte) (index & 0XFF);
        // The flag is written inverted: suspend true sends 0 and false sends 1. Circle follows it,
        // even though circle comes first in the parameters.
        content[1] = (byte) ((suspend ? 0 : 1) & 0XFF);
        content[2] = (byte) (circle & 0XFF);
        content[3] = (byte) ((suspendIntervals & 0xFF00) >> 8 & 0xFF);
        content[4] = (byte) (suspendIntervals & 0xFF);
        content[5] = (byte) ((intervals & 0XFF00) >> 8 & 0XFF);
        content[6] = (byte) (intervals & 0XFF);
        byte[] subKeysByte = new byte[subKeys.length];
        for (int i = 0; i < subKeys.length; i++) {
            subKeysByte[i] = (byte) (subKeys[i] & 0XFF);
        }
        System.arraycopy(subKeysByte, 0, content, 7, subKeysByte.length);
    }
}
