/*
 * Keyboard-mode command whose byte is preset to 0x10 after the parent allocates it.
 */
package com.talneno.gameplatform.key.cmd;

public class SetToMacroModeCmd extends SetKeyBoardModeCmd {

    public SetToMacroModeCmd() {
        //0-玩游戏模式；1-设定模式；0x10-设定宏压力值包模式
        content[0] = 0X10;
    }
}
