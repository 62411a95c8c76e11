/*
 * Turns the asynchronous Android BluetoothGatt API into blocking calls. Each operation starts a
 * request and waits until the matching BluetoothGattCallback override on this same object wakes
 * it, or until a timeout passes. Connect and service discovery wait on the monitor of the
 * BluetoothGatt instance. Characteristic and descriptor reads and writes wait on the monitor of
 * that characteristic or descriptor and take the status the callback stored in the shared result
 * map. RSSI reads use a separate lock and condition. connectAndDiscover has to succeed first,
 * because the other operations dereference the BluetoothGatt it creates; connection changes and
 * notifications are passed on to the listener.
 */
package com.talneno.gameplatform.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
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

public class BluetoothGattWrapper extends BluetoothGattCallback {
    /**
     * Both methods are called from inside the callback overrides, so they run on the thread that
     * delivers GATT callbacks, not on the thread that issued a request.
     */
    public interface BluetoothGattWrapperListener {
        /**
         * Callback indicating when GATT client has connected/disconnected to/from a remote GATT server.
         *
         * @param status   Status of the connect or disconnect operation. BluetoothGatt.GATT_SUCCESS if the operation succeeds.
         * @param newState Returns the new connection state. Can be one of BluetoothProfile.STATE_DISCONNECTED or BluetoothProfile.STATE_CONNECTED
         */
        void onConnectionStateChange(int status, int newState);

        /**
         * Callback indicating the remote device has been notified of a changed characteristic value on the given characteristic.
         *
         * @param characteristic Characteristic that has been updated as a result of a remote notification event.
         */
        void onCharacteristicNotification(BluetoothGattCharacteristic characteristic);
    }

    /**
     * Milliseconds; bounds each discovery attempt, each read or write wait, the RSSI wait and the
     * busy-flag polling, while connecting uses its own 5000 ms wait.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Replaced on every connectGatt call; its monitor is what connect and discovery wait on and
     * what the connection and discovery callbacks notify.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattWrapperListener mListener;

    /**
     * Written on the callback thread and read by the thread returning from a wait, so it is
     * volatile to make the new state visible.
     */
    private volatile boolean mIsConnected = false;
    /**
     * Starts at 0 and changes only on a successful RSSI callback, so a failed or timed-out read
     * returns the previous value.
     */
    private volatile int mLastReadRssi = 0;

    private Lock mLock = new ReentrantLock();
    private Condition mRssiCondition = mLock.newCondition();

    // 注意，Object是对于操作的对象是操作对象，但是Integer是操作的结果
    private Map<Object, Integer> mResultMap = new ConcurrentHashMap<>();

