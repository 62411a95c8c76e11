/*
 * Builds the USB-upgrade-mode command with an empty payload; its response handler stores the third
 * response byte, read as unsigned 0 to 255, in result.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

/**
 * 进入Usb升级模式
 *
 */
public class UsbUpgradeModeCmd extends KeyCmd
{
    public UsbUpgradeModeCmd()
    {
        super(KeyConstants.CMD_USB_UPGRADE_MODE);
        content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] resp)
    {
        result = resp[2] & 0xff;
    }

}
