/*
 * Packs one key mapping into a fixed 15-byte payload: a 24-bit code, then x, y, endX and endY as
 * 16-bit values written high byte first, then range, sensitivity, attribute and page as single
 * bytes. In the parameter list, range and sensitivity come before endX and endY, but in the
 * payload they come after them.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.key.KeyConstants;

public class SetKeyMappingCmd extends KeyCmd {

    public SetKeyMappingCmd() {
        super(KeyConstants.CMD_SET_KEY_MAPPING);
        this.content = new byte[15];
    }

    public void setKeyMapping(long code, int x, int y, int range, int sensitivity, int endX, int endY, int attribute, int page) {
        // Only the low 24 bits of code are sent, high byte first; for example, 0x123456 becomes
        // 12 34 56.
        content[0] = (byte) ((code & 0XFF0000L) >> 16 & 0XFF);
        content[1] = (byte) ((code & 0XFF00L) >> 8 & 0XFF);
        content[2] = (byte) (code & 0XFF);
        // device type 2 only keeps the low 6 bits of the last byte
        if (ApplicationContext.getInstance().getDevice().getType() == KeyConstants.TYPE_KEY_BOARD) {
            content[2] = (byte) (code & 0X3F & 0XFF);
        }
        // Coordinates above 65535 lose their high bits, and x = 1920 (0x0780) goes out as 07 80.
        content[3] = (byte) ((x & 0XFF00) >> 8 & 0XFF);
        content[4] = (byte) (x & 0XFF);
        content[5] = (byte) ((y & 0XFF00) >> 8 & 0XFF);
        content[6] = (byte) (y & 0XFF);
        content[7] = (byte) ((endX & 0XFF00) >> 8 & 0XFF);
        content[8] = (byte) (endX & 0XFF);
        content[9] = (byte) ((endY & 0XFF00) >> 8 & 0XFF);
        content[10] = (byte) (endY & 0XFF);
        content[11] = (byte) (range & 0XFF);
        content[12] = (byte) (sensitivity & 0XFF);
        content[13] = (byte) (attribute & 0XFF);
        content[14] = (byte) (page & 0XFF);
    }
}
