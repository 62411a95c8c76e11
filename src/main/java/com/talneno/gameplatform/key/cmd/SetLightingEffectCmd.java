/*
 * Builds a five-byte lighting payload of mode, speed, color, brightness and onlyRGB, each cut to
 * one byte. The array is allocated only in setContent, and each call replaces it.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class SetLightingEffectCmd extends KeyCmd {

    protected SetLightingEffectCmd() {
        super(KeyConstants.CMD_SET_LIGHTING_EFFECT);
    }

    public void setContent(int mode, int speed, int color, int brightness, int onlyRGB) {
        this.content = new byte[5];
        this.content[0] = (byte) (mode & 0XFF);
        this.content[1] = (byte) (speed & 0XFF);
        this.content[2] = (byte) (color & 0XFF);
        this.content[3] = (byte) (brightness & 0XFF);
        this.content[4] = (byte) (onlyRGB & 0XFF);
    }
}
