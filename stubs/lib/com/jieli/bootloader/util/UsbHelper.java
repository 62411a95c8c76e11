// Stand-in for the JieLi bootloader SDK's UsbHelper: finds, opens and flashes the USB bootloader through UsbManager.
package com.jieli.bootloader.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.jieli.bootloader.cb.Callback;
import com.jieli.bootloader.hid.IUsbClient;
import com.jieli.bootloader.model.ErrorCode;

public class UsbHelper implements IUsbClient {
    private static UsbHelper sInstance;

    private final Context mContext;
    private final UsbManager mUsbManager;
    private UsbDeviceConnection mConnection;
    private UsbInterface mUsbInterface;
    private UsbEndpoint mEndpointOut;

    public static synchronized UsbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UsbHelper();
        }
        return sInstance;
    }

    private UsbHelper() {
        try {
            mContext = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    public UsbDevice findDevice(int vendorId, int productId) {
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    public boolean hasPermission(UsbDevice device) {
        return mUsbManager.hasPermission(device);
    }

    public void requestPermission(UsbDevice device) {
        // Same action as UsbWrapper, so KeyBoardService's receiver gets the grant.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0,
                new Intent("com.android.example.USB_PERMISSION"), flags));
    }

    public ErrorCode openDevice(UsbDevice device) {
        ErrorCode[] result = {ErrorCode.SUCCESS};
        open(device, new Callback<ErrorCode>() {
            @Override
            public void onFailure(ErrorCode errorCode) {
                result[0] = errorCode;
            }

            @Override
            public void onSuccess() {
            }
        });
        return result[0];
    }

    @Override
    public void open(UsbDevice device, Callback<ErrorCode> callback) {
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            callback.onFailure(ErrorCode.OPEN_FAILED);
            return;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT
                        && connection.claimInterface(usbInterface, true)) {
                    mConnection = connection;
                    mUsbInterface = usbInterface;
                    mEndpointOut = endpoint;
                    callback.onSuccess();
                    return;
                }
            }
        }
        connection.close();
        callback.onFailure(ErrorCode.NO_OUT_ENDPOINT);
    }

    /**
     * Writes the image to the open device's OUT endpoint one packet at a time, then closes it.
     * True only if every packet went out whole.
     */
    @Override
    public boolean tryToUpgrade(byte[] uFileBytes) {
        if (mConnection == null) {
            return false;
        }
        int packetSize = mEndpointOut.getMaxPacketSize();
        boolean sent = true;
        for (int offset = 0; sent && offset < uFileBytes.length; offset += packetSize) {
            int length = Math.min(packetSize, uFileBytes.length - offset);
            sent = mConnection.bulkTransfer(mEndpointOut, uFileBytes, offset, length, 5000) == length;
        }
        close();
        return sent;
    }

    @Override
    public void close() {
        if (mConnection == null) {
            return;
        }
        mConnection.releaseInterface(mUsbInterface);
        mConnection.close();
        mConnection = null;
        mUsbInterface = null;
        mEndpointOut = null;
    }
}
