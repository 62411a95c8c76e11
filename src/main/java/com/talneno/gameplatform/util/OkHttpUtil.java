/*
 * Makes blocking HTTP calls and returns the response body as a string. Each verb builds a Request
 * with common headers, and POST, PUT and DELETE carry a JSON body. doHttpCmd enqueues the call on
 * a new OkHttpClient and waits on a monitor until the callback marks it done. The result is null
 * on failure or when there is no body. Because the caller blocks until the call ends, these
 * methods belong off the UI thread.
 */
package com.talneno.gameplatform.util;

import android.util.Log;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.manager.UserManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {

    private static final String ACCEPT_LANGUAGE = "Accept-Language";

    private static final String APP = "app";

    private static final String VERSION = "appVersion";

    private static final String CHANNEL = "channel";

    private static final String TOKEN = "token";

    /**
     * JSON with UTF-8, used for every request body.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json;charset=utf-8");

    public static String get(String url) {
        return get(url, null);
    }

    public static String post(String url) {
        // Sends an empty body with the JSON content type.
        return post(url, "");
    }

    /**
     * Query parameters are folded into the URL by Utils.getUrl before the request is built.
     */
    public static String get(String url, Map<String, Object> params) {
        return doHttpCmd(createGetRequest(url, params));
    }

    public static String post(String url, String json) {
        return doHttpCmd(createPostRequest(url, json));
    }

    public static String put(String url, String json) {
        return doHttpCmd(createPutRequest(url, json));
    }

    public static String delete(String url, String json) {
        return doHttpCmd(createDeleteRequest(url, json));
    }

    private static Request createGetRequest(String url, Map<String, Object> params) {
        url = Utils.getUrl(url, params);
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder);
        return builder.build();
    }

    private static Request createPostRequest(String url, String json) {
        RequestBody requestBody = RequestBody.create(CONTENT_TYPE, json);
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        addHeaders(builder);
        return builder.build();
    }

    private static Request createPutRequest(String url, String json) {
        RequestBody requestBody = RequestBody.create(CONTENT_TYPE, json);
        Request.Builder builder = new Request.Builder().url(url).put(requestBody);
        addHeaders(builder);
        return builder.build();
    }

    private static Request createDeleteRequest(String url, String json) {
        RequestBody requestBody = RequestBody.create(CONTENT_TYPE, json);
        Request.Builder builder = new Request.Builder().url(url).delete(requestBody);
        addHeaders(builder);
        return builder.build();
    }

    /**
     * Public so other request builders can add the same app, version, channel, language and token
     * headers.
     */
    public static void addHeaders(Request.Builder builder) {
        builder.addHeader(APP, "QMacro");
        builder.addHeader(VERSION, "2.7.7");
        builder.addHeader(CHANNEL, "Android");
        addLanguage(builder);
        addToken(builder);
    }

    private static void addLanguage(Request.Builder builder) {
        builder.addHeader(ACCEPT_LANGUAGE, Utils.getLanguage());
    }

    /**
     * If there is no user manager or no current user, the token header is left out and the request
     * goes without it.
     */
    private static void addToken(Request.Builder builder) {
        UserManager userManager = ApplicationContext.getInstance().getUserManager();
        if (userManager == null) {
            return;
        }

        User user = userManager.getCurrentUser();
        if (user == null) {
            return;
        }

        builder.addHeader(TOKEN, user.getToken());
    }

    private static String doHttpCmd(Request request) {
        // The local class holds the response and completion flag shared between the OkHttp
        // callback thread and the caller.
        class Result {
            String response;
            // set once the callback has run, so a notify before wait is not lost
            boolean done;
        }
        // response stays null on network failure, a thrown exception or a missing body.
        final Result result = new Result();
        final Object syncObj = new Object();
        try {
            // The async enqueue followed by the wait below makes the call synchronous for the
            // caller.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    synchronized (syncObj) {
                        result.done = true;
                        syncObj.notify();
                    }
                    // An IOException with no message is logged as "null". It runs after done is set,
                    // so the waiting caller is already released.
                    Log.e("doHttpCmd", String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.body() != null) {
                            // Written outside the lock, but it becomes visible to the caller
                            // because done is set afterwards under the same monitor. The finally
                            // block releases the caller even if reading the body throws.
                            result.response = response.body().string();
                        }
                    } finally {
                        synchronized (syncObj) {
                            result.done = true;
                            syncObj.notify();
                        }
                    }
                }
            });

            synchronized (syncObj) {
                // Looping on done covers spurious wakeups and a callback that finished before the
                // caller reached wait.
                while (!result.done) {
                    syncObj.wait();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.response;
    }


}
