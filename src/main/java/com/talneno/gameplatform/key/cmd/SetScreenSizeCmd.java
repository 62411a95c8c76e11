/*
 * Packs a five-byte screen-size payload: a number byte, then width and height as 16-bit values
 * written high byte first.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetScreenSizeCmd extends KeyCmd {

    public SetScreenSizeCmd() {
        super(KeyConstants.CMD_SET_SCREEN_SIZE);
        this.content = new byte[5];
    }

    public void setScreenSize(int num, int width, int height) {
        this.content[0] = (byte) (num & 0XFF);
        // Width 1080 (0x0438) goes out as 04 38, and the 0XFF00 mask drops any bits above 16.
        this.content[1] = (byte) ((width & 0XFF00) >> 8);
        this.content[2] = (byte) (width & 0XFF);
        this.content[3] = (byte) ((height & 0XFF00) >> 8);
        this.content[4] = (byte) (height & 0XFF);
    }

    public static void main(String[] args) {
        byte[] content_value = new byte[]{(byte) (0XD4), (byte) (0X31)};
        byte content_value_0 = content_value[0];
        byte content_value_1 = content_value[1];
    }
}
