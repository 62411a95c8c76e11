/*
 * Stores the running Application in a static during onCreate, so code without a Context can reach
 * it; both getters return null before onCreate has run.
 */
package com.talneno.gameplatform;

import android.app.Application;
import android.content.Context;

public class GamePlatformApplication extends Application {

    private static GamePlatformApplication sInstance;

    public static GamePlatformApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
