/*
 * Constants the whole app reads: the server base URL, the JSON media type for request bodies, the
 * folder for downloaded updates and the permission groups asked for together. The four key sizes
 * are mutable statics that stay 0 until set, so any view sized from them before then gets a size
 * of 0.
 */
package com.talneno.gameplatform;

import android.Manifest;
import android.os.Environment;

import java.io.File;

import okhttp3.MediaType;

public class Constants {

    /**
     * Root of the server's API, "server.url" when that system property is set.
     */
    public static final String BASE_URL = System.getProperty("server.url", "https://api.example/");

    public static final MediaType CONTENT_TYPE = MediaType.parse("application/json;charset=utf-8");

    /**
     * Worked out once when the class loads, under the external storage root; the folder is not
     * created here.
     */
    public static final File UPDATE_DIR = new File(Environment.getExternalStorageDirectory(), "GamePlatform");

    public static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static final String[] BLUETOOTH_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    /**
     * Key view sizes in pixels, set by MainActivity from dp.
     */
    public static int NORMAL_SIZE;
    /**
     * Like NORMAL_SIZE, 0 until assigned.
     */
    public static int NORMAL_TOUCHED_SIZE;
    public static int SPECIAL_SIZE;
    public static int SPECIAL_TOUCHED_SIZE;
}
