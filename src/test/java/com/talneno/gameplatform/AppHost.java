package com.talneno.gameplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;

/**
 * What the system does for the app under Robolectric: the server stand-in on the port of
 * "server.url", and MainActivity started with KeyBoardService created, started and bound in the
 * order Android runs them.
 */
public class AppHost {

    private static boolean serverStarted;

    public static void startServer() {
        try {
            if (!serverStarted) {
                StubServer.start(URI.create(Constants.BASE_URL).getPort());
                serverStarted = true;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<MainActivity> startMain() {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<KeyBoardService> service = Robolectric.buildService(KeyBoardService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeyBoardService.class), service.get().onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        service.withIntent(started).create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
