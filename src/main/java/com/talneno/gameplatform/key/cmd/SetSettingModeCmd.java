/*
 * Keyboard-mode command whose byte is preset to 1 once the parent constructor has allocated it.
 */
package com.talneno.gameplatform.key.cmd;

public class SetSettingModeCmd extends SetKeyBoardModeCmd {

    public SetSettingModeCmd() {
        //0-玩游戏模式；1-设定模式
        content[0] = 0X01;
    }
}
