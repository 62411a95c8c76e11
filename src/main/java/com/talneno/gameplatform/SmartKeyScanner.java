/*
 * Wraps the platform BLE scanner for one caller. The constructor takes the adapter and its
 * scanner, which can be null while Bluetooth is off, so startScanning asks again and returns
 * quietly if there is still none. Each result is passed to the single listener as name, address,
 * signal strength and device. Scanning stops only through stopScanning, which must pass the same
 * callback object to stopScan.
 */
package com.talneno.gameplatform;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * BLE scan that reports every advertisement it sees to the listener, on the main thread.
 */
@SuppressLint("MissingPermission")
public class SmartKeyScanner {

    public interface SmartKeyScannerListener {
        void onBLEDeviceFound(String name, String mac, int rssi, BluetoothDevice device);
    }

    private BluetoothAdapter mAdapter;
    private BluetoothLeScanner mScanner;
    private SmartKeyScannerListener mListener;

    /**
     * Final, so startScan and stopScan always receive the same callback object, which is how the
     * platform matches a stop to its scan.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (mListener != null) {
                // The device name can be null for devices that advertise none, so listeners must
                // accept a null name.
                mListener.onBLEDeviceFound(device.getName(), device.getAddress(), result.getRssi(), device);
            }
        }
    };

    public SmartKeyScanner(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();
        mScanner = mAdapter.getBluetoothLeScanner();
    }

    public void setListener(SmartKeyScannerListener listener) {
        mListener = listener;
    }

    public void startScanning() {
        if (mScanner == null) {
            mScanner = mAdapter.getBluetoothLeScanner();
        }
        if (mScanner == null) {
            return;
        }
        // No scan filters or settings are passed, so every device in range is reported.
        mScanner.startScan(mScanCallback);
    }

    public void stopScanning() {
        if (mScanner == null) {
            return;
        }
        mScanner.stopScan(mScanCallback);
    }
}
