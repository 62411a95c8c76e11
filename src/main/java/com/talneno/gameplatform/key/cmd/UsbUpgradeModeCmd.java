package com.talneno.gameplatform.key.cmd;

/**
 * 进入Usb升级模式
 *
 */
public class UsbUpgradeModeCmd extends KeyCmd
{
    public UsbUpgradeModeCmd()
    {
        super(83);
        content = new byte[0];
    }

    /**
     * result is the third response byte read unsigned (0..255). A response shorter than three
     * bytes throws.
     */
    @Override
    protected void handleResponse(byte[] resp)
    {
        result = resp[2] & 0xff;
    }

}