    public BluetoothGattWrapper(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public synchronized void setListener(BluetoothGattWrapperListener listener) {
        mListener = listener;
    }

    /**
     * Returns 0 when connected with services available and -1 otherwise; being synchronized on
     * this keeps it from interleaving with close or descriptor operations.
     */
    public synchronized int connectAndDiscover(String address) {
        int result = connectGatt(address);
        if (result != 0) {
            return result;
        } else {
            /** 一些手机连接上就直接可以获得service了，这时候再discover会出现错误
             */
            return discoverServices();
        }
    }

    /**
     * Clears the internal cache and forces a refresh of the services from the
     * remote device.
     */
    public boolean refresh() {
        try {
            BluetoothGatt localBluetoothGatt = mBluetoothGatt;
            // The no-argument refresh method is looked up by name; any failure in lookup or
            // invocation, including a null mBluetoothGatt, ends in the catch and returns false.
            Method localMethod = BluetoothGatt.class.getMethod("refresh", new Class[0]);
            return (Boolean) localMethod.invoke(localBluetoothGatt, new Object[0]);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    private synchronized int connectGatt(String address) {
        // An existing connection is reused and reported as success without creating a new GATT.
        if (mIsConnected) {
            return 0;
        }

        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothDevice == null) {
            return -1;
        }

        mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, this);
        if (mBluetoothGatt == null) {
            return -1;
        }

        // onConnectionStateChange sets the flag and then notifies this monitor; if the callback
        // comes before this wait starts, the wait runs the full 5 s, but the flag check below
        // still reports the connection.
        synchronized (mBluetoothGatt) {
            try {
                mBluetoothGatt.wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The result comes from the flag, not from whether the wait was woken, so a timeout and a
        // failed connection both close the GATT and return -1.
        if (mIsConnected) {
            return 0;
        } else {
            mBluetoothGatt.close();
            return -1;
        }
    }

    private synchronized int discoverServices() {
        if (!mIsConnected) {
            return -1;
        }

        synchronized (mBluetoothGatt) {
            if (mBluetoothGatt.getServices().size() > 0) {
                return 0;
            }
            // At most five requests, each followed by a 2000 ms wait, so a device that never
            // reports services fails after about 10 s.
            for (int i = 0; i < 5; i++) {
                if (mBluetoothGatt.getServices().size() == 0) {
                    // False means the request was not started, so the method gives up without
                    // further attempts.
                    if (!mBluetoothGatt.discoverServices()) {
                        return -1;
                    }
                    try {
                        mBluetoothGatt.wait(DEFAULT_TIMEOUT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mBluetoothGatt.getServices().size() > 0) {
                        return 0;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * When the flag is already false, the disconnect callback has closed the GATT itself, so there
     * is nothing to release here.
     */
    public synchronized void close() {
        if (!mIsConnected) {
            return;
        }

        synchronized (mBluetoothGatt) {
            // notifyAll wakes any thread still waiting in connectGatt or discoverServices so it
            // falls through to its flag or service check.
            mBluetoothGatt.notifyAll();
            mBluetoothGatt.close();
        }

        mBluetoothGatt.disconnect();
        mBluetoothDevice = null;

        mIsConnected = false;
    }


    /**
     * Does not wait; the outcome appears only in the onMtuChanged log.
     */
    public void requestMtu(int mtu) {
        mBluetoothGatt.requestMtu(mtu);
    }

    public BluetoothGattService getService(String uuid) {
        return mBluetoothGatt.getService(UUID.fromString(uuid));
    }

    public BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, String uuid) {
        return service.getCharacteristic(UUID.fromString(uuid));
    }

    public BluetoothGattDescriptor getDescriptor(BluetoothGattCharacteristic characteristic, String uuid) {
        return characteristic.getDescriptor(UUID.fromString(uuid));
    }

    /**
     * setCharacteristicNotification enables local delivery first; then every descriptor of the
     * characteristic gets the value matching its notify or indicate property. Because the results
     * are combined with &=, one failed write makes the result false while the loop continues. A
     * characteristic with neither property gets no writes and returns true.
     */
    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean isNotification) {
        if (mBluetoothGatt.setCharacteristicNotification(characteristic, isNotification) == false) {
            return false;
        }
        boolean notificationEnable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
        boolean indicateEnable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
        List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
        boolean written = true;
        for (BluetoothGattDescriptor descriptor : descriptorList) {
            if (notificationEnable) {
                written &= writeDescriptor(descriptor, isNotification ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
            }
            if (indicateEnable) {
                written &= writeDescriptor(descriptor, isNotification ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
            }
        }
        return written;
    }

    /**
     * mLock is held from the request until await releases it, and onReadRemoteRssi must take the
     * same lock before it signals, so the signal cannot be lost before this thread waits.
     */
    public int readRssi() {
        mLock.lock();
        try {
            if (mBluetoothGatt.readRemoteRssi()) {
                mRssiCondition.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
            } else {
                return mLastReadRssi;
            }
        } catch (InterruptedException e) {
        } finally {
            mLock.unlock();
        }
        return mLastReadRssi;
    }

    /**
     * Splits value into pieces of at most maxLength bytes and stops at the first failing piece;
     * for example, 45 bytes with maxLength 20 are sent as 20, 20 and 5. An empty array sends
     * nothing and returns 0, and maxLength must be positive for the loop to advance.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int maxLength) {
        int remainingLength = value.length;
        int offset = 0;
        while (remainingLength > 0) {
            int length = Math.min(remainingLength, maxLength);
            byte[] buffer = new byte[length];
            System.arraycopy(value, offset, buffer, 0, length);
            remainingLength -= length;
            offset += length;
            int errorCode = writeCharacteristic(characteristic, buffer);
            if (errorCode != 0) {
                return errorCode;
            }
        }
        return 0;
    }

    /**
     * Success means the stack accepted the request, since onCharacteristicWrite records nothing
     * and nothing waits for it. Locking the characteristic keeps setValue and the write together
     * against concurrent callers. A rejected request is retried up to 10 times: on API level 31
     * and above after a 20 ms sleep, below that after polling the stack's busy flag. It returns -1
     * after the tenth rejection.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        synchronized (characteristic) {
            characteristic.setValue(value);
            Log.e("        - ", Utils.hexToString(value));
            for (int i = 0; i < 10; i++) {
                if (mBluetoothGatt.writeCharacteristic(characteristic)) {
                    return 0;
                } else {
                    if (Build.VERSION.SDK_INT >= 31) {
                        Utils.sleep(20);
                    } else {
                        checkDeviceBusy();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * remove consumes the status stored by onCharacteristicRead, so a later read cannot reuse it;
     * null is returned if the request is refused, no status arrives in time, or the status is not
     * GATT_SUCCESS.
     */
    public byte[] readCharacteristic(BluetoothGattCharacteristic characteristic) {
        synchronized (characteristic) {
            try {
                if (!mBluetoothGatt.readCharacteristic(characteristic)) {
                    return null;
                }
                characteristic.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException e) {
            }

            Integer result = mResultMap.remove(characteristic);
            if (result != null && result == BluetoothGatt.GATT_SUCCESS) {
                return characteristic.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the GATT status from onDescriptorWrite, or -1 if the request is refused or no status
     * is recorded within the timeout.
     */
    public synchronized int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        synchronized (descriptor) {
            try {
                descriptor.setValue(value);
                if (!mBluetoothGatt.writeDescriptor(descriptor)) {
                    return -1;
                }
                descriptor.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException e) {
            }
            Integer result = mResultMap.remove(descriptor);
            if (result == null) {
                return -1;
            } else {
                return result;
            }
        }
    }

    /**
     * Returns the descriptor value whenever the callback recorded a status, whatever that status
     * is, and null if nothing was recorded.
     */
    public synchronized byte[] readDescriptor(BluetoothGattDescriptor descriptor) {
        synchronized (descriptor) {
            try {
                if (!mBluetoothGatt.readDescriptor(descriptor)) {
                    return null;
                }
                descriptor.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException e) {
            }

            Integer result = mResultMap.remove(descriptor);
            if (result != null) {
                return descriptor.getValue();
            }
        }
        return null;
    }

    /**
     * Polls every 2 ms until the busy flag clears or DEFAULT_TIMEOUT passes; the caller retries
     * the write either way.
     */
    private void checkDeviceBusy() {
        long startTime = System.currentTimeMillis();
        while (true) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - startTime >= DEFAULT_TIMEOUT) {
                break;
            }

            if (isDeviceBusy()) {
                Utils.sleep(2);
            } else {
                break;
            }
        }
    }

    /**
     * read the field of mDeviceBusy
     */
    private boolean isDeviceBusy() {
        // A reflection failure is logged and reported as not busy, which ends the polling at once.
        boolean mDeviceBusy = false;
        try {
            mDeviceBusy = (Boolean) readField(mBluetoothGatt, "mDeviceBusy");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return mDeviceBusy;
    }

    /**
     * reflect to get the field value
     */
    private Object readField(Object object, String fieldName) throws
            IllegalAccessException, NoSuchFieldException {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * The flag is updated before notify so that the thread woken in connectGatt reads the new
     * state; on disconnect the GATT is closed here.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            mIsConnected = true;
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            mIsConnected = false;
            gatt.close();
        }

        // mBluetoothGatt is assigned only after connectGatt returns, so an early callback finds it
        // null and skips both the wake-up and the listener.
        if (mBluetoothGatt == null) {
            return;
        }
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }
        if (mListener != null) {
            mListener.onConnectionStateChange(status, newState);
        }
        Log.e("        - status = ", status + ", new State = " + newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Wakes the waiter whatever the status; discoverServices judges success by checking
        // whether services are present.
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }

        List<BluetoothGattService> list = gatt.getServices();
        for (BluetoothGattService s : list) {
            Log.e("        - ", s.getUuid().toString());
        }
    }

    /**
     * The status is stored before notify, under the same monitor, so the woken reader always finds
     * it.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (characteristic) {
            mResultMap.put(characteristic, status);
            characteristic.notify();
        }
    }

    /**
     * Writes never wait for confirmation, so nothing is recorded here.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.e("BluetoothGattWrapper - ", characteristic.getUuid().toString()
                + " - " + Utils.hexToString(characteristic.getValue())
                + " - [" + System.currentTimeMillis() + "] ");
        if (mListener != null) {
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
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (descriptor) {
            mResultMap.put(descriptor, status);
            descriptor.notify();
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        mLock.lock();
        try {
            // signalAll runs even on failure, so readRssi returns at once with the previous value.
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
       // The negotiated MTU is only logged; nothing stores it.
       Log.e("onMtuChanged", "status = " + status + ", mtu = " + mtu);
    }
}
