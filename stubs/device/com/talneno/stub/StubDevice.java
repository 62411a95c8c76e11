// Stands in for the game controller / keyboard-mouse adapter on BLE (service FF00, OTA FF10) and USB, below Robolectric's shadows.
package com.talneno.stub;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tests enable it with {@code @Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class, StubDevice.Usb.class})}
 * and plug it in with {@link #bluetooth()} before KeyBoardService starts, or with {@link #usb()} once it runs.
 * Host frames [L ID payload SN] (OTA 50/51/53: [L ID 00 payload]; 52: raw image on FF12) are answered on the device's
 * own thread, one frame [L ID status-or-data... sum] per notification, on FF02 (OTA: on the characteristic written).
 * 52 replies [05 52 00 status sum], as SetDataSendCmd reads byte 3. Over USB the same frames go through bulk
 * transfers, and 53 restarts the device as the JieLi bootloader (VID 4C4A, PID 4155), which takes the image written.
 */
public class StubDevice {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    static StubDevice current;

    // Properties the device reports; tests may change them before connecting.
    public String edition = "950350" + "030000" + "010000" + "010000"; // project, protocol, firmware, hardware
    public int[] battery = {1, 0, 0, 80, 0}; // show, charging, charging shown, percent, low
    public int type = 1, page = 4, appearance = 0;
    public int[] platforms = {1, 2, 3};
    public int sendBytes = 1000;
    public volatile boolean calibrating, calibrated;

    private final Map<Integer, List<byte[]>> stored = new HashMap<>();
    private final Set<Integer> ended = new HashSet<>();
    private final Map<UUID, ByteArrayOutputStream> incoming = new HashMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageCrc, imageLength;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-device");
        t.setDaemon(true);
        return t;
    });
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private BluetoothGatt gatt;
    private UsbDevice usbDevice;
    private boolean bootloader;
    private final BlockingQueue<byte[]> usbIn = new LinkedBlockingQueue<>();

    /** A bonded, connected "QMACRO" the app finds at once; Bluetooth is on and its permissions are granted. */
    public static StubDevice bluetooth() {
        StubDevice device = plugged();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice ble = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadows.shadowOf(ble);
        shadow.setName("QMACRO");
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setConnected(true);
        shadow.setBluetoothClass(new BluetoothClass(0x0500));
        shadow.setGattConnectionInterceptor(device::attach);
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf(adapter).setBondedDevices(new HashSet<>(List.of(ble)));
        return device;
    }

    /** Attached over USB with permission granted (no Bluetooth link); the running KeyBoardService hears of it. */
    public static StubDevice usb() {
        StubDevice device = plugged();
        device.enumerate(0x2345, 0xE011);
        return device;
    }

    private static StubDevice plugged() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return current = new StubDevice();
    }

    private void enumerate(int vendor, int product) {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        if (usbDevice != null) {
            Shadows.shadowOf(manager).removeUsbDevice(usbDevice);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        }
        // Interface 0 holds OUT endpoint 1, interface 1 IN endpoint 0, as UsbWrapper opens them.
        UsbInterface out = new UsbInterface(0, 0, null, 3, 0, 0), in = new UsbInterface(1, 0, null, 3, 0, 0);
        out.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x01, 3, 64, 1)});
        in.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, 3, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new Parcelable[]{out, in});
        usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/00" + (bootloader ? 3 : 2), vendor, product, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        Shadows.shadowOf(manager).addOrUpdateUsbDevice(usbDevice, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    /** Sends a device-initiated frame, e.g. key event 03/13, test report 07/17, recording 48/49. */
    public void send(int id, int... data) {
        thread.execute(() -> notify(uuid("FF02"), id, bytes(data)));
    }

    /** Ends a running self calibration and reports it done (43). */
    public void calibrate() {
        calibrating = false;
        calibrated = true;
        send(0x43, 0);
    }

    /** Payloads of the host commands with this id since the last reset (mappings and macro profile: the last batch). */
    public synchronized List<byte[]> stored(int id) {
        return stored.getOrDefault(id, new ArrayList<>());
    }

    public int mode() {
        return value(0x01, 0)[0];
    }

    public synchronized byte[] image() {
        return image.toByteArray();
    }

    private synchronized byte[] value(int id, int... fallback) {
        List<byte[]> list = stored.get(id);
        return list != null ? list.get(list.size() - 1) : bytes(fallback);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        String[][] layout = {{"FF00", "FF01", "FF02"}, {"FF10", "FF11", "FF12"}};
        for (String[] ids : layout) {
            BluetoothGattService service = new BluetoothGattService(uuid(ids[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < ids.length; i++) {
                int properties = ids[i].equals("FF02") ? BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        : BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(ids[i]), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
                service.addCharacteristic(c);
                shadow.allowCharacteristicNotification(c);
                characteristics.put(c.getUuid(), c);
            }
            shadow.addDiscoverableService(service);
        }
        // The app takes the BluetoothGatt from connectGatt's return before it can hear of the connection.
        thread.schedule(() -> shadow.notifyConnection(ADDRESS), 100, TimeUnit.MILLISECONDS);
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805F9B34FB");
    }

    private void notify(UUID on, int id, byte[] data) {
        byte[] frame = new byte[data.length + 3];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) id;
        System.arraycopy(data, 0, frame, 2, data.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        if (usbDevice != null) {
            usbIn.add(frame);
            return;
        }
        BluetoothGattCharacteristic c = characteristics.get(on);
        BluetoothGattCallback callback = ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback();
        c.setValue(frame);
        // As the stack does from API 33; the callback's default passes it on to onCharacteristicChanged(gatt, c).
        callback.onCharacteristicChanged(gatt, c, frame);
    }

    private void written(UUID on, byte[] value) {
        if (on.equals(uuid("FF12"))) {
            synchronized (this) {
                image.write(value, 0, value.length);
            }
            if (!bootloader && (image.size() % sendBytes == 0 || image.size() == imageLength)) {
                notify(on, 0x52, bytes(0, 0));
            }
            return;
        }
        ByteArrayOutputStream buffer = incoming.computeIfAbsent(on, k -> new ByteArrayOutputStream());
        buffer.write(value, 0, value.length);
        byte[] bytes = buffer.toByteArray();
        while (bytes.length > 0 && bytes.length >= (bytes[0] & 0xFF)) {
            int length = bytes[0] & 0xFF;
            int id = bytes[1] & 0xFF;
            boolean ota = id >= 0x50;
            answer(on.equals(uuid("FF01")) ? uuid("FF02") : on, id, Arrays.copyOfRange(bytes, ota ? 3 : 2, ota ? length : length - 1));
            bytes = Arrays.copyOfRange(bytes, length, bytes.length);
        }
        buffer.reset();
        buffer.write(bytes, 0, bytes.length);
    }

    private void answer(UUID on, int id, byte[] payload) {
        switch (id) {
            case 0x03: case 0x13: case 0x40: // acks of device events
            case 0x08: case 0x0E: // answers to the device's questions
                return;
            case 0x09:
                byte[] edition = new BigInteger("1" + this.edition, 16).toByteArray();
                notify(on, id, Arrays.copyOfRange(edition, 1, edition.length));
                return;
            case 0x30:
                byte[] data = new byte[platforms.length + 2];
                data[0] = (byte) type;
                data[1] = (byte) page;
                System.arraycopy(bytes(platforms), 0, data, 2, platforms.length);
                notify(on, id, data);
                return;
            case 0x31:
                notify(on, id, bytes(battery));
                return;
            case 0x32:
                notify(on, id, value(0x33, 10));
                return;
            case 0x38:
                notify(on, id, value(0x39, 0, 255, 0, 255));
                return;
            case 0x3B:
                notify(on, id, value(0x3C, 0, 0));
                return;
            case 0x44:
                notify(on, id, bytes(appearance));
                return;
            case 0x05:
                synchronized (this) {
                    stored.clear();
                }
                break;
            case 0x41:
                calibrating = true;
                break;
            case 0x42:
                calibrating = false;
                break;
            case 0x50:
                synchronized (this) {
                    image.reset();
                }
                imageCrc = (payload[0] & 0xFF) << 8 | payload[1] & 0xFF;
                imageLength = (payload[2] & 0xFF) << 16 | (payload[3] & 0xFF) << 8 | payload[4] & 0xFF;
                break;
            case 0x51:
                notify(on, id, bytes(0, sendBytes >> 8, sendBytes));
                return;
            case 0x53:
                if (usbDevice != null) {
                    notify(on, id, bytes(0));
                    bootloader = true;
                    synchronized (this) {
                        image.reset();
                    }
                    thread.schedule(() -> enumerate(0x4C4A, 0x4155), 500, TimeUnit.MILLISECONDS);
                    return;
                }
                byte[] received = image();
                notify(on, id, bytes(received.length == imageLength && crc(received) == imageCrc ? 0 : 1));
                return;
        }
        store(id, payload);
        if (id != 0x1D) {
            notify(on, id, bytes(0));
        }
    }

    private synchronized void store(int id, byte[] payload) {
        boolean macro = id >= 0x35 && id <= 0x3E, mapping = id == 0x0D || id >= 0x2D && id <= 0x2F;
        if ((macro || mapping) && ended.remove(macro ? 0x34 : 0x1D)) {
            stored.keySet().removeIf(k -> macro ? k >= 0x35 && k <= 0x3E : k == 0x0D || k >= 0x2D && k <= 0x2F);
        }
        if (id == 0x34 || id == 0x1D) {
            ended.add(id);
        }
        stored.computeIfAbsent(id, k -> new ArrayList<>()).add(payload);
    }

    private static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean accepted = super.writeCharacteristic(characteristic);
            byte[] value = characteristic.getValue().clone();
            if (accepted) {
                current.thread.execute(() -> current.written(characteristic.getUuid(), value));
            }
            return accepted;
        }

        /** Discovery ends on the device's thread, as a stack's does, not inside the call. */
        @Implementation
        @Override
        protected boolean discoverServices() {
            // It always returns true at once, whereas Android's discoverServices returns false
            // when discovery cannot be started.
            current.thread.execute(super::discoverServices);
            return true;
        }
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Resetter
        public static void reset() {
            ShadowBluetoothAdapter.reset();
            current = null;
        }

        @Implementation
        protected int getConnectionState() {
            return current != null && current.usbDevice == null ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.STATE_DISCONNECTED;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class Usb extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // An OUT transfer returns length at once and hands the bytes to the device's thread,
            // ignoring the timeout. Android's bulkTransfer returns only after the transfer
            // completes or times out.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                byte[] value = Arrays.copyOfRange(buffer, offset, offset + length);
                current.thread.execute(() -> current.written(current.bootloader ? uuid("FF12") : uuid("FF01"), value));
                return length;
            }
            try {
                // An IN transfer copies the whole queued frame even if it is longer than length,
                // and returns -1 on a timeout or an interrupt. Android's bulkTransfer reads at
                // most length bytes and returns a negative value on failure.
                byte[] frame = current.usbIn.poll(timeout, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    return -1;
                }
                System.arraycopy(frame, 0, buffer, offset, frame.length);
                return frame.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }
}
