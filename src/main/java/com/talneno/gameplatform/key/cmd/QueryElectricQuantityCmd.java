/*
 * Sends an empty query and copies the five unsigned reply bytes at indexes 2 through 6 into the
 * battery fields, in declaration order, then sets result to 0. The reply must hold at least seven
 * bytes, or the reads throw ArrayIndexOutOfBoundsException. Until a reply is decoded, every getter
 * returns 0.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryElectricQuantityCmd extends KeyCmd {

    //显示电量百分比(前台显示的)
    private int showElectricity;
    //充电状态
    private int charging;
    //充电状态下，设备显示的电量百分比
    private int chargingShowElectricity;
    //非充电状态下设备的电量百分比值
    private int electricity;
    //是否是低电量
    private int lowElectricity;

    protected QueryElectricQuantityCmd() {
        super(KeyConstants.CMD_QUERY_ELECTRIC_QUANTITY);
        this.content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] response) {
        showElectricity = (response[2] & 0xFF);
        charging = (response[3] & 0xFF);
        chargingShowElectricity = (response[4] & 0xFF);
        electricity = (response[5] & 0xFF);
        lowElectricity = (response[6] & 0XFF);
        result = 0;
    }

    public int getShowElectricity() {
        return showElectricity;
    }

    public int getCharging() {
        return charging;
    }

    public int getChargingShowElectricity() {
        return chargingShowElectricity;
    }

    public int getElectricity() {
        return electricity;
    }

    public int getLowElectricity() {
        return lowElectricity;
    }
}
