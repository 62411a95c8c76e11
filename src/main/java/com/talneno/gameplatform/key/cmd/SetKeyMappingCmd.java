package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.ApplicationContext;

/**
 * Packs a 15-byte mapping. The byte order differs from the parameter order: time and triggerTimes
 * come before mode and backCode.
 */
public class SetKeyMappingCmd extends KeyCmd {

    public SetKeyMappingCmd() {
        super(0x0D);
        this.content = new byte[15];
    }

    public void setKeyMapping(long quality, int triggerMode, int scanTime, int mode, int backCode, int time, int triggerTimes, int key2, int key3) {
        // Only the low 24 bits of quality are sent, high byte first; for example, 0x123456 becomes
        // 12 34 56.
        content[0] = (byte) ((quality & 0XFF0000L) >> 16 & 0XFF);
        content[1] = (byte) ((quality & 0XFF00L) >> 8 & 0XFF);
        content[2] = (byte) (quality & 0XFF);
        // device type 2 only keeps the low 6 bits of the last byte
        if (ApplicationContext.getInstance().getDevice().getType() == 2) {
            content[2] = (byte) (quality & 0X3F & 0XFF);
        }
        content[3] = (byte) ((triggerMode & 0XFF00) >> 8 & 0XFF);
        content[4] = (byte) (triggerMode & 0XFF);
        content[5] = (byte) ((scanTime & 0XFF00) >> 8 & 0XFF);
        content[6] = (byte) (scanTime & 0XFF);
        content[7] = (byte) ((time & 0XFF00) >> 8 & 0XFF);
        content[8] = (byte) (time & 0XFF);
        content[9] = (byte) ((triggerTimes & 0XFF00) >> 8 & 0XFF);
        content[10] = (byte) (triggerTimes & 0XFF);
        content[11] = (byte) (mode & 0XFF);
        content[12] = (byte) (backCode & 0XFF);
        content[13] = (byte) (key2 & 0XFF);
        content[14] = (byte) (key3 & 0XFF);
    }
}
