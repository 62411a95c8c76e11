/*
 * Offers one data channel over either a BLE GATT connection or a USB connection, chosen in
 * setDevice, and maps events from either wrapper onto the same connected, disconnected and
 * received-data callbacks. The expected order is setListener and setDevice, then connect. For
 * Bluetooth, connect connects, discovers services, resolves the command characteristics and
 * enables notifications; after that, write sends 20-byte chunks, while with USB the bytes are
 * passed on unchanged. OTA writes over Bluetooth need discoverFirmwareOTAService to have run after
 * connect. close releases whichever wrapper exists.
 */
package com.talneno.gameplatform.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.talneno.gameplatform.util.Utils;

public class Transceiver implements BluetoothGattWrapper.BluetoothGattWrapperListener, UsbWrapper.UsbWrapperListener {
    private static final String CMD_FIRMWARE_SERVICE_ID = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String CMD_FIRMWARE_CHARACTERISTIC_ID = "00002a26-0000-1000-8000-00805f9b34fb";

    /**
     * Looked up only by discoverFirmwareOTAService.
     */
    private static final String CMD_FIRMWARE_OTA_SERVICE_ID = "0000FF10-0000-1000-8000-00805F9B34FB";
    private static final String CMD_FIRMWARE_OTA_INSTRUCTION_CHARACTERISTIC_ID = "0000FF11-0000-1000-8000-00805F9B34FB";
    private static final String CMD_FIRMWARE_OTA_SEND_DATA_CHARACTERISTIC_ID = "0000FF12-0000-1000-8000-00805F9B34FB";

    private static final String CMD_SWITCH_CHARACTERISTIC_ID = "0000FFE1-0000-1000-8000-00805F9B34FB";
    private static final String CMD_SWITCH_SERVICE_ID = "0000FFE0-0000-1000-8000-00805F9B34FB";

    /**
     * Resolved by connectAndDiscover: writes go to the command characteristic, and incoming data
     * arrives through notifications on the second characteristic.
     */
    private static final String CMD_SERVICE_ID = "0000FF00-0000-1000-8000-00805F9B34FB";
    private static final String CMD_CHARACTERISTIC_ID = "0000FF01-0000-1000-8000-00805F9B34FB";
    private static final String CMD_NOTIFICATION_CHARACTERISTIC_ID = "0000FF02-0000-1000-8000-00805F9B34FB";

    private Context mContext;
    private BluetoothDevice mBluetoothDevice;
    private UsbDevice mUsbDevice;

    /**
     * Must be set before connect, because every callback below dereferences it without a null
     * check.
     */
    private TransceiverListener listener;

    private BluetoothGattWrapper bluetoothGattWrapper;
    private BluetoothGattCharacteristic cmdCharacteristic;
    private BluetoothGattCharacteristic cmdNotificationCharacteristic;

    private UsbWrapper usbWrapper;

    private BluetoothGattCharacteristic versionCharacteristic;
    private BluetoothGattCharacteristic instructionCharacteristic;
    private BluetoothGattCharacteristic sendDataCharacteristic;
    public interface TransceiverListener {
        void onConnected();
        void onDisconnected();
        void onReceiveData(byte[] value);
    }

    public void setListener(TransceiverListener listener) {
        this.listener = listener;
    }

    public Transceiver(Context context) {
        this.mContext = context;
    }

    /**
     * Bluetooth wins when both devices are given; with neither, no wrapper is created and connect
     * returns -1.
     */
    public void setDevice(BluetoothDevice bluetoothDevice, UsbDevice usbDevice) {
        if (bluetoothDevice != null) {
            bluetoothGattWrapper = new BluetoothGattWrapper(mContext);
            bluetoothGattWrapper.setListener(this);
            mBluetoothDevice = bluetoothDevice;
        } else if (usbDevice != null) {
            usbWrapper = new UsbWrapper(mContext, usbDevice);
            usbWrapper.setListener(this);
            mUsbDevice = usbDevice;
        }
    }

    public boolean isUsb() {
        return usbWrapper != null;
    }

    public int connect() {
        if (bluetoothGattWrapper != null) {
            return connectAndDiscover(mBluetoothDevice.getAddress());
        } else if (usbWrapper != null) {
            return usbWrapper.connect();
        } else {
            return -1;
        }
    }

    /**
     * Clearing the Bluetooth reference sends later writes to writeUsb, which returns -1 once USB
     * is closed too.
     */
    public void close() {
        if (bluetoothGattWrapper != null) {
            bluetoothGattWrapper.close();
            bluetoothGattWrapper = null;
        }
        closeUsb();
    }

