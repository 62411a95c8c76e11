/*
 * Packs a five-byte readiness query: model as two bytes and the low 24 bits of flag as three
 * bytes, each high byte first.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryDeviceOTAWhetherReadyCmd extends KeyCmd {
    public QueryDeviceOTAWhetherReadyCmd() {
        super(KeyConstants.CMD_QUERY_DEVICE_OTA_WHETHER_READY);
        this.content = new byte[5];
    }

    /**
     * For example, model 0x1234 with flag 0xABCDEF gives 12 34 AB CD EF.
     */
    public void queryDeviceOTAWhetherReady(int model, int flag) {
        this.content[0] = (byte) ((model & 0XFF00) >> 8 & 0XFF);
        this.content[1] = (byte) (model & 0XFF);
        this.content[2] = (byte) ((flag & 0XFF0000) >> 16 & 0XFF);
        this.content[3] = (byte) ((flag & 0XFF00) >> 8 & 0XFF);
        this.content[4] = (byte) (flag & 0XFF);
    }
}
