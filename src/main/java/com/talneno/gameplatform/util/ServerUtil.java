/*
 * Fetches remote configuration and copies it into ApplicationContext. For each key the app knows,
 * a non-empty value from the ANDROID_CONFIGS object is stored, and only then is configuration
 * marked as initialized. The request is tied to the activity's lifecycle.
 */
package com.talneno.gameplatform.util;

import android.util.Log;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;

public class ServerUtil {

    public static void initConfiguration(ComponentActivity activity) {
        RetrofitClient.getInstance().getApi().initConfigs()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(activity.getLifecycle()))
                .subscribe(dataBean -> {
                            // A non-zero code is a server-side error. It is logged, and the
                            // initialized flag is never set.
                            if (dataBean.getCode() != 0) {
                                Log.e("initConfigs", "error msg=" + dataBean.getMsg());
                                return;
                            }

                            JSONObject data = dataBean.getData();
                            JSONObject configs = data.getJSONObject("ANDROID_CONFIGS");
                            // Only keys from getConfigKeys are read, so extra server keys are
                            // ignored. Empty or absent values leave the existing config for that
                            // key unchanged.
                            for (String key : ApplicationContext.getInstance().getConfigKeys()) {
                                String config = configs.getString(key);
                                if (Utils.isEmptyString(config)) {
                                    continue;
                                }
                                ApplicationContext.getInstance().setConfig(key, config);
                            }

                            // Reached only after a successful pass. A network failure only logs
                            // through the error handler below.
                            ApplicationContext.getInstance().setInitConfiguration(true);
                        },
                        throwable -> Log.e("initConfigs", "initConfigs failed", throwable));
    }
}
