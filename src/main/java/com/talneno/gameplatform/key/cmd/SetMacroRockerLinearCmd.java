/*
 * Copies a MacroRockerLinear into an eight-byte payload: the left stick's min, max, and X and Y
 * exchange flags, then the same four values for the right stick. Numbers keep their low 8 bits,
 * flags become 1 or 0, and each setContent call replaces the array.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroRockerLinearCmd extends KeyCmd {

    protected SetMacroRockerLinearCmd() {
        super(KeyConstants.CMD_SET_MACRO_ROCKER_LINEAR);
    }

    public void setContent(MacroRockerLinear macroRocker) {
        this.content = new byte[8];
        this.content[0] = (byte) (macroRocker.getLeftMin() & 0XFF);
        this.content[1] = (byte) (macroRocker.getLeftMax() & 0XFF);
        this.content[2] = isExchange(macroRocker.isExchangeLx());
        this.content[3] = isExchange(macroRocker.isExchangeLy());
        this.content[4] = (byte) (macroRocker.getRightMin() & 0XFF);
        this.content[5] = (byte) (macroRocker.getRightMax() & 0XFF);
        this.content[6] = isExchange(macroRocker.isExchangeRx());
        this.content[7] = isExchange(macroRocker.isExchangeRy());
    }

    /**
     * Maps true to 1 and false to 0, the byte form the payload uses for every exchange flag.
     */
    private byte isExchange(boolean exchange) {
        return (byte) ((exchange ? 1 : 0) & 0XFF);
    }
}
