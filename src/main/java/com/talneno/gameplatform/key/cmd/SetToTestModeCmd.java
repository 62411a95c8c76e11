/*
 * Sends the keyboard-mode command with its first content byte set to 2.
 */
package com.talneno.gameplatform.key.cmd;

public class SetToTestModeCmd extends SetKeyBoardModeCmd
{
    public SetToTestModeCmd()
    {
        content[0] = 2;
    }
}
