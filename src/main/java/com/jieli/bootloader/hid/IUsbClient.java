/*
 * Declares the device client contract: open a UsbDevice with a result callback, attempt an upgrade
 * from file bytes, and close.
 */
package com.jieli.bootloader.hid;

import android.hardware.usb.UsbDevice;

import com.jieli.bootloader.cb.Callback;
import com.jieli.bootloader.model.ErrorCode;

/**
 * <p>
 *     USB HID协议库接口
 * </p>
 * class name : IUsbClient
 */
public interface IUsbClient {
    void close();

    /**
     * Any failure reaches the callback's onFailure as an ErrorCode.
     */
    void open(UsbDevice device, Callback<ErrorCode> callback);

    boolean tryToUpgrade(byte[] uFileBytes);
}
