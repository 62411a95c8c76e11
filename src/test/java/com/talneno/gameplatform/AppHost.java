package com.talneno.gameplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;

import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.APIService;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;

/**
 * What the system does for the app under Robolectric: the server stand-in on the port of
 * "server.url", and MainActivity started with KeyBoardService created, started and bound in the
 * order Android runs them, once its managers are in place.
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
        Object before = ApplicationContext.getInstance().getUserManager();
        // the new service connects afresh and learns the device again
        ApplicationContext.getInstance().setDevice(new Device());
        service.withIntent(started).create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        await(() -> ApplicationContext.getInstance().getUserManager() != before);
        // the first-run location dialog is posted 500 ms after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            // 20 ms on the looper's clock, 5 ms of real time for the app's own threads
            SystemClock.sleep(20);
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** Registers the phone on the server stand-in, logs in and stores the user as LoginActivity does. */
    public static User login(String phone) {
        return login(phone, 5);
    }

    /** As login(phone), registered as a user of this type (6: operator). */
    public static User login(String phone, int type) {
        APIService api = RetrofitClient.getInstance().getApi();
        api.code(phone).blockingFirst();
        User user = new User();
        user.setType(type);
        user.setPhone(phone);
        user.setPasswd("abc12345");
        user.setCode(StubServer.codeFor(phone));
        api.register(RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE)).blockingFirst();
        user = new User();
        user.setUsername(phone);
        user.setPasswd("abc12345");
        User login = api.login(RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE)).blockingFirst().getData();
        login.setUserId(login.getId());
        ApplicationContext.getInstance().getUserManager().addUser(login);
        return login;
    }
}
