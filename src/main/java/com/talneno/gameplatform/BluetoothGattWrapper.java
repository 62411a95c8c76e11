/*
 * Wraps an Android GATT client connection so that callers get blocking calls instead of callbacks.
 * Each request is issued on the caller's thread, which then waits on a monitor: the gatt object,
 * the characteristic or descriptor, or a lock condition for RSSI. The matching callback on this
 * same object wakes it, or a timeout passes first. Read and descriptor-write callbacks leave their
 * GATT status in mResultMap, keyed by the characteristic or descriptor, and the waiting method
 * removes it after waking. connectAndDiscover must succeed before the other calls, because they
 * use the handle that connectGatt stores. A listener is told about discovery progress, connection
 * changes and incoming notifications.
 */
package com.talneno.gameplatform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.talneno.gameplatform.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The instance passes itself to connectGatt, so every GATT event for the connection arrives at the
 * overrides below.
 */
public class BluetoothGattWrapper extends BluetoothGattCallback {
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattWrapperListener mListener;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    /**
     * Written by onConnectionStateChange on the callback thread and read by callers, hence
     * volatile.
     */
    private volatile boolean mIsConnected = false;
    /**
     * Holds the last RSSI whose read succeeded, and 0 until one does; readRssi falls back to it on
     * refusal, failure or timeout.
     */
    private volatile int mLastReadRssi = 0;
    /**
     * This lock and its condition serve only the RSSI handshake between readRssi and
     * onReadRemoteRssi.
     */
    private Lock mLock = new ReentrantLock();
    private Condition mRssiCondition = mLock.newCondition();

    private static final int DEFAULT_TIMEOUT = 2000;

    /**
     * Holds the status from a read or descriptor-write callback until the thread waiting on that
     * same characteristic or descriptor removes it; a missing entry after waking means the
     * callback did not arrive in time.
     */
    private Map<Object, Integer> mResultMap = new ConcurrentHashMap<>();

