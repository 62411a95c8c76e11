/*
 * Runs as a foreground Android service that owns the one keyboard connection, over Bluetooth or
 * USB, and passes its events on to registered listeners. KeyBoard callbacks arrive through the
 * KeyBoardListener methods. Each one posts a Runnable to a main-thread handler, which walks the
 * listener set under that set's lock. Connection attempts go through initKeyBoard, which is called
 * from onCreate, from Bluetooth and USB broadcasts, and after USB permission is held; a flag keeps
 * a second connect from starting while one is running. onCreate also publishes a KeyBoardSetter
 * and database-backed managers into ApplicationContext, and onStartCommand publishes the service
 * itself. A floating on-screen button, created on demand, opens the setting view when overlay
 * permission is held and the current profile allows it.
 */
package com.talneno.gameplatform.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

import com.jieli.bootloader.util.UsbHelper;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.GamePlatformApplication;
import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.KeyBoardSetter;
import com.talneno.gameplatform.SmartKeyScanner;
import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.db.DBHelper;
import com.talneno.gameplatform.db.KeyMappingProfileDao;
import com.talneno.gameplatform.db.UserDao;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.manager.UserManager;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.OnScreenMovableView;
import com.talneno.keyboardsetter.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle events come from serviceLifecycleDispatcher, which each Service callback below feeds
 * before calling super.
 */
public class KeyBoardService extends Service implements KeyBoard.KeyBoardListener, LifecycleOwner {
    /**
     * The current connection. initKeyBoard replaces it, and it is set to null on disconnect, on a
     * not-ready result, and when Bluetooth is gone with no USB device known. Binder calls,
     * broadcast threads and connect threads all read it.
     */
    private KeyBoard keyBoard = null;
    /**
     * Static, so it outlives a service instance; initFloatingWindow creates it at most once while
     * it is non-null, and onDestroy only hides it.
     */
    public static OnScreenMovableView onScreenMovableView = null;
    /**
     * Only usbAttached assigns this. initKeyBoard uses it as a second connection source, and the
     * Bluetooth receiver checks it before dropping keyBoard.
     */
    private UsbDevice usbDevice;
    private int updateErrorCount = 0;
    /**
     * True from just before a connect thread starts until that thread's connect() returns;
     * initKeyBoard returns early while it is set.
     */
    private AtomicBoolean isConnectionInProgress = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so every listener notification and the manager setup in
     * initManager run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Channel id, used both to create the channel and in setChannelId on the notification, so the
     * two must match.
     */
    private String notificationId = "keyboard";
    private String notificationName = "keyboardservice";
    /**
     * Retry counter for keyBoardEdition, reset to 0 before each query run; with the limit of 2 a
     * query makes at most three attempts.
     */
    private int keyBoardEditionErrorCount = 0;
    /**
     * Set only by enableOverlay and never cleared, so once true the permission is not checked
     * again.
     */
    private boolean canDrawOverlays = false;

    private ServiceLifecycleDispatcher serviceLifecycleDispatcher = new ServiceLifecycleDispatcher(this);

    /**
     * All callbacks are delivered on the main thread through handler posts, never on the KeyBoard
     * or broadcast thread that raised them.
     */
    public interface KeyBoardServiceListener {
        void onKeyBoardConnecting();
        void onKeyBoardConnected();
        void onKeyBoardDisconnected();
        void onKeyBoardEvent(KeyEvent keyEvent);
        void onSystemConfigurationChanged(Configuration newConfig);
        void onScreenRestore();
        void onKeyBoardFirmwareVersion(String firmwareVersion);
        void onKeyBoardTestMode(KeyEventTestMode keyEventTestMode);
        void onKeyBoardEdition(String edition);
        void onMacroReceived(byte[] data);
    }

    /**
     * Binder for in-process clients: getService hands back this instance so a client can call
     * addListener and the control methods directly.
     */
    public class BinderImpl extends  Binder {
        public KeyBoardService getService() {
            return KeyBoardService.this;
        }
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry. addListener, removeListener
     * and every notify method guard it with its own monitor.
     */
    private Set<KeyBoardServiceListener> listenerList=new HashSet<>();
    private BinderImpl binder = new BinderImpl();