    /**
     * Returns -1 when no USB wrapper exists and 0 after closing one.
     */
    public int closeUsb() {
        if (usbWrapper == null) {
            return -1;
        }
        usbWrapper.close();
        usbWrapper = null;
        return 0;
    }

    /**
     * Bluetooth writes stop at the first failing chunk; for example, 45 bytes go out as 20, 20 and
     * 5.
     */
    public int write(byte[] data) {
        if (bluetoothGattWrapper != null) {
            return bluetoothGattWrapper.writeCharacteristic(cmdCharacteristic, data, 20);
        } else {
            return writeUsb(data);
        }
    }

    public int otaWrite(byte[] data) {
        if (bluetoothGattWrapper != null) {
            return bluetoothGattWrapper.writeCharacteristic(instructionCharacteristic, data, 20);
        } else {
            return writeUsb(data);
        }
    }

    public int otaDataWrite(byte[] data) {
        if (bluetoothGattWrapper != null) {
            return bluetoothGattWrapper.writeCharacteristic(sendDataCharacteristic, data, 20);
        } else {
            return writeUsb(data);
        }
    }

    /**
     * Returns -1 if the service or either characteristic is missing; the notification results are
     * ignored, so 0 only means both characteristics were found.
     */
    public int discoverFirmwareOTAService() {
        BluetoothGattService service = bluetoothGattWrapper.getService(CMD_FIRMWARE_OTA_SERVICE_ID);
        if (service == null) {
            return -1;
        }

        instructionCharacteristic = bluetoothGattWrapper.getCharacteristic(service, CMD_FIRMWARE_OTA_INSTRUCTION_CHARACTERISTIC_ID);
        if (instructionCharacteristic == null) {
            return -1;
        }

        sendDataCharacteristic = bluetoothGattWrapper.getCharacteristic(service, CMD_FIRMWARE_OTA_SEND_DATA_CHARACTERISTIC_ID);
        if (sendDataCharacteristic == null) {
            return -1;
        }

        bluetoothGattWrapper.enableCharacteristicNotification(instructionCharacteristic, true);
        bluetoothGattWrapper.enableCharacteristicNotification(sendDataCharacteristic, true);
        return 0;
    }

    /**
     * The wrapper's connectAndDiscover returns only 0 or -1; the result of enabling notifications
     * is ignored, so success means the characteristics were found.
     */
    private int connectAndDiscover(String address) {
        if (bluetoothGattWrapper.connectAndDiscover(address) == -1) {
            return -1;
        }

        BluetoothGattService service = bluetoothGattWrapper.getService(CMD_SERVICE_ID);
        if (service == null) {
            return -1;
        }

        cmdCharacteristic = bluetoothGattWrapper.getCharacteristic(service, CMD_CHARACTERISTIC_ID);
        if (cmdCharacteristic == null) {
            return -1;
        }

        cmdNotificationCharacteristic = bluetoothGattWrapper.getCharacteristic(service, CMD_NOTIFICATION_CHARACTERISTIC_ID);
        if (cmdNotificationCharacteristic == null) {
            return -1;
        }
        bluetoothGattWrapper.enableCharacteristicNotification(cmdNotificationCharacteristic, true);

        return 0;
    }

    private int writeUsb(final byte[] data) {
        if (usbWrapper == null) {
            return -1;
        }
        return usbWrapper.write(data);
    }

    /**
     * On a Bluetooth disconnect the service cache is refreshed before the listener is told; the
     * wrapper itself is kept, unlike on the USB path.
     */
    @Override
    public void onConnectionStateChange(int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            listener.onConnected();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            bluetoothGattWrapper.refresh();
            listener.onDisconnected();
        }
    }

    /**
     * A USB disconnect closes every wrapper before notifying, so later writes return -1.
     */
    @Override
    public void onConnectionStateChange(boolean isConnected) {
        if (isConnected) {
            listener.onConnected();
        } else {
            close();
            listener.onDisconnected();
        }
    }

    /**
     * Logs the value as hex with a timestamp and passes the characteristic's current value to the
     * listener.
     */
    @Override
    public void onCharacteristicNotification(final BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        System.out.println("[" + System.currentTimeMillis() + "] read= " + Utils.hexToString(value));

        listener.onReceiveData(value);
    }

    /**
     * USB data is passed on unchanged.
     */
    @Override
    public void onReceiveData(byte[] data) {
        listener.onReceiveData(data);
    }
}