    public BluetoothGattWrapper(Context context) {
        mContext = context;
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public synchronized void setListener(BluetoothGattWrapperListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns connectGatt's -1 without trying discovery, and returns 0 only once the device
     * reports at least one service.
     */
    public synchronized int connectAndDiscover(String deviceMac) {
        int ret = connectGatt(deviceMac);

        if (ret != 0) {
            return ret;
        }

        return discoverServices();
    }

    /**
     * 利用反射清除当前mBluetoothGatt的缓存，并重新扫描后结果将会使用新(最新)的
     * @return 执行成功与否
     */
    public boolean refresh() {
        try {
            //利用反射，获取refresh方法，进行执行
            Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
            // Before any connection mBluetoothGatt is null, so invoke throws, the exception is
            // caught and false is returned.
            boolean result = (boolean) refreshMethod.invoke(mBluetoothGatt);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 at once when already connected, so repeated calls do not open a second connection.
     */
    private synchronized  int connectGatt(String deviceMac) {
        if (mIsConnected) {
            return 0;
        }

        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceMac);

        if (null == mBluetoothDevice) {
            return -1;
        }

        // With autoConnect false the system tries one direct connection, and all results come back
        // to this object.
        mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, this);

        if (null == mBluetoothGatt) {
            return -1;
        }

        // The wait releases only the gatt monitor, so onConnectionStateChange can notify it; the
        // flag is checked again afterwards because the wait also ends on timeout, on interrupt or
        // on a disconnect event.
        synchronized (mBluetoothGatt) {
            try {
                mBluetoothGatt.wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mIsConnected) {
            return 0;
        }

        mBluetoothGatt.close();
        return -1;
    }

    /**
     * Runs up to five rounds, each starting discovery and waiting up to 2000 ms for
     * onServicesDiscovered, so failure takes about 10 s at most. Success is judged by the service
     * count, not by the callback's status.
     */
    private synchronized int discoverServices() {
        if (!mIsConnected) {
            return -1;
        }

        if (null != mListener) {
            mListener.onStartServicesDiscovering();
        }

        synchronized (mBluetoothGatt) {
            for (int i = 0; i < 5; ++i) {
                // Services already cached on the handle count as success without starting a new
                // discovery.
                if (0 != mBluetoothGatt.getServices().size()) {
                    if (null != mListener) {
                        mListener.onServicesDiscoverDone(true);
                    }
                    return 0;
                }

                boolean result = mBluetoothGatt.discoverServices();

                if (!result) {
                    if (null != mListener) {
                        mListener.onServicesDiscoverDone(false);
                    }
                    return -1;
                }

                try {
                    mBluetoothGatt.wait(DEFAULT_TIMEOUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mBluetoothGatt.getServices().size() > 0) {
                    if (null != mListener) {
                        mListener.onServicesDiscoverDone(true);
                    }
                    return 0;
                }
            }
        }

        return -1;
    }

    /**
     * notifyAll wakes any thread still waiting in connectGatt or discoverServices before the
     * handle is closed.
     */
    public synchronized void close() {
        if (!mIsConnected) {
            return;
        }

        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notifyAll();
            mBluetoothGatt.close();
        }
        mBluetoothGatt.disconnect();
        mBluetoothDevice = null;
        mIsConnected = false;
    }

    /**
     * The outcome arrives only in onMtuChanged, which logs it; nothing here waits for it.
     */
    public void requestMtu(int mtu) {
        mBluetoothGatt.requestMtu(mtu);
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed string; a service the device
     * lacks yields null.
     */
    public BluetoothGattService getService(String uuidString) {
        return mBluetoothGatt.getService(UUID.fromString(uuidString));
    }

    public BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, String uuidString) {
        return service.getCharacteristic(UUID.fromString(uuidString));
    }

    public BluetoothGattDescriptor getDescriptor(BluetoothGattCharacteristic characteristic, String uuidString) {
        return characteristic.getDescriptor(UUID.fromString(uuidString));
    }

    /**
     * setCharacteristicNotification only enables local delivery, and the remote device is switched
     * through the descriptor writes below. False is returned only when that local step fails.
     */
    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean ret = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (!ret) {
            return false;
        }

        boolean hasNotify = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
        boolean hasIndicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;

        // The enable (or disable) value is written to every descriptor of the characteristic. When
        // it has both properties, the indication value is written second, and these writes are
        // awaited but not checked.
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            if (hasNotify) {
                writeDescriptor(descriptor, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            if (hasIndicate) {
                writeDescriptor(descriptor, enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }

        return true;
    }

    /**
     * The lock is held while the request is issued, and await releases it, so onReadRemoteRssi
     * cannot signal before this thread waits. A failed reading leaves the previous value, for
     * example 0 when no read has ever succeeded.
     */
    public int readRssi() {
        try {
            mLock.lock();
            boolean result = mBluetoothGatt.readRemoteRssi();
            if (!result) {
                return mLastReadRssi;
            }
            mRssiCondition.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Do nothing
        } finally {
            mLock.unlock();
        }
        return mLastReadRssi;
    }

    /**
     * Splits the data into chunks of at most lenOfOnePackage bytes, which must be positive: 45
     * bytes with a size of 20 go out as 20, 20 and 5. An empty array returns 0 with nothing sent.
     * The first refused chunk ends the call with its code, after the earlier chunks have been
     * sent.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] writeData, int lenOfOnePackage) {

        int totalLen = writeData.length;
        int accumulatorLen = 0;
        int lenOfPackage = 0;

        while (0 < totalLen) {
            lenOfPackage = (totalLen > lenOfOnePackage ? lenOfOnePackage : totalLen);
            byte[] data = new byte[lenOfPackage];
            System.arraycopy(writeData, accumulatorLen, data, 0, lenOfPackage);
            int result = writeCharacteristic(characteristic, data);
            if (result != 0) {
                return result;
            }
            totalLen -= lenOfPackage;
            accumulatorLen += lenOfPackage;
        }
        return 0;
    }

    /**
     * Success means the stack accepted the request; onCharacteristicWrite is empty, so nothing
     * waits for the write to complete. Up to ten attempts are made, each one after waiting up to
     * 2000 ms for the busy flag to clear.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] writeData) {
        checkDeviceBusy();

        synchronized (characteristic) {
            characteristic.setValue(writeData);
            Log.e("        - ", Utils.hexToString(writeData));
            boolean isSuccess = false;

            for (int i = 0; i < 10; ++i) {
                if (mBluetoothGatt.writeCharacteristic(characteristic)) {
                    isSuccess = true;
                    break;
                }
                checkDeviceBusy();
            }

            if (!isSuccess) {
                return -1;
            }

            return 0;
        }
    }

    // if need read data, use this interface
    public byte[] readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The callback synchronizes on the same characteristic, so it cannot notify until wait has
        // released the monitor, and its notify is not lost.
        synchronized (characteristic) {
            if (mBluetoothGatt.readCharacteristic(characteristic)) {
                try {
                    characteristic.wait(DEFAULT_TIMEOUT);
                } catch (InterruptedException e) {
                    // Do nothing
                }
                // Removing the entry keeps the status from being seen by a later read of the same
                // characteristic.
                Integer result = mResultMap.remove(characteristic);
                // Both the callback's arrival and its status are checked, so a failed read
                // returns null.
                if (result != null && result == BluetoothGatt.GATT_SUCCESS) {
                    return characteristic.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns the GATT status from onDescriptorWrite, where GATT_SUCCESS is 0, or -1 when the
     * request is refused or no callback arrives within 2000 ms.
     */
    public synchronized int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
        synchronized (descriptor) {
            descriptor.setValue(data);
            if (mBluetoothGatt.writeDescriptor(descriptor)) {
                try {
                    descriptor.wait(DEFAULT_TIMEOUT);
                } catch (InterruptedException e) {
                    // Do nothing
                }
                Integer result = mResultMap.remove(descriptor);
                if (result == null) {
                    return -1;
                }
                return result.intValue();
            }
        }

        return -1;
    }

    /**
     * Null only when the request is refused or no callback arrives within 2000 ms; otherwise the
     * descriptor's current value is returned.
     */
    public synchronized byte[] readDescriptor(BluetoothGattDescriptor descriptor) {
        synchronized (descriptor) {
            if (mBluetoothGatt.readDescriptor(descriptor)) {
                try {
                    descriptor.wait(DEFAULT_TIMEOUT);
                } catch (InterruptedException e) {
                    // Do nothing
                }

                Integer result = mResultMap.remove(descriptor);
                if (result == null) {
                    return null;
                }

                return descriptor.getValue();
            }
        }

        return null;
    }

    /**
     * Polls every 2 ms until the stack reports idle or 2000 ms have passed, and returns the same
     * way in both cases.
     */
    private void checkDeviceBusy() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < DEFAULT_TIMEOUT) {
            if (isDeviceBusy()) {
                Utils.sleep(2);
            } else {
                break;
            }
        }
    }

    /**
     * Reads a private field of the runtime BluetoothGatt class by reflection; when it cannot be
     * read, false is returned and the device is treated as idle.
     */
    private boolean isDeviceBusy() {
        boolean result = false;
        try {
            result = (Boolean) readField(mBluetoothGatt, "mDeviceBusy");
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, and
     * setAccessible lets a private field be read.
     */
    public Object readField(Object instance, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = instance.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(instance);
    }

    /**
     * Wakes one thread waiting in discoverServices. That thread judges the result by counting
     * services, so status is not passed on.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }

        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService service : services) {
            Log.e("        - ", service.getUuid().toString());
        }
    }

    /**
     * A disconnect closes the handle here, so later calls on it will not reach the device.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            mIsConnected = true;
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            mIsConnected = false;
            gatt.close();
        }

        // The callback can run before connectGatt has stored the handle; then no notify is sent,
        // and connectGatt reads the flag when its wait ends.
        if (null == mBluetoothGatt) {
            return;
        }

        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }

        if (null != mListener) {
            mListener.onConnectionStateChange(status, newState);
        }

        Log.e("        - status = ", status + ", new State = " + newState);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * The status is stored before notify and under the same monitor, so the woken reader always
     * finds it.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {

        synchronized (characteristic) {
            mResultMap.put(characteristic, status);
            characteristic.notify();
        }
    }

    /**
     * Delivers notification and indication values on the callback thread, which the listener must
     * not block.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {

        Log.e("BluetoothGattWrapper - ", characteristic.getUuid().toString() + " - "
                + Utils.hexToString(characteristic.getValue()) + " - [" + System.currentTimeMillis() + "] ");
        if (null != mListener) {
            mListener.onCharacteristicNotification(characteristic);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (descriptor) {
            mResultMap.put(descriptor, status);
            descriptor.notify();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {

        synchronized (descriptor) {
            mResultMap.put(descriptor, status);
            descriptor.notify();
        }
    }

    /**
     * Signals even on failure, so readRssi returns without waiting out its timeout and keeps the
     * older value.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        mLock.lock();
        try {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mLastReadRssi = rssi;
            }
            mRssiCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.e("onMtuChanged", "status = " + status + ", mtu = " + mtu);
    }

    /**
     * Discovery start and result are reported on the thread that called connectAndDiscover;
     * connection changes and notifications come on the GATT callback thread.
     */
    public interface BluetoothGattWrapperListener {
        void onStartServicesDiscovering();

        void onServicesDiscoverDone(boolean discoverSuccess);

        void onConnectionStateChange(int status, int newState);

        void onCharacteristicNotification(BluetoothGattCharacteristic characteristic);
    }
}
