/*
 * Static helpers for the app's screens and services: input and URL checks, hex, byte, checksum and
 * CRC conversions, Bluetooth and USB device lookup, screen size and full-screen control, values
 * saved in the "setting_share" preferences, WebView setup and cache clearing, image loading and
 * tinting, and building, scaling and serializing key-mapping profiles. Shared state is read from
 * and written to the ApplicationContext and GamePlatformApplication singletons rather than kept
 * here. The game-launch path runs openGameIssuedInstruction → isOpenProfile → isOpenGame →
 * openGame → issuedInstruction, and each step stops the chain on failure. Profile JSON is written
 * by getProfileContent without key mappings and read back by jsonToProfile, which rebuilds those
 * mappings from the buttons.
 */
package com.talneno.gameplatform.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.GamePlatformApplication;
import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.KeyBoardSetter;
import com.talneno.gameplatform.activity.WebViewActivity;
import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.key.KeyConstants;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingFactory;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.manager.OssManager;
import com.talneno.gameplatform.navigation.FixFragmentNavigator;
import com.talneno.gameplatform.profile.DeviceProfile;
import com.talneno.gameplatform.profile.GamePadProfile;
import com.talneno.gameplatform.profile.KeyBoardProfile;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.service.DfuService;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.view.AlertDialog;
import com.talneno.gameplatform.view.KeyView;
import com.talneno.gameplatform.view.PressImageView;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.keyboardsetter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every member is static and the class keeps no state of its own; anything it changes lives in the
 * singletons, the preferences file or the views and profiles passed in.
 */
public class Utils {

    /**
     * Accepts any 8 to 14 characters; '.' does not match line terminators, so a password
     * containing a newline fails.
     */
    public static final String REGEX_PASSWORD = "^.{8,14}$";
    /**
     * Eleven digits in all: a leading 1, a second digit from 3 to 9, then nine more; "13812345678"
     * matches and "12812345678" does not.
     */
    public static final String REGEX_PHONE = "^[1][3456789]\\d{9}$";
    public static final String REGEX_SPACE = "\\s+";

    /**
     * Pattern.matches requires the whole string to match, so "abcdefgh" passes while a
     * 15-character string fails.
     */
    public static boolean isPassword(String password) {
        return Pattern.matches(REGEX_PASSWORD, password);
    }

    public static boolean isPhone(String phone) {
        return Pattern.matches(REGEX_PHONE, phone);
    }

    /**
     * find() succeeds on whitespace anywhere in the string, so "a b", " a" and a trailing tab all
     * return true.
     */
    public static boolean isContainSpaces(String str) {
        boolean flag = false;
        Pattern regex = Pattern.compile(REGEX_SPACE);
        Matcher matcher = regex.matcher(str);
        flag = matcher.find();
        return flag;
    }

    /**
     * Whitespace-only text counts as empty too, so "   " returns true just like null and "".
     */
    public static boolean isEmptyString(String str) {
        return null == str || "".equals(str) || str.trim().length() == 0;
    }

