/*
 * Carries a one-byte sleep setting, which setContent fills from the low 8 bits of sleepConfig.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetSleepTimeCmd extends KeyCmd {

    protected SetSleepTimeCmd() {
        super(KeyConstants.CMD_SET_SLEEP_TIME);
        this.content = new byte[1];
    }

    public void setContent(int sleepConfig) {
        this.content[0] = (byte) (sleepConfig & 0XFF);
    }
}
