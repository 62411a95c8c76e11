/*
 * Packs a macro key into a fixed 17-byte payload: a 24-bit quality value, then triggerMode, mode,
 * modeWaitTime and triggerTimes as 16-bit pairs written high byte first. Time, tMode, color and
 * the two indicator times are written as single bytes.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetMacroKeyCmd extends KeyCmd {

    public SetMacroKeyCmd() {
        super(KeyConstants.CMD_SET_MACRO_KEY);
        this.content = new byte[17];
    }

    public void setMacroKey(long quality, int triggerMode, int mode, int time, int modeWaitTime, int triggerTimes, int tMode, int color, int indicatorTime1,
        int indicatorTime2) {
        // Only the low 24 bits of quality are kept, so 0x01A2B3 goes out as 01 A2 B3.
        content[0] = (byte) ((quality & 0XFF0000L) >> 16 & 0XFF);
        content[1] = (byte) ((quality & 0XFF00L) >> 8 & 0XFF);
        content[2] = (byte) (quality & 0XFFL);
        content[3] = (byte) ((triggerMode & 0XFF00) >> 8 & 0XFF);
        content[4] = (byte) (triggerMode & 0XFF);
        content[5] = (byte) ((mode & 0XFF00) >> 8 & 0XFF);
        content[6] = (byte) (mode & 0XFF);
        // Time is a single byte placed between two 16-bit pairs, so values above 255 wrap, and 300
        // is sent as 44.
        content[7] = (byte) (time & 0XFF);
        content[8] = (byte) ((modeWaitTime & 0XFF00) >> 8 & 0XFF);
        content[9] = (byte) (modeWaitTime & 0XFF);
        content[10] = (byte) ((triggerTimes & 0XFF00) >> 8 & 0XFF);
        content[11] = (byte) (triggerTimes & 0XFF);
        content[12] = (byte) (tMode & 0XFF);
        content[13] = (byte) (color & 0XFF);
        content[14] = (byte) (indicatorTime1 & 0XFF);
        content[15] = (byte) (indicatorTime2 & 0XFF);
        // The final byte is always zero, whatever the arguments are.
        content[16] = (byte) 0X00;
    }
}
