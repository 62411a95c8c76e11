/*
 * Keyboard-mode command preset to 0; the explicit write matches the zeroed default of the array.
 */
package com.talneno.gameplatform.key.cmd;

public class SetToNormalModeCmd extends SetKeyBoardModeCmd {

    public SetToNormalModeCmd() {
        //0-玩游戏模式；1-设定模式；0x10-设定宏压力值包模式
        content[0] = 0X00;
    }
}