    /**
     * 将参数转为Url请求地址
     *
     * @param url
     * @param map
     * @return
     */
    public static String getUrl(String url, Map<String, Object> map) {
        // A null map returns url untouched, with no "?" appended.
        if (map == null) {
            return url;
        }
        // For an empty non-null map the builder holds "url?" and the final substring strips that
        // "?", so the result equals url again.
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        Set<Map.Entry<String, Object>> sets = map.entrySet();
        // Parameters follow the map's own iteration order, which for a HashMap is not the
        // insertion order.
        for (Map.Entry<String, Object> entry : sets) {
            sb.append(entry.getKey()).append("=").append(encodeValue(entry.getValue())).append("&");
        }
        // Cuts the last character, which is the trailing '&' after the final pair.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * A null value becomes the text "null" through String.valueOf; UTF-8 is a charset every Java
     * platform must support, so the fallback branch is not expected to run.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Decodes the query part after the first '?' into a key/value map; the result is never null.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            // "a?x=1&y" splits into ["a", "x=1&y"]; a URL with no '?' splits into one element, so
            // reading index 1 throws and the catch returns an empty map.
            String[] strs = url.split("\\?");
            if (strs.length == 0) {
                return map;
            }

            String params = strs[1];
            String[] param = params.split("&");
            for (String keyValue : param) {
                // Only the text between the first and second '=' is kept as value; a bare "y" with
                // no '=' maps to "".
                String[] keyValues = keyValue.split("=");
                String key = URLDecoder.decode(keyValues[0], "UTF-8");
                String value = "";
                if (keyValues.length > 1) {
                    value = URLDecoder.decode(keyValues[1], "UTF-8");
                }
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = new HashMap<String, String>();
        }
        return map;
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first; {0x0A, (byte) 0xFF} gives
     * "0AFF".
     */
    public static String hexToString(byte[] buffer) {
        char[] hexChar = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (byte temp : buffer) {
            // The right shift sign-extends negative bytes, and the & 0x0F keeps only the four bits
            // that index the digit table.
            sb.append(hexChar[(temp >> 4) & 0x0F]);
            sb.append(hexChar[temp & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Inverse of hexToString: odd-length input returns null, and "0AFF" or "0aff" gives {0x0A,
     * (byte) 0xFF} since Character.digit accepts both cases.
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = hexString.length();
        if (len % 2 != 0)
            return null;

        byte[] bytes = new byte[len / 2];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The first digit of each pair is shifted into the high nibble and ORed with the
            // second digit in the low nibble.
            bytes[i] = (byte) ((byte) (Character.digit(hexString.charAt(j), 16) & 0xff) << 4 |
                    (byte) (Character.digit(hexString.charAt(j + 1), 16) & 0xff) & 0xff);
            j += 2;
        }
        return bytes;
    }

    /**
     * Two null arrays are equal; otherwise the lengths must match and every byte must match
     * position by position.
     */
    public static boolean isEqualBuffer(byte[] buffer1, byte[] buffer2) {
        if (buffer1 == null && buffer2 == null) {
            return true;
        }

        if (buffer1.length != buffer2.length) {
            return false;
        }

        int len = buffer1.length;
        for (int i = 0; i < len; i++) {
            if (buffer1[i] != buffer2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 or 0 rather than a boolean so screenRotation can compare it directly with a
     * profile's stored orientation.
     */
    public static int isLandscape(Context context) {
        int landscape = 0;
        //获取当前系统的方向
        int currentOrientation = context.getResources().getConfiguration().orientation;

        // Portrait and undefined orientations both fall through to 0.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = 1;
        }
        return landscape;
    }

    /**
     * Uses the application context; on API 19 and later getRealSize reports the full panel
     * including system bar areas, unlike the Context overload below.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) GamePlatformApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            d.getRealSize(point);
        } else {
            d.getSize(point);
        }
        // The width follows the current rotation, which is why compatibleProfile takes the max and
        // min of both sizes.
        return point.x;
    }

    /**
     * Same measurement as getScreenWidth, returning the height in the current rotation.
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) GamePlatformApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            d.getRealSize(point);
        } else {
            d.getSize(point);
        }
        return point.y;
    }

    /**
     * getMetrics reports the area available to the app, which can be smaller than the real size;
     * if no WindowManager is returned the result stays 0.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * True for the large and xlarge screen-size classes, which are the values at or above
     * SCREENLAYOUT_SIZE_LARGE after masking.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Only reports whether the adapter is switched on; it does not turn Bluetooth on.
     */
    public static boolean enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * getConnectionState is looked up and invoked by reflection; any lookup or call failure counts
     * as not connected.
     */
    public static boolean isBluetoothConnected() {
        int connectState = BluetoothAdapter.STATE_DISCONNECTED;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Class[] paramTypes = new Class[0];
        Object[] objects = new Object[0];
        try {
            // The reflected call returns a boxed Integer, which the generic return type lets Java
            // unbox straight into an int.
            connectState = callMethod(BluetoothAdapter.class, "getConnectionState", paramTypes, bluetoothAdapter, objects);
            if (connectState == BluetoothAdapter.STATE_CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Set<BluetoothDevice> getBonedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * Reflection treats null parameter types and null arguments as a call with no parameters; any
     * failure yields false.
     */
    public static boolean isDeviceConnected(BluetoothDevice device) {
        boolean connected = false;
        try {
            connected = callMethod(BluetoothDevice.class, "isConnected", null, device, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Returns the full device class from the BluetoothClass record.
     */
    public static int getDeviceMinorType(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getBluetoothClass().getDeviceClass();
    }

    /**
     * Each check returns null at the first failure: adapter on, adapter reporting a connection,
     * some bonded devices, then the first bonded device that is connected and named "qmacro" in
     * any letter case.
     */
    public static BluetoothDevice getConnectedKeyBoard() {
        if (!enableBluetooth()) {
            return null;
        }
        if (!isBluetoothConnected()) {
            return null;
        }
        Set<BluetoothDevice> bondedDevices = getBonedDevices();
        if (bondedDevices == null || bondedDevices.size() == 0) {
            return null;
        }
        // If several bonded devices match, the set's iteration order decides which one is
        // returned.
        for (BluetoothDevice device : bondedDevices) {
            if (!isDeviceConnected(device))
                continue;
            String deviceName = device.getName().toLowerCase();
            if (!deviceName.equals("qmacro")) {
                continue;
            }
            int deviceMinorType = Utils.getDeviceMinorType(device);
            if ((deviceMinorType & 0x500) < 0)
                continue;
            return device;
        }
        return null;
    }

    /**
     * The adapter throws IllegalArgumentException when address is not a valid hardware address
     * string.
     */
    public static BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        return device;
    }

    /**
     * Only BOND_BONDED counts; a device still in the middle of bonding reports false.
     */
    public static boolean isDevicePaired(BluetoothDevice device) {
        try {
            return device.getBondState() == BluetoothDevice.BOND_BONDED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getMethod finds only public methods, inherited ones included; the unchecked cast means a
     * wrong T surfaces as a ClassCastException at the caller's assignment.
     */
    public static <T> T callMethod(
            Class cls, String methodName, Class[] paramTypes,
            Object obj, Object[] objects)
            throws Exception {
        Method method = cls.getMethod(methodName, paramTypes);
        method.setAccessible(true);
        return (T) method.invoke(obj, objects);
    }

    /**
     * Sorts ascending by getOrder; Collections.sort is stable, so views with equal order keep
     * their relative positions.
     */
    public static void sortKeyViewList(List<KeyView> list) {
        Collections.sort(list, new Comparator<KeyView>() {
            @Override
            public int compare(KeyView o1, KeyView o2) {
                if (o1.getOrder() < o2.getOrder()) {
                    return -1;
                } else if (o1.getOrder() > o2.getOrder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * AbsoluteLayout.LayoutParams takes width and height first, then the x and y offsets inside
     * the layout.
     */
    public static void addView(AbsoluteLayout layout, View view, int w, int h, int x, int y) {
        layout.addView(view, new AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    /**
     * Enqueues an OkHttp GET and blocks the calling thread until a callback finishes; returns the
     * body text, or null on network failure or a body read error.
     */
    public static String doHttpCmd(String url) {
        // Single-element arrays let the anonymous callback write into locals that must stay
        // effectively final.
        final String[] ret = new String[1];
        final boolean[] done = new boolean[1];
        final Object syncObj = new Object();
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure only marks completion, so ret keeps its initial null.
                    synchronized (syncObj) {
                        done[0] = true;
                        syncObj.notify();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String str1 = response.body().string();
                        ret[0] = str1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Signalling in finally ensures the waiting thread wakes even when reading
                        // the body throws; otherwise it would wait forever.
                        synchronized (syncObj) {
                            done[0] = true;
                            syncObj.notify();
                        }
                    }
                }
            });
            // Testing done under the lock in a loop covers a callback that finishes before wait()
            // starts, and also spurious wakeups.
            synchronized (syncObj) {
                while (!done[0]) {
                    syncObj.wait();
                }
            }
        } catch (Exception e) {
            // An interrupt while waiting lands here, and the method returns whatever ret holds,
            // usually null.
            e.printStackTrace();
        }
        return ret[0];
    }

    /**
     * Creates the file inside Constants.UPDATE_DIR.
     */
    public static void createFile(String fileName) {
        createFile(Constants.UPDATE_DIR, fileName);
    }

    /**
     * Does nothing unless external storage is mounted; creates any missing directories, then an
     * empty file if none exists, and leaves an existing file untouched.
     */
    public static void createFile(File dirPath, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }

        File file = new File(dirPath + "/" + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the URL to choose a download name: the Content-Disposition filename if given, else the
     * last path segment of the final URL; null or empty input returns null, and an IOException
     * before any header is read returns "".
     */
    public static String getReallyFileName(String urlString) {
        String fileName = "";
        if (urlString == null || urlString.length() < 1) {
            return null;
        }

        HttpURLConnection urlcon = null;
        try {
            URL url = new URL(urlString);
            urlcon = (HttpURLConnection) url.openConnection();
            urlcon.connect();                                            //获取连接
            int responseCode = urlcon.getResponseCode();
            // getURL after connecting reflects any redirects the connection followed, so the
            // fallback names the file at its final location.
            URL finalUrl = urlcon.getURL();
            fileName = urlcon.getHeaderField("Content-Disposition");    //从"Content-Disposition"头中获取文件名
            if (fileName != null) {
                int nameIndex = fileName.toLowerCase().indexOf("filename=");
                // For 'attachment; filename="app.apk"; size=1' this takes the text after
                // "filename=", cuts at ';', drops quotes and trims to app.apk; a header without
                // filename= gives null and triggers the fallback.
                fileName = nameIndex < 0 ? null : fileName.substring(nameIndex + "filename=".length()).split(";")[0].replace("\"", "").trim();
            }
            if (fileName == null || fileName.length() < 1) {            //如果源码中不包括"Content-Disposition"则进行一般处理
                // getFile keeps the query string, so "/dl/app.apk?v=2" yields "app.apk?v=2".
                String finalUrlString = finalUrl.getFile();
                String[] finalUrlStringFields = finalUrlString.split("/");
                int finalUrlStringFieldNumber = finalUrlStringFields.length;
                int getFileNameStartIndex = finalUrlStringFieldNumber - 1;
                if (finalUrlStringFieldNumber <= 3) {
                    getFileNameStartIndex = finalUrlStringFieldNumber - 1;
                }
                fileName = finalUrlStringFields[getFileNameStartIndex];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on success, fallback and error
            // alike.
            if (urlcon != null) {
                urlcon.disconnect();
            }
        }
        return fileName;
    }

    /**
     * Blocking GET that decodes the response into a Bitmap; Android rejects network calls on the
     * main thread, so callers must use a worker thread.
     */
    public static Bitmap getHttpBitmap(String url) {

        if (url == null || url.length() < 1) {
            return null;
        }

        URL myFileUrl;
        Bitmap bitmap;
        HttpURLConnection conn = null;
        try {
            myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect phase gets the 10-second limit; reading the body has no timeout set
            // here.
            conn.setConnectTimeout(10 * 1000); //设置超时时间为10秒
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200 returns null, and decodeStream can also return null when
            // the bytes are not an image.
            if (code == 200) {
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * All setters below write into the "setting_share" file with commit(), which writes to disk
     * synchronously before returning.
     */
    public static void setLanAtr(String lan) {
        SharedPreferences sp = GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", lan);
        editor.commit();
    }

    public static String getLanAtr() {
        // Returns "" when no language has been saved.
        return GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE).getString("language", "");
    }

    public static void setType(String type) {
        SharedPreferences sp = GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Type", type);
        editor.commit();
    }

    public static String getType() {
        // Type, mode and both location-permission flags default to "no" when never written.
        return GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE).getString("Type", "no");
    }

    public static void setMode(String mode) {
        SharedPreferences sp = GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("mode", mode);
        editor.commit();
    }

    public static String getMode() {
        return GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE).getString("mode", "no");
    }

    public static void setFilePath(String path) {
        SharedPreferences sp = GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("path", path);
        editor.commit();
    }

    public static String getFilePath() {
        // Returns null when no path has been saved.
        return GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE).getString("path", null);
    }

    public static void setLocationPermission(String permission) {
        SharedPreferences sp = GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("get_location_permission", permission);
        editor.commit();
    }

    public static String getLocationPermission() {
        return GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE).getString("get_location_permission", "no");
    }

    public static void setLocationPermission2(String mode) {
        SharedPreferences sp = GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("get_location_permission2", mode);
        editor.commit();
    }

    public static String getLocationPermission2() {
        return GamePlatformApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE).getString("get_location_permission2", "no");
    }

    /**
     * Applies one fixed set of WebView options, so it should run before the view loads any
     * content.
     */
    public static void webSetting(WebView webView) {
        WebSettings mWebSetting = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上以兼容模式加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
            mWebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置支持脚本语言
        mWebSetting.setJavaScriptEnabled(true);
        // 设置可否允许使用window.open
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // Wide viewport together with overview mode makes pages that declare a wide layout zoom
        // out to fit the screen width.
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);

        mWebSetting.setSupportMultipleWindows(true);
        mWebSetting.setBlockNetworkImage(false);

        mWebSetting.setSaveFormData(true);
        mWebSetting.setSupportZoom(true);
        // Built-in zoom is enabled below while the on-screen zoom buttons stay hidden, leaving
        // pinch zoom as the only control.
        mWebSetting.setDisplayZoomControls(false);
        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setLoadsImagesAutomatically(true);
        // 设置编码格式
        mWebSetting.setDefaultTextEncodingName("utf-8");

        // 开启 localStorage
        mWebSetting.setDomStorageEnabled(true);

        // 开启 Application Caches 功能
        mWebSetting.setAppCacheEnabled(true);

        //控制页面缩放，使用内置缩放机制
        mWebSetting.setBuiltInZoomControls(true);

        //设置缓存模式
        mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSetting.setAllowContentAccess(true);

        // File access stays on, but the two settings after it stop pages loaded from file URLs
        // from reading other files or other origins.
        mWebSetting.setAllowFileAccess(true);

        mWebSetting.setAllowFileAccessFromFileURLs(false);

        mWebSetting.setAllowUniversalAccessFromFileURLs(false);

        // Lets media start playing without a user tap.
        mWebSetting.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Clears using the application context.
     */
    public static void clearCache() {
        Context context = GamePlatformApplication.getContext();
        clearCache(context);
    }

    /**
     * Removes all cookies, clears the WebView cache and form data, then deletes files under
     * app_webview; building a WebView requires the UI thread.
     */
    public static void clearCache(Context context) {
        // removeAllCookies runs asynchronously, and the null callback means nobody is told when it
        // finishes.
        CookieManager.getInstance().removeAllCookies(null);
        WebView webview = new WebView(context);
        webview.clearCache(true);
        webview.clearFormData();

        // app_webview sits beside the cache directory inside the app's data directory.
        File dir = new File(context.getCacheDir().getParent() + "/app_webview");
        // Using the current time as cutoff deletes every entry last modified before this call.
        clearCacheFolder(dir, System.currentTimeMillis());
    }

    /**
     * Recurses depth first so a directory's children go before the directory; deleting a directory
     * only succeeds once it is empty. The count of deleted entries is not used by clearCache.
     */
    private static int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // listFiles returns null for an unreadable directory; the resulting exception is
                // caught and that directory is skipped.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    public static void showPicture(Context context, Object resource, ImageView imageView) {
        Glide.with(context).load(resource).into(imageView);
    }

    /**
     * A user without an avatar gets the bundled head-portrait image; otherwise the OSS host is
     * prefixed to the stored relative path.
     */
    public static void showAvatar(Context context, ImageView imageView, User user) {
        Object avatar = R.mipmap.head_portrait;
        if (!isEmptyString(user.getAvatar())) {
            avatar = getOssHost() + user.getAvatar();
        }
        showCircularPicture(context, avatar, imageView);
    }

    /**
     * CircleCrop crops the image to a circle before Glide puts it into the view.
     */
    public static void showCircularPicture(Context context, Object resource, ImageView imageView) {
        Glide.with(context).load(resource).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static String getFileNameOfAvatar() {
        return getFileName(null, OssManager.DIR_USER);
    }

    public static String getFileNameOfPost(String fileName) {
        return getFileName(fileName, OssManager.DIR_POST);
    }

    public static String getFileNameOfFeedback(String fileName) {
        return getFileName(fileName, OssManager.DIR_FEEDBACK);
    }

    /**
     * Builds an object key of DIR + userId + "_" + current millis, so a logged-in user is
     * required; the user directory always gets "_avatar.jpg" appended.
     */
    public static String getFileName(String fileName, String DIR) {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        StringBuilder sb = new StringBuilder();
        sb.append(DIR)
                .append(user.getUserId())
                .append("_")
                .append(System.currentTimeMillis());
        if (OssManager.DIR_USER.equals(DIR)) {
            return sb.append("_").append("avatar").append(".jpg").toString();
        }
        // The extension is the text after the last '.', lowercased; a name with no dot uses the
        // whole name.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        String imageExt = "jpg, jpeg, gif, png, bmp, tiff";
        String videoExt = "avi, flv, mpg, mpeg, mp4, 3gp, mov, rmvb, mkv";
        // For a post named "clip.MP4" by user 42 at time T this gives DIR_POST + "42_T.mov";
        // "x.PNG" gets ".jpg", and an unrecognised extension gets no extension at all.
        if (imageExt.contains(suffix)) {
            sb.append(".jpg");
        } else if (videoExt.contains(suffix)) {
            sb.append(".mov");
        }
        return sb.toString();
    }

    public static String getOssHost() {
        return ApplicationContext.getInstance().getConfig("OSS_HOST");
    }

    /**
     * Serializes a copy built with an empty key-mapping list, so the JSON holds buttons and macros
     * but no derived mappings, and null strings are written as "".
     */
    public static String getProfileContent(KeyMappingProfile profile) {
        KeyMappingProfile keyMappingProfile = newKeyMappingProfile(profile);
        String content = JSON.toJSONString(keyMappingProfile, SerializerFeature.WriteNullStringAsEmpty);
        return content;
    }

    public static KeyMappingProfile newKeyMappingProfile(KeyMappingProfile profile) {
        return newKeyMappingProfile(profile, false);
    }

    /**
     * With isNew true the key mappings are rebuilt from the buttons; with false the copy gets an
     * empty list.
     */
    public static KeyMappingProfile newKeyMappingProfile(KeyMappingProfile profile, boolean isNew) {
        List<KeyMapping> keyMappingList = new ArrayList<>();
        if (isNew) {
            keyMappingList = getKeyMapping(profile);
        }
        KeyMappingProfile keyMappingProfile = new KeyMappingProfile();
        keyMappingProfile.init(profile.getId(), profile.getName(), profile.getOrientation(),
                profile.getWidth(), profile.getHeight(), profile.getProject(), profile.getDeviceProtocol(),
                profile.getType(), profile.getPhoneName(), profile.getGameId(), profile.getTimestamp(),
                profile.getIsDefault(), keyMappingList);
        keyMappingProfile.setConfigurationId(profile.getConfigurationId());
        keyMappingProfile.setButtons(profile.getButtons());
        keyMappingProfile.setMacros(profile.getMacros());
        return keyMappingProfile;
    }

    public static KeyMappingProfile jsonToProfile(String text) {
        TypeReference<KeyMappingProfile> type = new TypeReference<KeyMappingProfile>() {
        };
        // Parses with a freshly created ParserConfig instead of the shared global one.
        KeyMappingProfile keyMappingProfile = (KeyMappingProfile) JSON.parseObject(text, type.getType(), new ParserConfig(true));
        // Key mappings are derived data, so they are rebuilt from the parsed buttons instead of
        // being read from the JSON.
        List<KeyMapping> keyMappingList = getKeyMapping(keyMappingProfile);
        keyMappingProfile.setKeyMappings(keyMappingList);
        return keyMappingProfile;
    }

    /**
     * Buttons the factory cannot map are skipped, so the list can be shorter than the button list.
     */
    public static List<KeyMapping> getKeyMapping(KeyMappingProfile profile) {
        List<KeyMapping> keyMappingList = new ArrayList<>();
        List<Button> buttonList = profile.getButtons();
        for (Button button : buttonList) {
            KeyMapping keyMapping = getKeyMapping(profile.getType(), button);
            if (keyMapping == null) {
                continue;
            }
            keyMappingList.add(keyMapping);
        }
        return keyMappingList;
    }

    /**
     * Appends "(1)" until the name is unused: with "Profile" and "Profile(1)" already taken the
     * result is "Profile(1)(1)".
     */
    public static String getName(String name) {
        KeyMappingProfile profile = ApplicationContext.getInstance().getKeyMappingProfileManager().getProfile(name);
        if (profile == null) {
            return name;
        }
        return getName(name + "(1)");
    }

    /**
     * Rescales every stored touch point in place from the profile's recorded size to this screen,
     * pairing long side with long side so the result does not depend on current rotation.
     */
    public static void compatibleProfile(KeyMappingProfile keyMappingProfile) {
        int width = (int) keyMappingProfile.getWidth();
        int height = (int) keyMappingProfile.getHeight();
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int mWidth = Math.max(screenWidth, screenHeight);
        int mHeight = Math.min(screenWidth, screenHeight);
        // divide rounds to four decimals; a 2400x1080 profile on a 2340x1080 screen gives ratioX
        // 0.975 and ratioY 1.0, moving (2000, 500) to (1950, 500). A zero width or height makes
        // divide throw ArithmeticException.
        double ratioX = divide(mWidth, width);
        double ratioY = divide(mHeight, height);
        // A profile that already fits exactly is returned untouched, key mappings included.
        if (ratioX == 1 && ratioY == 1) {
            return;
        }
        List<KeyMapping> keyMappingList = new ArrayList<>();
        List<Button> buttonList = keyMappingProfile.getButtons();
        for (Button button : buttonList) {
            List<Point> pointList = button.getPointList();
            for (Point point : pointList) {
                // The cast truncates toward zero, so fractional pixels are dropped.
                int x = (int) (point.x * ratioX);
                int y = (int) (point.y * ratioY);
                point.set(x, y);
            }
            // Mappings are rebuilt from the already-scaled buttons so they carry the new
            // coordinates.
            KeyMapping keyMapping = getKeyMapping(keyMappingProfile.getType(), button);
            if (keyMapping != null) {
                keyMappingList.add(keyMapping);
            }
        }
        // Macro buttons are scaled the same way, but no key mappings are created for them.
        Iterable<MacroDefinition> macros = keyMappingProfile.macros();
        for (MacroDefinition macroDefinition : macros) {
            List<Button> buttons = macroDefinition.getButtons();
            for (Button button : buttons) {
                List<Point> pointList = button.getPointList();
                for (Point point : pointList) {
                    int x = (int) (point.x * ratioX);
                    int y = (int) (point.y * ratioY);
                    point.set(x, y);
                }
            }
        }

        // Storing the new size means a second call on the same screen gets ratio 1 and returns at
        // once.
        keyMappingProfile.setWidth(mWidth);
        keyMappingProfile.setHeight(mHeight);
        keyMappingProfile.setKeyMappings(keyMappingList);
    }

    /**
     * Returns null when the factory has no mapping for the button; otherwise attaches the key
     * image first.
     */
    public static KeyMapping getKeyMapping(int type, Button button) {
        KeyMapping keyMapping = KeyMappingFactory.getKeyMapping(button);
        if (keyMapping == null) {
            return null;
        }
        setKeyMappingImage(type, keyMapping);
        return keyMapping;
    }

    /**
     * Only the keyboard type uses keyboard images; every other type, including new gamepads, uses
     * gamepad images, with the code truncated to int.
     */
    public static void setKeyMappingImage(int type, KeyMapping keyMapping) {
        DeviceProfile deviceProfile = new GamePadProfile();
        if (type == KeyConstants.TYPE_KEY_BOARD) {
            deviceProfile = new KeyBoardProfile();
        }
        keyMapping.setImage(deviceProfile.getKeyImage((int) keyMapping.getCode()));
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Sorts ascending by id by subtracting one id from the other.
     */
    public static void sort(List<KeyMappingProfile> keyMappingProfiles) {
        Collections.sort(keyMappingProfiles, new Comparator<KeyMappingProfile>() {
            @Override
            public int compare(KeyMappingProfile keyMappingProfile1, KeyMappingProfile keyMappingProfile2) {
                return keyMappingProfile1.getId() - keyMappingProfile2.getId();
            }
        });
    }

    /**
     * WebViewActivity receives the string under the extra key "value".
     */
    public static void startWebViewActivity(Context context, String value) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("value", value);
        context.startActivity(intent);
    }

    /**
     * A non-zero code from the setter is returned after a failure toast; on 0 the floating window
     * is hidden and the screen turned to the profile's orientation.
     */
    public static int showSettingView(Context context, Activity activity, KeyMappingProfile keyMappingProfile) {
        KeyBoardSetter keyBoardSetter = ApplicationContext.getInstance().getKeyBoardSetter();
        int ret = keyBoardSetter.showSettingView(true, keyMappingProfile.getId());
        if (ret != 0) {
            ToastUtil.showToast(context, context.getString(R.string.failed));
            return ret;
        }

        KeyBoardService keyBoardService = ApplicationContext.getInstance().getKeyBoardService();
        keyBoardService.hideFloatingWindow();

        screenRotation(context, activity, keyMappingProfile);
        return 0;
    }

    /**
     * isLandscape gives 1 or 0 and is compared with the stored orientation, where 1 requests
     * landscape and anything else portrait; when they already match, even fullScreen is skipped.
     */
    public static void screenRotation(Context context, Activity activity, KeyMappingProfile keyMappingProfile) {
        if (isLandscape(context) == keyMappingProfile.getOrientation()) {
            return;
        }
        fullScreen(activity);
        if (keyMappingProfile.getOrientation() == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Macro editing always switches to landscape; failure returns -1 without any toast.
     */
    public static int showSettingView(Activity activity, MacroProfile macroProfile) {

        KeyBoardSetter keyBoardSetter = ApplicationContext.getInstance().getKeyBoardSetter();
        int ret = keyBoardSetter.showMacroSettingView(macroProfile.getRowId());
        if (ret != 0) {
            return -1;
        }
        fullScreen(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return 0;
    }

    /**
     * Works on the activity currently tracked by ActivityManager.
     */
    public static void fullScreen() {
        Activity activity = ActivityManager.getInstance().getActivity();
        fullScreen(activity);
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hides status and navigation bars and lays content out underneath them.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // setSystemUiVisibility replaces rather than adds flags, so on large screens the layout
        // flags are dropped and sticky immersive mode keeps the bars hidden after a swipe.
        if (isPad(activity)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Clears the full-screen window flag and makes the system bars visible again.
     */
    public static void notFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Requests portrait first, then 10 ms later on the main looper restores the bars twice on the
     * tracked activity.
     */
    public static void notFullScreen() {
        Activity activity = ActivityManager.getInstance().getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    notFullScreen(activity);
                }
            }
        }, 10);
    }

    /**
     * Starts from the framework bool config_showNavigationBar; the system property
     * qemu.hw.mainkeys, read through SystemProperties by reflection, overrides it with "1" meaning
     * no bar and "0" meaning a bar.
     */
    public static boolean checkDeviceHasNavigationBar() {
        Resources resources = GamePlatformApplication.getContext().getResources();
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (resourceId > 0) {
            hasNavigationBar = resources.getBoolean(resourceId);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // If reflection fails, the resource value stands.
            return hasNavigationBar;
        }
        return hasNavigationBar;
    }

    /**
     * The authority string must match a FileProvider declared in the manifest, or getUriForFile
     * throws IllegalArgumentException.
     */
    public static void installApplication(Context context, Activity activity, String fileName) {
        //创建URI
        String fileBaseName = "com.talneno.gameplatform.provider";
        File file = new File(fileName);
        Uri uri = FileProvider.getUriForFile(context, fileBaseName, file);
        //打开意图数据执行文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On API 24 and later, setFlags replaces any earlier flags with NEW_TASK and addFlags then
        // grants the installer read access to the content URI.
        if (Build.VERSION.SDK_INT >= 24) {
            //对intent设置权限
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public static void hideSoftKeyboard(Context context, View... views) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, View... views) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName(Activity activity) {
        String versionName;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * The camera app writes the full image to fileUri, and the result comes back through
     * onActivityResult with requestCode.
     */
    public static void takePhoto(Activity activity, Uri fileUri, int requestCode) {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens a picker over external-storage images, returning through onActivityResult with
     * requestCode.
     */
    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the DATA column of the first row; returns null when no cursor comes back or the column
     * is absent, and closes the cursor on every path once it exists.
     */
    public static String getFilePath(Activity activity, Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String FILE_STRING = MediaStore.Images.ImageColumns.DATA;
        int index = cursor.getColumnIndex(FILE_STRING);
        if (index < 0) {
            cursor.close();
            return null;
        }
        String path = cursor.getString(index);
        cursor.close();
        return path;
    }

    /**
     * Shorter labels get larger text: 1 character 20dp, 2 to 3 16dp, 4 to 5 12dp, 6 or more 8dp,
     * then scaled by density; "Ctrl" at density 2.0 gives 24.
     */
    public static int getKeySize(Context context, String keyName) {
        float dpi = context.getResources().getDisplayMetrics().density;
        int length = keyName.length();
        float size = 20;
        if (length >= 6) {
            size = 8;
        } else if (length >= 4) {
            size = 12;
        } else if (length >= 2) {
            size = 16;
        }
        return (int) (dpi * size);
    }

    /**
     * True only when there is an active network that reports itself available.
     */
    public static boolean isNetConnected(Context context) {
        boolean ret = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Going through Double.toString avoids the long binary expansion new BigDecimal(double) would
     * give; four decimals, HALF_UP: divide(1, 3) is 0.3333 and divide(2, 3) is 0.6667, and v2 of 0
     * throws ArithmeticException.
     */
    public static double divide(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, 4, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Names listed in KeyConstants.keyBoardList are keyboards; every other name counts as a
     * gamepad.
     */
    public static int getDeviceType(String deviceName) {
        if (KeyConstants.keyBoardList.contains(deviceName)) {
            return KeyConstants.TYPE_KEY_BOARD;
        }
        return KeyConstants.TYPE_GAME_PAD;
    }

    public static boolean isKeyBoardAvailable() {
        KeyBoardService keyBoardService = ApplicationContext.getInstance().getKeyBoardService();
        return keyBoardService != null && keyBoardService.isKeyBoardAvailable();
    }

    /**
     * Requires exact equality with the connected device's type.
     */
    public static boolean isSameType(int type) {
        Device device = ApplicationContext.getInstance().getDevice();
        if (device.getType() == type) {
            return true;
        }
        return false;
    }

    /**
     * Only keyboard versus non-keyboard must match: a gamepad device with a new-gamepad profile
     * returns true, a keyboard device with a gamepad profile returns false.
     */
    public static boolean isSameKeyType(int type) {
        boolean flag = true;
        Device device = ApplicationContext.getInstance().getDevice();
        if (type == KeyConstants.TYPE_KEY_BOARD || device.getType() == KeyConstants.TYPE_KEY_BOARD) {
            if (device.getType() != type) {
                return false;
            }
        } else {
            return true;
        }
        return flag;
    }

    /**
     * The version is parsed as hex: "030000" is 196608 and passes, "020000" is 131072 and fails; a
     * non-hex string throws NumberFormatException.
     */
    public static boolean isMacroProtocol(String deviceProtocol) {
        int protocol = Integer.parseInt(deviceProtocol, 16);
        return protocol >= 196608;
    }

    /**
     * True only when both project and device protocol are non-blank.
     */
    public static boolean isContains(KeyMappingProfile keyMappingProfile) {
        return !isEmptyString(keyMappingProfile.getProject()) && !isEmptyString(keyMappingProfile.getDeviceProtocol());
    }

    /**
     * Same check as the no-argument version, plus a not-connected toast on failure.
     */
    public static boolean isKeyBoardAvailable(Context context) {
        if (!Utils.isKeyBoardAvailable()) {
            ToastUtil.showToast(context, context.getString(R.string.error_bluetooth_device_not_connected));
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure shows its toast: connection first, type match
     * second.
     */
    public static boolean isOpenProfile(Context context, KeyMappingProfile keyMappingProfile) {
        if (!isKeyBoardAvailable(context)) {
            return false;
        }

        boolean isSameKeyType = Utils.isSameKeyType(keyMappingProfile.getType());
        if (!isSameKeyType) {
            ToastUtil.showToast(context, context.getString(R.string.error_bluetooth_device_does_not_match));
            return false;
        }

        return true;
    }


    /**
     * Three checks in order, each with its own toast: keyboard connected, protocol at the macro
     * threshold, device type matching the macro profile.
     */
    public static boolean isUsedProfile(Context context, MacroProfile macroProfile) {
        if (!isKeyBoardAvailable(context)) {
            return false;
        }

        Device device = ApplicationContext.getInstance().getDevice();
        boolean macroProtocol = isMacroProtocol(device.getProtocolVersion());
        if (!macroProtocol) {
            ToastUtil.showToast(context, context.getString(R.string.device_protocol_version_low));
            return false;
        }

        boolean isSameKeyType = isSameKeyType(macroProfile.getDeviceType());
        if (!isSameKeyType) {
            ToastUtil.showToast(context, context.getString(R.string.error_bluetooth_device_does_not_match));
            return false;
        }
        return true;
    }

    /**
     * Values above 32767 are read as negative through getComplementingPlusOne; others pass through
     * unchanged.
     */
    public static int mouseTrajectory(int value) {
        return value > Short.MAX_VALUE ? getComplementingPlusOne(value) : value;
    }

    /**
     * Negates in two's complement over the value's own bit length: 65535 ("1111111111111111")
     * inverts to 0 and returns -1, 32768 inverts to 32767 and returns -32768.
     */
    public static int getComplementingPlusOne(int value) {
        int ret = 0;
        StringBuilder sb = new StringBuilder();
        String bit = Long.toBinaryString(value);
        if (!isEmptyString(bit)) {
            // split("") yields single characters; any empty piece matches neither branch and is
            // ignored.
            String[] binaryArray = bit.split("");
            for (String str : binaryArray) {
                if ("0".equals(str)) {
                    sb.append("1");
                } else if ("1".equals(str)) {
                    sb.append("0");
                }
            }
            String oneValue = sb.toString();
            if (!isEmptyString(oneValue)) {
                // An all-ones input inverts to all zeros, which parses to 0.
                ret = Integer.valueOf(oneValue, 2);
            }
        }
        ret += 1;
        return -ret;
    }

    /**
     * Big-endian: {0x01, 0x02} gives 258, and masking each byte makes 0xFF add 255 instead of -1.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        int len = b.length;
        for (int i = 0; i < len; i++) {
            int shift = (b.length - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Result is truncated: 10dp at density 2.75 gives 27.
     */
    public static int dp2px(Context context, int dpValue) {
        float dpi = context.getResources().getDisplayMetrics().density;
        return (int) (dpi * dpValue);
    }

    /**
     * Result is truncated: 100px at density 2.75 gives 36.
     */
    public static int px2dp(Context context, int pxValue) {
        float dpi = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / dpi);
    }

    /**
     * A NameNotFoundException leaves packageInfo null, which reports not installed.
     */
    public static boolean checkPackInfo(Activity activity, String packName) {
        boolean install = true;
        PackageInfo packageInfo = null;
        try {
            PackageManager manager = activity.getPackageManager();
            packageInfo = manager.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        if (null == packageInfo) {
            install = false;
        }
        return install;
    }

    /**
     * New-gamepad is stored as plain gamepad; every other type is stored unchanged.
     */
    public static void setType(KeyMappingProfile keyMappingProfile, int type) {
        if (type == KeyConstants.TYPE_NEW_GAME_PAD) {
            type = KeyConstants.TYPE_GAME_PAD;
        }
        keyMappingProfile.setType(type);
    }

    /**
     * Pushes a profile to the connected keyboard: rotate, enter setting mode, record it as
     * current, stamp it with device and screen data, upload and display, then return the keyboard
     * to normal mode.
     */
    public static void issuedInstruction(Activity activity, Context context, KeyMappingProfile keyMappingProfile) {
        // Rotation happens first and stays in place even if a later step fails.
        screenRotation(context, activity, keyMappingProfile);

        KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
        if (keyBoard == null) {
            ToastUtil.showToast(context, context.getString(R.string.open_failed));
            Log.e("issuedInstruction", "keyBoard is null");
            return;
        }
        // The keyboard must be in setting mode before the profile is uploaded; a non-zero result
        // aborts before any state changes.
        int ret = keyBoard.setKeyBoardToSettingMode();
        if (ret != 0) {
            ToastUtil.showToast(context, context.getString(R.string.open_failed));
            Log.e("issuedInstruction", "setKeyBoardToSettingMode ret=" + ret);
            return;
        }
        // The current profile and its macros are recorded before the upload.
        ApplicationContext.getInstance().getKeyMappingProfileManager().setCurrentProfile(keyMappingProfile.getId());
        ApplicationContext.getInstance().setMacros(keyMappingProfile.getMacros());

        int width = Utils.getScreenWidth();
        int height = Utils.getScreenHeight();
        Device device = ApplicationContext.getInstance().getDevice();

        // Stamping the current screen size means a later compatibleProfile call on this screen
        // sees ratio 1 and changes nothing.
        keyMappingProfile.setProject(device.getProjectCoding());
        keyMappingProfile.setDeviceProtocol(device.getProtocolVersion());
        keyMappingProfile.setPhoneName(Utils.getDeviceBrand());
        keyMappingProfile.setWidth(width);
        keyMappingProfile.setHeight(height);
        Utils.setType(keyMappingProfile, device.getType());

        KeyBoardSetter keyBoardSetter = ApplicationContext.getInstance().getKeyBoardSetter();
        keyBoardSetter.updateProfile(keyMappingProfile.getOrientation(), width, height, keyMappingProfile, 0, false);
        keyBoardSetter.displayProfileView(keyMappingProfile);

        // Blocks the calling thread for 600 ms before normal mode is set.
        sleep(600);
        ApplicationContext.getInstance().getKeyBoardService().setKeyBoardToNormalMode();
        ApplicationContext.getInstance().setOpenProfile(true);
    }

    /**
     * Passes only when the package name is non-blank, the package is installed and it has a launch
     * intent; each failure shows its own toast.
     */
    public static boolean isOpenGame(Activity activity, Context context, String packageName) {
        if (Utils.isEmptyString(packageName)) {
            ToastUtil.showToast(context, context.getString(R.string.open_failed));
            return false;
        }

        boolean packInfo = Utils.checkPackInfo(activity, packageName);
        if (!packInfo) {
            ToastUtil.showToast(context, context.getString(R.string.error_please_install_game));
            return false;
        }

        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            ToastUtil.showToast(context, context.getString(R.string.open_failed));
            return false;
        }
        return true;
    }

    /**
     * Returns -1 if isOpenGame fails; the launch intent is looked up again and started in a new
     * task.
     */
    public static int openGame(Activity activity, Context context, String packageName) {
        if (!isOpenGame(activity, context, packageName)) {
            return -1;
        }

        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launchIntent);
        return 0;
    }

    /**
     * Reloads the profile by id from the manager, so the stored version is used instead of the
     * caller's object; any failing step stops before upload and statistics.
     */
    public static void openGameIssuedInstruction(Activity activity, Context context, KeyMappingProfile keyMappingProfile, String packageName) {
        keyMappingProfile = ApplicationContext.getInstance().getKeyMappingProfileManager().getKeyMappingProfile(keyMappingProfile.getId());
        if (!isOpenProfile(context, keyMappingProfile)) {
            return;
        }

        if (!isOpenGame(activity, context, packageName)) {
            return;
        }

        // openGame repeats the isOpenGame checks before launching.
        if (openGame(activity, context, packageName) != 0) {
            return;
        }

        issuedInstruction(activity, context, keyMappingProfile);

        ApplicationContext.getInstance().getStatisticsManager().openGame(keyMappingProfile);
    }

    /**
     * The caught InterruptedException clears the thread's interrupt status, and the method simply
     * returns early.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void share(Context context, String urlTitle, String urlText, String shareText, String imgUrl) {
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing can handle the URL.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 判断是否在主进程。
     */
    public static boolean inMainProcess(Context context) {
        // The application's processName defaults to the package name, so a secondary process such
        // as "pkg:remote" compares unequal.
        String packageName = context.getApplicationInfo().processName;
        String processName = getProcessName();
        return TextUtils.equals(packageName, processName);
    }

    /**
     * 通过读取/proc/{process id}/cmdline中的内容获取进程名
     */
    private static String getProcessName() {
        // cmdline holds the process name followed by NUL characters; trim() removes them because
        // it strips every character at or below a space. An IOException returns null.
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine().trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the DFU service if it is running.
     */
    public static void stopDfu(Context context) {
        Intent intent = new Intent(context, DfuService.class);
        context.stopService(intent);
    }

    /**
     * Builds one line each for project, protocol and firmware; the hardware line is added only
     * when that version is non-blank.
     */
    public static void showDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        Device device = ApplicationContext.getInstance().getDevice();
        sb.append("project：").append(device.getProjectCoding()).append("\n");
        sb.append("protocol：").append(device.getProtocolVersion()).append("\n");
        sb.append("firmware：").append(device.getFirmwareVersion());
        if (!isEmptyString(device.getHardwareVersion())) {
            sb.append("\n").append("hardware：").append(device.getHardwareVersion());
        }
        // Shows a cancelable dialog with only a confirm button, which has no click handler.
        new AlertDialog(context).builder()
                .setGone()
                .setMsg(sb.toString())
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.confirm), null).show();
    }

    /**
     * Does nothing without the service; a non-zero result from switching to test mode shows a
     * toast, otherwise the current device profile's test activity opens.
     */
    public static void testMode(Context context) {
        KeyBoardService keyBoardService = ApplicationContext.getInstance().getKeyBoardService();
        if (keyBoardService == null) {
            return;
        }

        int ret = keyBoardService.setKeyBoardToTestMode();
        if (ret != 0) {
            ToastUtil.showToast(context, context.getString(R.string.error_open_test_mode_failed));
            return;
        }

        Class activityClass = ApplicationContext.getInstance().getDeviceProfile().getTestKeyActivityClass();
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    /**
     * The success toast is shown right after the reset call returns, with no result check.
     */
    public static void resetKeyBoard(Context context) {
        KeyBoardService keyBoardService = ApplicationContext.getInstance().getKeyBoardService();
        if (keyBoardService == null) {
            return;
        }

        keyBoardService.resetKeyBoard();
        ToastUtil.showToast(context, context.getString(R.string.successful_reset));
    }

    /**
     * Blank text returns defaultValue; other text must be a plain integer or Integer.valueOf
     * throws NumberFormatException.
     */
    public static Integer strToInt(String value, Integer defaultValue) {
        if (isEmptyString(value)) {
            return defaultValue;
        }
        return Integer.valueOf(value);
    }

    /**
     * Returns null for a type that has no entry in KeyConstants.typeNameMap.
     */
    public static String getTypeName(Context context, int type) {
        Integer typeName = KeyConstants.typeNameMap.get(type);
        if (typeName == null) {
            return null;
        }
        return context.getString(typeName);
    }

    /**
     * Joins each key's name with "/", so two keys named A and B give "A/B"; that slash is what
     * checkMacroTerminationKey treats as a composite key. An empty key list returns null.
     */
    public static KeyMapping getKeyMapping(KeyEvent keyEvent) {
        KeyMapping keyMapping = null;
        long keyCode = keyEvent.getKeyCode();
        List<Integer> codeList = keyEvent.getKeys();

        String name = "";
        for (Integer code : codeList) {
            name += ApplicationContext.getInstance().getDeviceProfile().getKeyName(code) + "/";
        }

        if (isEmptyString(name)) {
            return keyMapping;
        }

        // Drops the trailing "/" added after the last name.
        name = name.substring(0, name.length() - 1);
        keyMapping = ApplicationContext.getInstance().getDeviceProfile().newKeyMapping(keyCode);
        keyMapping.setName(name);

        return keyMapping;
    }

    /**
     * Concatenates decimal digits: orientation 1 and direction 3 give 13; getTouchType reads the
     * last digit back, so direction must be 0 to 9 to survive.
     */
    public static int getMacroAttribute(int orientation, int trajectoryDirection) {
        return Integer.parseInt(orientation + "" + trajectoryDirection);
    }

    /**
     * Returns the last decimal digit: 13 gives 3, 7 gives 7.
     */
    public static int getTouchType(int attribute) {
        String str = String.valueOf(attribute);
        return Integer.parseInt(str.substring(str.length() - 1));
    }

    /**
     * Formats with the default locale, so the decimal separator follows it; 2.5 gives "2.50".
     */
    public static String reserveTwoDecimal(double num) {
        return String.format("%.2f", num);
    }

    public static String reserveThreeDecimal(double num) {
        return String.format("%.3f", num);
    }

    /**
     * Rejects the edited key as its own terminator and any composite key (a name containing "/"),
     * each with its own toast; true means the terminator is allowed.
     */
    public static boolean checkMacroTerminationKey(final Context context, final KeyMapping currentKeyMapping, final KeyMapping keyMapping) {
        boolean ret = true;
        final ToastView toastView = new ToastView(context);
        if (currentKeyMapping.getCode() == keyMapping.getCode()) {
            ret = false;
            toastView.show(context.getString(R.string.error_current_key_cannot_used_as_macro_termination_key));
        } else if (currentKeyMapping.getName().contains("/")) {
            ret = false;
            toastView.show(context.getString(R.string.error_composite_key_cannot_used_as_macro_termination_key));
        }
        return ret;
    }

    /**
     * Deep copy through a JSON round trip; only properties fastjson serializes survive in the
     * copy.
     */
    public static <T> T parseObject(T t, Class<T> clazz) {
        String json = JSON.toJSONString(t);
        return parseJsonToObj(json, clazz);
    }

    public static <T> T parseJsonToObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseJsonToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * With circular-reference detection off, repeated objects are written in full instead of as
     * "$ref" entries, so the object graph must not contain cycles.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * Looks up the macro defined for the key's code, then applies the check below.
     */
    public static boolean isAddMacroAction(Context context, KeyMapping currentKeyMapping) {
        MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(currentKeyMapping.getCode());
        return isAddMacroAction(context, macroDefinition);
    }

    /**
     * A missing macro or one with no buttons shows a toast and returns false.
     */
    public static boolean isAddMacroAction(Context context, MacroDefinition macroDefinition) {
        boolean ret = true;
        if (macroDefinition == null || macroDefinition.getButtons().size() == 0) {
            ret = false;
            final ToastView toastView = new ToastView(context);
            toastView.show(context.getString(R.string.error_add_least_one_macro_action));
        }
        return ret;
    }

    /**
     * Passes the macro's end-key data to the setter; does nothing when the key has no macro.
     */
    public static void removeRepeatReport(KeyMapping currentKeyMapping) {
        MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(currentKeyMapping.getCode());
        if (macroDefinition == null) {
            return;
        }
        KeyBoardSetter keyBoardSetter = ApplicationContext.getInstance().getKeyBoardSetter();
        keyBoardSetter.removeRepeatReport(macroDefinition.getEndKeyData());
    }

    /**
     * True only for a logged-in user whose type equals 6.
     */
    public static boolean isOperation() {
        User loginUser = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        return loginUser != null && loginUser.getType() == 6;
    }

    /**
     * Adds unsigned byte values; a sum above 255 is replaced by its two's complement before the
     * low byte is kept: {0x10, 0x20} gives 0x30, {0x80, 0x90} sums to 272 and gives 0xF0.
     */
    public static byte checkSum(byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            sum += (bytes[i] & 0x000000FF);
        }
        if (sum > 255) {    //求补码并加1
            sum = ~sum + 1;
        }
        return (byte) (sum & 0x000000FF);
    }

    /**
     * Sizes the buffer from available() and reads the file in one call; returns null on any error,
     * and try-with-resources closes the stream.
     */
    public static byte[] getFileData(String fileName) {
        try (FileInputStream fin = new FileInputStream(fileName)) {
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Logs the Base64 form of the SHA-1 digest of each signing certificate; "SHA" is the Java name
     * for SHA-1.
     */
    public static void keyHash(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.talneno.keyboardsetter", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021, zero initial value, most significant bit first and no
     * final XOR; an empty array returns 0.
     */
    public static int crc(byte data[]) {
        int crc = 0x0000;
        int polynomial = 0x1021; // 多项式 x^16+x^12+x^5+1 所对应的二进制 0b0001 0000 0010 0001
        int length = data.length;
        for (int index = 0; index < length; index++) {
            byte b = data[index];
            // 高位 -> 低位
            for (int i = 0; i < 8; i++) {
                // 下面这行代码的目的是取 crc 的第 15 位
                boolean bit = ((crc >> 15 & 1) == 1);
                // 下面这行代码的目的是取 b 的第 7 - i 位
                boolean c15 = ((b >> (7 - i) & 1) == 1);
                // Bits shifted above bit 15 pile up in the int but are never read back, so the
                // single mask at the end is enough.
                crc <<= 1;
                // The polynomial is applied when the outgoing CRC bit differs from the incoming
                // data bit.
                if (bit ^ c15) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * Integer division runs first, then the result snaps to START_PERCENT, START_PERCENT + PERCENT
     * or 100; with START 10 and PERCENT 5, 12% gives 10, 25% gives 15, 100% gives 100. allLines of
     * 0 throws ArithmeticException.
     */
    public static int getPercent(int sendLines, int allLines, int START_PERCENT, int PERCENT) {
        float percent = sendLines * 100 / allLines;
        percent = percent - PERCENT >= START_PERCENT ? (int) (percent != 100 ? START_PERCENT + PERCENT : percent) : START_PERCENT;
        return (int) percent;
    }

    /**
     * Sets a bold typeface and also fake bold, so fonts without a real bold face still render
     * thick.
     */
    public static void setBoldText(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.getPaint().setFakeBoldText(true);
    }


    /**
     * Returns {0, 0} when resources is null; otherwise the decoded bitmap's intrinsic size in
     * pixels for the resources' density.
     */
    public static int[] computeWH(Resources resources, int resourcesId) {
        int[] wh = new int[2];
        wh[0] = 0;
        wh[1] = 0;

        if (resources == null) {
            return wh;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourcesId);
        BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
        wh[0] = bd.getIntrinsicWidth();
        wh[1] = bd.getIntrinsicHeight();

        return wh;
    }

    /**
     * Copies the mode through the same JSON round trip as parseObject.
     */
    public static MacroMode newMode(MacroMode mode) {
        return parseObject(mode, MacroMode.class);
    }

    /**
     * Reads a fixed local file and prints the text between the first '>' and the first "</" on
     * each line containing "string".
     */
    public static void getString() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("E:\\strings.xml")))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.contains("string")) {
                    continue;
                }
                line = line.substring(line.indexOf(">") + 1, line.indexOf("</"));
                System.out.println(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole db_update_data.bin asset in one call; returns null on any error.
     */
    public static byte[] readBin(Context context) {
        try (InputStream inputStream = context.getAssets().open("db_update_data.bin")) {//文件名
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the mapping from a new-gamepad profile whatever device is connected.
     */
    public static KeyMapping getKeyMapping(int keyCode) {
        NewGamePadProfile gamePadProfile = new NewGamePadProfile();
        return gamePadProfile.newKeyMapping(keyCode);
    }

    /**
     * Keeps each platform the device reports that has a non-blank name in the page map, keyed by
     * platform.
     */
    public static Map<Integer, String> getPlatform() {
        Device device = ApplicationContext.getInstance().getDevice();
        Map<Integer, String> platformPageMap = ApplicationContext.getInstance().getPlatformPageMap();
        Map<Integer, String> platformNameMap = new HashMap<>();
        for (int platform : device.getPlatforms()) {
            String name = platformPageMap.get(platform);
            if (isEmptyString(name)) {
                continue;
            }
            platformNameMap.put(platform, name);
        }
        return platformNameMap;
    }

    /**
     * Keeps a platform's page only when the platform has a name and the page is within the
     * device's page count.
     */
    public static Map<Integer, Integer> getPlatformPage(Map<Integer, String> platformNameMap, Map<Integer, Integer> pagePlatformMap) {
        Device device = ApplicationContext.getInstance().getDevice();
        Map<Integer, Integer> supportPagePlatformMap = new HashMap<>();
        for (Map.Entry<Integer, Integer> entrySet : pagePlatformMap.entrySet()) {
            int platform = entrySet.getKey();
            int page = entrySet.getValue();
            if (platformNameMap.containsKey(platform) && page <= device.getPage()) {
                supportPagePlatformMap.put(platform, page);
            }
        }
        return supportPagePlatformMap;
    }

    /**
     * Builds 52 values whose step depends on the previous value: 0 to 100 by 10, 120 to 300 by 20,
     * then 330 and 360, 400 to 600 by 40, 650 to 1000 by 50, 1100 to 2500 by 100.
     */
    public static List<Integer> getDuration() {
        List<Integer> durationList = new ArrayList<>();
        int duration = 0;
        for (int i = 0; i < 52; i++) {
            // The first eleven values are i * 10; at i = 10 the value reaches 100, which moves the
            // next step to the 20 branch.
            if (duration < 100) {
                duration = i * 10;
            } else if (duration < 300) {
                duration += 20;
            } else if (duration < 360) {
                duration += 30;
            } else if (duration < 600) {
                duration += 40;
            } else if (duration < 1000) {
                duration += 50;
            } else if (duration < 2500) {
                duration += 100;
            }
            durationList.add(duration);
        }
        return durationList;
    }

    /**
     * Returns the value nearest to number, and because of <= a tie goes to the later element: {10,
     * 20, 30} with 25 gives 30. An empty array throws.
     */
    public static Integer getSimilarNumber(Integer[] args, Integer number) {
        int a = Math.abs(number - args[0]);
        int ret = args[0];
        for (int arg : args) {
            int b = Math.abs(number - arg);
            if (b <= a) {
                a = b;
                ret = arg;
            }
        }
        return ret;
    }

    /**
     * A color of 0 means no tint and uses the drawable as is; any other color tints the bitmap.
     */
    public static void setImageResource(Context context, PressImageView imageView, int resId, int color) {
        if (color == 0) {
            imageView.setNormal(ContextCompat.getDrawable(context, resId));
        } else {
            imageView.setNormal(getImageBitmap(context, resId, color));
        }
    }

    public static Bitmap getImageBitmap(Context context, int resId, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return makeTintBitmap(bitmap, color);
    }

    /**
     * SRC_IN paints the color only where the source has alpha, keeping the shape's transparency; a
     * new bitmap is returned.
     */
    public static Bitmap makeTintBitmap(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    public static void setImageBitmap(Context context, ImageView imageView, int resId, int color) {
        Bitmap resultBitmap = makeTintBitmap(BitmapFactory.decodeResource(context.getResources(), resId), color);
        imageView.setImageBitmap(resultBitmap);
    }

    /**
     * Replaces underscores with hyphens, so en_US becomes en-US.
     */
    public static String getLanguage() {
        return LanguageUtil.getAPPLanguage().replace("_", "-");
    }

    public static Context attachBaseContext() {
        return attachBaseContext(GamePlatformApplication.getContext());
    }

    /**
     * Wraps the context with the language currently chosen in LanguageUtil.
     */
    public static Context attachBaseContext(Context context) {
        return LanguageUtil.attachBaseContext(context, LanguageUtil.getLanguage());
    }

    /**
     * Returns 0 when no navigator is registered.
     */
    public static int getCurrentFragment() {
        FixFragmentNavigator navigator = ApplicationContext.getInstance().getNavigator();
        if (navigator == null) {
            return 0;
        }
        return navigator.getCurrentFragment();
    }

    /**
     * Measures with the view's own paint, so size and typeface match what the view draws; the
     * result is truncated.
     */
    public static int getTextWidth(TextView textView, String text) {
        return (int) textView.getPaint().measureText(text);
    }

    /**
     * Returns the first attached USB device or null; values come from a HashMap, so with several
     * devices the choice follows that map's iteration order.
     */
    public static UsbDevice getUsbConnected() {
        Context context = GamePlatformApplication.getContext();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            return null;
        }
        List<UsbDevice> list = new ArrayList<>(deviceList.values());
        return list.get(0);
    }

    /**
     * On API 31 and later both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are required, on older
     * releases both location permissions; true only when every one of the pair is granted.
     */
    public static boolean checkBluetoothPermission(Context context) {
        boolean flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? ((context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                || (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED))
                : ((context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED));
        return !flag;
    }

    //获得当前应用的版本号code
    public static double getVersionCode(Context context) {
        // The int version code is widened to double; -1 means the package lookup failed.
        int versionCode;
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageinfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
        return versionCode;
    }

    /**
     * Parses an embedded sample profile JSON into a KeyMappingProfile and prints it.
     */
    public static void main(String[] args) {
        String content = "{\"gameId\":165,\"deviceProtocol\":\"020000\",\"orientation\":1,\"buttons\":[{\"code\":2048,\"pointList\":[{\"x\":344,\"y\":407}],\"name\":\"Start\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":1024,\"pointList\":[{\"x\":336,\"y\":546}],\"name\":\"Select\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":4096,\"pointList\":[{\"x\":1650,\"y\":939}],\"name\":\"L1\",\"range\":150,\"attribute\":4,\"sensitivity\":3},{\"code\":8192,\"pointList\":[{\"x\":1776,\"y\":752}],\"name\":\"L2\",\"range\":150,\"attribute\":4,\"sensitivity\":3},{\"code\":33024,\"pointList\":[{\"x\":197,\"y\":471}],\"name\":\"Up/R1\",\"range\":150,\"attribute\":8,\"sensitivity\":3},{\"code\":16384,\"pointList\":[{\"x\":2237,\"y\":130}],\"name\":\"L3\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":512,\"pointList\":[{\"x\":1580,\"y\":825}],\"name\":\"Down\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":256,\"pointList\":[{\"x\":1881,\"y\":524}],\"name\":\"Up\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":64,\"pointList\":[{\"x\":1674,\"y\":638}],\"name\":\"Left\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":128,\"pointList\":[{\"x\":1997,\"y\":411}],\"name\":\"Right\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":1,\"pointList\":[{\"x\":2007,\"y\":927}],\"name\":\"A\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":32769,\"pointList\":[{\"x\":1374,\"y\":965}],\"name\":\"A/R1\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":65536,\"pointList\":[{\"x\":1999,\"y\":640}],\"name\":\"R2\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":2,\"pointList\":[{\"x\":2089,\"y\":756}],\"name\":\"B\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":32770,\"pointList\":[{\"x\":1202,\"y\":973}],\"name\":\"B/R1\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":131072,\"pointList\":[{\"x\":2236,\"y\":237}],\"name\":\"R3\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":4,\"pointList\":[{\"x\":1850,\"y\":963}],\"name\":\"X\",\"range\":150,\"attribute\":1,\"sensitivity\":3},{\"code\":32776,\"pointList\":[{\"x\":1501,\"y\":984}],\"name\":\"Y/R1\",\"range\":150,\"attribute\":2,\"sensitivity\":3},{\"code\":8,\"pointList\":[{\"x\":297,\"y\":168}],\"name\":\"Y\",\"range\":150,\"attribute\":4,\"sensitivity\":3},{\"code\":262144,\"pointList\":[{\"x\":459,\"y\":849}],\"name\":\"J1\",\"range\":150,\"attribute\":2,\"sensitivity\":3},{\"code\":16,\"pointList\":[{\"x\":2132,\"y\":51},{\"x\":2040,\"y\":148}],\"name\":\"L\",\"range\":0,\"attribute\":64,\"sensitivity\":0}],\"project\":\"950301\",\"type\":1,\"name\":\"王者荣耀按键配置\",\"width\":2400.0,\"id\":7,\"keyMappings\":[],\"phoneName\":\"Redmi\",\"height\":1080.0,\"timestamp\":1601021029903}";
        KeyMappingProfile configuration1 = parseJsonToObj(content, KeyMappingProfile.class);

        System.out.println(configuration1);
    }

    /**
     * Keyboard types show the keyboard image; every other type shows the gamepad image.
     */
    public static int getDeviceImage(int type) {
        int imageId = R.mipmap.gamepad;
        if (type == KeyConstants.TYPE_KEY_BOARD) {
            imageId = R.mipmap.keyboard;
        }
        return imageId;
    }

    /**
     * Only attribute 32 changes: joystick-1 codes (gamepad or WASD) become 2, joystick-2 codes
     * (gamepad or mouse) become 4, and other codes keep 32.
     */
    public static int getJoyStickAttribute(int attribute, long code) {
        if (attribute != 32) {
            return attribute;
        }

        if (code == GamePadProfile.KEY_Joystick1
                || code == KeyBoardProfile.KEY_BOARD_WASD_JOYSTICK1) {
            return 2;
        } else if (code == GamePadProfile.KEY_Joystick2
                || code == KeyBoardProfile.KEY_BOARD_MOUSE_JOYSTICK2) {
            return 4;
        }
        return attribute;
    }

    /**
     * True for codes 21 through 28 inclusive.
     */
    public static boolean isCrossScreen(int code) {
        return code == 21 ||
                code == 22 ||
                code == 23 ||
                code == 24 ||
                code == 25 ||
                code == 26 ||
                code == 27 ||
                code == 28;
    }
}
