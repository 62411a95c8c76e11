/*
 * A service whose onBind returns null, so clients cannot bind to it.
 */
package com.talneno.gameplatform.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DfuService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
