/*
 * Wraps one Android USB device. connect() either runs a pending firmware upgrade through UsbHelper
 * or opens the device itself. To open it, the code claims two interfaces and their bulk endpoints.
 * Once the device is open, a background thread loops on read() and passes each length-prefixed
 * packet to the UsbWrapperListener, while write() sends raw bulk transfers. close() clears the
 * connected flag that keeps that loop alive and releases the connection. The listener must be set
 * before connect(), because openDevice() and the read thread call it without a null check.
 */
package com.talneno.gameplatform.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.jieli.bootloader.model.ErrorCode;
import com.jieli.bootloader.util.UsbHelper;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.util.Utils;

public class UsbWrapper {

    private Context mContext;
    private UsbDevice mUsbDevice;
    private UsbManager mUsbManager;
    private UsbHelper mUsbHelper;
    private UsbDeviceConnection mUsbDeviceConnection;
    private UsbInterface mUsbInterfaceOut;
    private UsbInterface mUsbInterfaceIn;
    private UsbEndpoint mUsbEndpointOut;
    private UsbEndpoint mUsbEndpointIn;
    private UsbWrapperListener listener;

    /**
     * Shared between the caller's thread and the read thread; volatile so the loop in readData()
     * sees close() setting it false.
     */
    private volatile boolean mIsConnected = false;
    private Thread mThreadRead;

    public void setListener(UsbWrapperListener listener) {
        this.listener = listener;
    }

    public UsbWrapper(Context context, UsbDevice device) {
        this.mContext = context;
        this.mUsbDevice = device;
       this.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
       this.mUsbHelper = UsbHelper.getInstance();
    }

    /**
     * Returns 0 when the device is opened or already open, and -3 when UsbHelper cannot open it
     * for an upgrade. Every other case returns -1, including a missing permission and a finished
     * upgrade attempt.
     */
    public int connect(){
        if (mUsbManager != null && mUsbDevice != null) {
            // Without permission the request is only started and -1 is returned; connect() has to
            // be called again once access is granted.
            if(mUsbManager.hasPermission(mUsbDevice)){

                byte[] data = ApplicationContext.getInstance().getUsbUpgradeData();
                // With no pending upgrade data, the device is opened for normal packet traffic.
                if (data == null) return  openDevice();
                ErrorCode errorCode = mUsbHelper.openDevice(mUsbDevice);
                if(errorCode.code != 0){
                    // Upgrade data is cleared on failure too, so the next connect() opens the
                    // device normally instead of retrying the upgrade.
                    ApplicationContext.getInstance().setUsbUpgradeData(null);
                    Log.e("usb upgrade","error msg = "  + errorCode.message);
                    return -3;
                }
                boolean isStart = mUsbHelper.tryToUpgrade(data);
                if(isStart){
                    System.out.println("onSuccess");
                }else {
                    System.out.println("onFailure");
                }
                // Cleared after the attempt whether it started or not, which makes the upgrade a
                // one-shot action.
                ApplicationContext.getInstance().setUsbUpgradeData(null);
            } else {
                requestPermission();
            }
        }
        return -1;
    }