    /**
     * May be called from any thread. A listener added after an event was posted still gets it if
     * it is in the set when the Runnable runs.
     */
    public void addListener(KeyBoardServiceListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public void removeListener(KeyBoardServiceListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    /**
     * Every notify method has the same shape. Posting defers the callbacks to the main thread,
     * even when the caller is already on it. The set stays locked while the callbacks run, so a
     * listener that adds or removes listeners from inside a callback changes the set mid-iteration
     * and triggers ConcurrentModificationException.
     */
    private void notifyConnecting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardConnecting();
                    }
                }
            }
        });
    }

    private void notifyConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardConnected();
                    }
                }
            }
        });
    }

    private void notifyDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardDisconnected();
                    }
                }
            }
        });
    }

    /**
     * The same KeyEvent instance is passed to every listener in turn.
     */
    private void notifyKeyBoardEvent(KeyEvent keyEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardEvent(keyEvent);
                    }
                }
            }
        });
    }

    private void notifyConfigurationChanged(Configuration configuration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onSystemConfigurationChanged(configuration);
                    }
                }
            }
        });
    }

    private void notifyFirmwareVersion(String firmwareVersion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardFirmwareVersion(firmwareVersion);
                    }
                }
            }
        });
    }

    private void notifyKeyBoardTestMode(KeyEventTestMode keyEventTestMode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardTestMode(keyEventTestMode);
                    }
                }
            }
        });
    }

    private void notifyKeyBoardEdition(String edition) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onKeyBoardEdition(edition);
                    }
                }
            }
        });
    }

    private void notifyRestoreScreen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onScreenRestore();
                    }
                }
            }
        });
    }
    /**
     * Every listener receives the same byte array.
     */
    private void notifyMacroReceived(byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    Iterator<KeyBoardServiceListener> it = listenerList.iterator();
                    while (it.hasNext()) {
                        KeyBoardServiceListener listener = it.next();
                        listener.onMacroReceived(data);
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApplicationContext.getInstance().setKeyBoardService(this);
        serviceLifecycleDispatcher.onServicePreSuperOnStart();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        serviceLifecycleDispatcher.onServicePreSuperOnCreate();
        super.onCreate();

        createNotificationChannel();
        startForeground(1, getNotification());
        registerReceiver();
        initManager();
        initSetter();
        initKeyBoard();
    }

    @Override
    public void onDestroy() {
        serviceLifecycleDispatcher.onServicePreSuperOnDestroy();
        super.onDestroy();
        if (onScreenMovableView != null) {
            onScreenMovableView.hide();
        }
        ApplicationContext.getInstance().getKeyBoardSetter().showSettingView(false);
        unregisterReceiver(bluetoothEventReceiver);
        unregisterReceiver(usbEventReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        notifyConfigurationChanged(newConfig);
    }

    @Override
    public Lifecycle getLifecycle() {
        return serviceLifecycleDispatcher.getLifecycle();
    }

    @Override
    public void onConnecting() {
        notifyConnecting();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        notifyDisconnected();
        keyBoard = null;
        ApplicationContext.getInstance().setKeyBoard(null);
    }

    @Override
    public void onReady(boolean ready, String firmwareVersion) {
        // The keyboard is published only when ready is true; otherwise the local reference is
        // dropped and listeners are told it disconnected.
        if (ready) {
            ApplicationContext.getInstance().setKeyBoard(keyBoard);
            notifyConnected();
            notifyFirmwareVersion(firmwareVersion);

            // The edition query runs on its own thread because keyBoardEdition sleeps between
            // retries. The 1.5 s delay comes first, and the null check skips the query if the
            // keyboard was dropped in the meantime.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                        if (keyBoard != null) {
                            keyBoardEditionErrorCount = 0;
                            keyBoardEdition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else {
            keyBoard = null;
            notifyDisconnected();
        }
    }

    @Override
    public void onKeyEvent(KeyEvent keyEvent) {
        notifyKeyBoardEvent(keyEvent);
    }

    @Override
    public void onKeyEventTestMode(KeyEventTestMode keyEventTestMode) {
        notifyKeyBoardTestMode(keyEventTestMode);
    }

    @Override
    public void onKeyBoardEdition(String edition) {
        notifyKeyBoardEdition(edition);
    }

    @Override
    public void onMacroReceived(byte[] data) {
        notifyMacroReceived(data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        serviceLifecycleDispatcher.onServicePreSuperOnBind();
        return binder;
    }

    /**
     * Returns without action when the current keyboard is available, a connect is running,
     * Bluetooth permission is missing, or there is neither a connected Bluetooth keyboard nor a
     * USB device. Otherwise it builds a fresh KeyBoard with both possible devices and connects it
     * on a new thread.
     */
    public synchronized void initKeyBoard() {
        if (keyBoard != null) {
            if (keyBoard.isAvailable() == true ) {
                return;
            }
        }
        if (isConnectionInProgress.get() == true) { // 连接中
            return;
        }

        if (Utils.checkBluetoothPermission(this) == false) {
            return;
        }

        BluetoothDevice device = Utils.getConnectedKeyBoard();
        // Either source is enough. With only USB known, the KeyBoard gets a null Bluetooth device.
        if (device == null && usbDevice == null) {
            return;
        }

        keyBoard = new KeyBoard(this);
        keyBoard.setListener(this);
        keyBoard.setDevice(device, usbDevice);

        isConnectionInProgress.set(true);
        // The connect thread uses this captured instance, so it still connects the keyboard it was
        // started for even if the field is replaced or cleared meanwhile.
        final KeyBoard connectingKeyBoard = keyBoard;
        new Thread() {
            @Override
            public void run() {
                connectingKeyBoard.connect();
                isConnectionInProgress.set(false);
            }
        }.start();
    }

    /**
     * Returns false both when there is no keyboard and when the keyboard reports it is not
     * available.
     */
    public boolean isKeyBoardAvailable() {
        boolean result = false;
        if ( keyBoard != null ) {
            result = keyBoard.isAvailable();
        }
        return result;
    }

    public void enableOTA() {
        if (keyBoard != null) {
            keyBoard.EnableOTA();
        }
    }

    /**
     * Returns -2 when no keyboard is connected; any other value comes from KeyBoard.
     */
    public int setKeyBoardToTestMode() {
        int ret = -2;
        if (keyBoard != null) {
            ret = keyBoard.setKeyBoardToTestMode();
        }
        return ret;
    }

    public void setKeyBoardToNormalMode() {
        if (keyBoard != null) {
            keyBoard.setKeyBoardToNormalMode();
        }
    }

    /**
     * Returns -2 when no keyboard is connected, the same as setKeyBoardToTestMode.
     */
    public int setKeyBoardToMacroMode() {
        int ret = -2;
        if (keyBoard != null) {
            ret = keyBoard.setKeyBoardToMacroMode();
        }
        return ret;
    }

    public void resetKeyBoard() {
        if (keyBoard != null) {
            keyBoard.resetKeyBoard(0);
        }
    }

    // 获取 OTA 设备地址
    public String getOTADeviceMac(String otaDeviceName, long timeout) {
        // Blocks the caller for up to timeout milliseconds while a BLE scan looks for a device
        // whose name equals otaDeviceName. Returns that device's address, or "" if none was seen.
        // A timeout of 0 makes Object.wait wait until a match arrives.
        final Object lock = new Object();
        // A holder object, because the anonymous listener cannot assign the method's local
        // variables.
        class OTADeviceScanResult {
            String otaDeviceMac = "";
            boolean found = false;
        }
        final OTADeviceScanResult result = new OTADeviceScanResult();

        SmartKeyScanner scanner = new SmartKeyScanner(this);
        scanner.setListener(new SmartKeyScanner.SmartKeyScannerListener() {
            @Override
            public void onBLEDeviceFound(String deviceName, String otaDeviceMac, int rssi, BluetoothDevice device) {
                // Only an exact, case-sensitive name match counts. A later match overwrites the
                // address, but the first notify already releases the wait.
                if ( deviceName != null && deviceName.equals(otaDeviceName) ){
                    System.out.println("mac==" + otaDeviceMac);
                    synchronized (lock) {
                        result.otaDeviceMac = otaDeviceMac;
                        result.found = true;
                        lock.notify();
                    }
                }
            }
        });

        scanner.startScanning();

        try {
            synchronized (lock) {
                // found is checked under the lock before waiting, so a match reported between
                // startScanning and this point is not missed.
                if (!result.found) {
                    lock.wait(timeout);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a match, on timeout and after an interrupt, so the scan is always stopped
        // before returning.
        scanner.stopScanning();
        System.out.println("result.otaDeviceMac==" + result.otaDeviceMac);
        return result.otaDeviceMac;
    }

    public void restoreScreen() {
        notifyRestoreScreen();
    }

    public void hideFloatingWindow() {
        onScreenMovableView.hide();
    }

    public void showFloatingWindow() {
        onScreenMovableView.show();
    }

    /**
     * Only API 26+ has channels; earlier versions skip this, and getNotification skips
     * setChannelId there too. The channel hides its badge and keeps the notification off the lock
     * screen.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationId,
                    notificationName,
                    NotificationManager.IMPORTANCE_LOW); // NotificationManager.IMPORTANCE_NONE : 后台运行时不显示      NotificationManager.IMPORTANCE_LOW : 后台运行时显示

            notificationChannel.setDescription(getString(R.string.dfu_channel_description));
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility
                    (Notification.VISIBILITY_SECRET);

            NotificationManager manager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Tapping the notification opens MainActivity. From API 31 a PendingIntent must state its
     * mutability, so FLAG_IMMUTABLE is used; earlier versions use FLAG_ONE_SHOT.
     */
    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent nfIntent = new Intent(this, MainActivity.class);

        int params = 0;
        if (Build.VERSION.SDK_INT >= 31) {
            params = PendingIntent.FLAG_IMMUTABLE;
        } else {
            params = PendingIntent.FLAG_ONE_SHOT;
        }

        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, params))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.app_logo))
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.app_logo)
                .setContentText(getString(R.string.in_service))
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(notificationId);
        }

        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;

        return notification;
    }

    /**
     * The Bluetooth receiver is registered twice, once per filter, so it receives bond-state and
     * ACL-connected broadcasts. The USB receiver takes attach, detach and the custom permission
     * action. The flag-taking overload exists from API 33, so older versions use the plain call.
     */
    private void registerReceiver() {
        this.registerReceiver(bluetoothEventReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        this.registerReceiver(bluetoothEventReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        IntentFilter usbFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction("com.android.example.USB_PERMISSION");
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(usbEventReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(usbEventReceiver, usbFilter);
        }
    }

    /**
     * The thread only posts back to the main handler, so database access and both init calls run
     * on the main thread. Until that Runnable runs, ApplicationContext holds no managers from this
     * service, and code that reads them earlier gets whatever was set before.
     */
    private void initManager() {
        KeyBoardService context = this;

        new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DBHelper dbHelper = DBHelper.getInstance(context);
                        KeyMappingProfileDao keyMappingProfileDao = new KeyMappingProfileDao(dbHelper);
                        UserDao userDao = new UserDao(dbHelper);

                        KeyMappingProfileManager keyMappingProfileManager = new KeyMappingProfileManager(keyMappingProfileDao);
                        keyMappingProfileManager.init();
                        ApplicationContext.getInstance().setKeyMappingProfileManager(keyMappingProfileManager);

                        UserManager userManager = new UserManager(userDao);
                        userManager.init();
                        ApplicationContext.getInstance().setUserManager(userManager);
                    }
                });
            }
        }.start();

    }

    /**
     * Registering the setter as a listener makes it receive every keyboard event this service
     * forwards.
     */
    private void initSetter() {
        KeyBoardSetter keyBoardSetter = new KeyBoardSetter(this);
        addListener(keyBoardSetter);
        ApplicationContext.getInstance().setKeyBoardSetter(keyBoardSetter);
    }

    /**
     * Does nothing if a view already exists. On a pad the view is 100 by 100, otherwise 150 by
     * 150, and it is shown at 400, 600.
     */
    public void initFloatingWindow() {
        if (onScreenMovableView != null) {
            return;
        }
        int size = Utils.isPad(this) == true? 100:150;
        onScreenMovableView = new OnScreenMovableView(this, size, size);
        onScreenMovableView.show(400, 600);

        KeyBoardService context = this;
        onScreenMovableView.setListener(new OnScreenMovableView.OnScreenMovableViewListener() {

            @Override
            public void onClicked() {
                // Without overlay permission, the first click opens the settings screen and
                // returns. The flag turns true only on a later click after the permission is
                // granted and is never reset. Below API 23 no permission is needed.
                enableOverlay();

                if ( canDrawOverlays == false ) {
                    return;
                }
                // Reads the profile manager from ApplicationContext, so a click before
                // initManager's Runnable has run finds no manager there.
                KeyMappingProfile profile = ApplicationContext.getInstance().getKeyMappingProfileManager().getCurrentProfile();
                boolean isOpenProfile = Utils.isOpenProfile(context, profile);

                if (isOpenProfile == false) {
                    return;
                }
                showSettingView();
            }
        });
    }

    /**
     * Without permission on API 23+, it opens the system overlay-permission screen for this
     * package and leaves the flag false. The Intent is started from the application context.
     */
    private void enableOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(GamePlatformApplication.getContext())) {  // 是否有绘制顶层窗口的权限
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + GamePlatformApplication.getContext().getPackageName())); //创建一个打开设置的意图
                GamePlatformApplication.getContext().startActivity(intent); // 开始意图
            } else {
                canDrawOverlays = true;
            }
        } else {
            canDrawOverlays = true;
        }
    }

    private void showSettingView() {
        ApplicationContext.getInstance().getKeyBoardSetter().showSettingView(true);
    }

    /**
     * A return value of -1 counts as failure and is retried after 200 ms while the counter is
     * below 2. For example, three failures in a row set the counter to 1 and then 2, and the third
     * failure stops. Other return values end the query, and listeners get edition strings through
     * onKeyBoardEdition.
     */
    private void keyBoardEdition() throws InterruptedException {
        if (keyBoard == null) {
            return;
        }

        int ret = keyBoard.keyBoardEdition(0);
        if ( ret == -1) {
            if ( keyBoardEditionErrorCount < 2 ) {
                keyBoardEditionErrorCount++;
                Thread.sleep(200);
                keyBoardEdition();
            }
        }
    }

    /**
     * Bond-state broadcasts are only logged. An ACL-connected broadcast also schedules a second
     * connection check 3.5 s later. Every action then ends with the immediate check at the bottom.
     */
    private BroadcastReceiver bluetoothEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = device.getBondState();

                if (state == BluetoothDevice.BOND_BONDING) {
                    System.out.println("BluetoothDevice.BOND_BONDING");
                } else if (state == BluetoothDevice.BOND_BONDED) {
                    System.out.println("BluetoothDevice.BOND_BONDED");
                } else if (state == BluetoothDevice.BOND_NONE) {
                    System.out.println("BluetoothDevice.BOND_NONE");
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                System.out.println("BluetoothDevice.ACTION_ACL_CONNECTED");

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3500);
                            if (Utils.isBluetoothConnected()) {
                                initKeyBoard();
                            } else if (usbDevice == null) {
                                keyBoard = null;
                            }
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            }

            // The keyboard is dropped only when no USB device is known, so a USB connection is not
            // discarded when Bluetooth goes away.
            if (Utils.isBluetoothConnected()) {
                initKeyBoard();
            } else if (usbDevice == null) {
                keyBoard = null;
            }
        }
    };

    /**
     * Chooses one of two fixed id pairs depending on whether ApplicationContext holds USB upgrade
     * data. The lookup overwrites usbDevice, with null when nothing matches.
     */
    private void usbAttached() {
        if (ApplicationContext.getInstance().getUsbUpgradeData() == null) {
            usbDevice = UsbHelper.getInstance().findDevice(0x2345, 0xE011);
        } else {
            usbDevice = UsbHelper.getInstance().findDevice(0x4C4A, 0x4155);
        }

        if (usbDevice  == null) {
            return;
        }

        // Without permission, it only requests permission. The custom permission action handled in
        // usbEventReceiver calls initKeyBoard once permission is held.
        if (UsbHelper.getInstance().hasPermission(usbDevice) == false) {
            UsbHelper.getInstance().requestPermission(usbDevice);
        } else {
            initKeyBoard();
        }
    }

    /**
     * Closes only the USB side of the current keyboard; neither keyBoard nor usbDevice is cleared
     * here.
     */
    private void closeUsb() {
        if (keyBoard == null) {
            return;
        }

        keyBoard.closeUsb();
    }

    /**
     * Switches on the action string; only the three actions in usbFilter are registered for this
     * receiver.
     */
    private BroadcastReceiver usbEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    System.out.println("UsbManager.ACTION_USB_DEVICE_ATTACHED");
                    usbAttached();
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    System.out.println("UsbManager.ACTION_USB_DEVICE_DETACHED");
                    closeUsb();
                    break;
                case "com.android.example.USB_PERMISSION":
                    System.out.println("com.android.example.USB_PERMISSION");
                    // Checks permission for the device stored by usbAttached, not a device carried
                    // by the broadcast.
                    if(UsbHelper.getInstance().hasPermission(usbDevice)) {
                        initKeyBoard();
                    }
                    break;
            }
        }
    };
}