    public void close(){
        // Clearing the flag first ends the read loop once its current bulkTransfer returns, which
        // can take up to the 5000 ms timeout.
        mIsConnected = false;
        // With the device set to null, a later connect() on this instance does nothing and returns
        // -1.
        mUsbDevice = null;
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.releaseInterface(mUsbInterfaceOut);
            mUsbDeviceConnection.releaseInterface(mUsbInterfaceIn);
            mUsbDeviceConnection.close();
        }
        mUsbEndpointOut = null;
        mUsbEndpointIn = null;
        // Dropping the thread reference lets readData() start a new reader if the device is opened
        // again.
        mThreadRead = null;
    }

    public byte[] read(){
        // Fields are copied to locals so a close() on another thread cannot null them between the
        // check and the transfer.
        UsbDeviceConnection connection = mUsbDeviceConnection;
        UsbEndpoint endpointIn = mUsbEndpointIn;
        if (connection != null && endpointIn != null) {
            byte[] buf = new byte[4096];
            int length = buf.length;
            int retLen = connection.bulkTransfer(endpointIn, buf, length, 5000);
            if (retLen < 0) return null;

            System.out.println(Utils.hexToString(buf));

            // 第一个字节为数据包长度
            int pkgLen = buf[0] & 0xFF;
            // The length byte counts itself: a first byte of 0x05 yields buf[0..4]. The & 0xFF
            // turns 0xC8 into 200 rather than -56, so a packet holds at most 255 of the 4096 bytes
            // read.
            if (pkgLen == 0 || isEmpty(buf)) return null;
            byte[]data = new byte[pkgLen];
            System.arraycopy(buf, 0, data, 0 ,pkgLen );
            Log.e("UsbWrapper - ", Utils.hexToString(data) + " - [" + System.currentTimeMillis() + "] ");

           return data;
        }
        return null;
    }

    /**
     * Sends the whole array in one bulk transfer with a 5000 ms timeout and returns 0, or -1 on a
     * negative result. It must only be called after openDevice() succeeds, since the connection
     * and endpoint are used without checks.
     */
    public int write(byte[] data) {

        {
            // 进行 USB 信息的发送，返回的 retLen 为发送成功的长度
            int retLen = mUsbDeviceConnection.bulkTransfer(mUsbEndpointOut, data, data.length, 5000);
            if (retLen < 0) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Repeated calls return 0 early while connected. Otherwise the method opens the connection and
     * claims interface 0 for output and interface 1 for input. It takes endpoint 1 of the first
     * and endpoint 0 of the second, then marks the wrapper connected, notifies the listener and
     * starts the reader.
     */
    private int openDevice() {
        //判断是否已连接
        if (mIsConnected) {
            return 0;
        }

        //进行设备访问URL的连接通道开启
        mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
        if (mUsbDeviceConnection == null) {               //开启失败后
            return -1;
        }

        // Output and input come from separate interfaces, so two are required. The connection is
        // closed and cleared so no half-open handle remains.
        if (mUsbDevice.getInterfaceCount() < 2) {
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
            return -1;
        }

        //获取串口通讯接口
        mUsbInterfaceOut = mUsbDevice.getInterface(0);
        mUsbInterfaceIn = mUsbDevice.getInterface(1);

        // 应用程序独占接口
        if (!mUsbDeviceConnection.claimInterface(mUsbInterfaceOut, true)) {
            mUsbDeviceConnection.close();
            return -1;
        }

        // If the second claim fails, the first is released before closing, undoing the partial
        // setup.
        if (!mUsbDeviceConnection.claimInterface(mUsbInterfaceIn, true)) {
            mUsbDeviceConnection.releaseInterface(mUsbInterfaceOut);
            mUsbDeviceConnection.close();
            return -1;
        }
        //获取串口的输出端口和输入端口
        mUsbEndpointOut = mUsbInterfaceOut.getEndpoint(1);
        mUsbEndpointIn = mUsbInterfaceIn.getEndpoint(0);

        String info = "Name:" + mUsbDevice.getDeviceName() +
                "\nID:" + mUsbDevice.getDeviceId() +
                "    VID:" + mUsbDevice.getVendorId() +
                "    PID:" + mUsbDevice.getProductId()
                ;

        System.out.println("Device Info " + info);

        if (mUsbEndpointOut == null || mUsbEndpointIn == null) {
            //没有输出或者输入流端口
            return -1;
        }

        // The flag must be true before readData() starts the thread, otherwise the loop would exit
        // at once.
        mIsConnected = true;
        listener.onConnectionStateChange(true);
        readData();
        return 0;
    }

    private void requestPermission() {
        // Create the Intent for this request
        PendingIntent mPermissionIntent;            //申请具体的权限
        // From Android 12 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE; older
        // versions take no flags. The user's answer arrives as a broadcast with this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionIntent = PendingIntent.getBroadcast(
                    mContext, 0, new Intent("com.android.example.USB_PERMISSION"),
                    PendingIntent.FLAG_IMMUTABLE);
        }else {
            mPermissionIntent = PendingIntent.getBroadcast(
                    mContext, 0, new Intent("com.android.example.USB_PERMISSION"),
                    0);
        }

        // Ask the user for access to the device
        mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
    }

    /**
     * Starts at most one reader per connection. A null from read() (timeout, error or zero length)
     * is skipped, and the loop retries while connected.
     */
    private void readData() {
        if (mThreadRead != null) {
            return;
        }

        mThreadRead = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsConnected){
                   byte[] cmd = read();
                   if(cmd == null) continue;
                   listener.onReceiveData(cmd);
                }
            }
        });

        mThreadRead.start();
    }

    /**
     * True only when every byte is zero; an empty array also counts as empty.
     */
    private boolean isEmpty(byte[] buf){
        for (byte b : buf) {
            if(b != 0 ) return false;
        }
        return true;
    }

    /**
     * The state change is reported on the thread that called connect(), received data on the read
     * thread.
     */
    public interface UsbWrapperListener{
        void onConnectionStateChange(boolean isConnected);

        void onReceiveData(byte[] data);
    }
}
