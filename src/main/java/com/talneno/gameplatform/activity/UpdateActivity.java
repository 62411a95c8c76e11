/*
 * Shows the installed version. On tap, it asks the server for the latest Android release and
 * starts a download-and-install dialog when that release is newer. The update button is made
 * unclickable for the check. It is made clickable again after a server error, when no newer
 * version exists, or after a network failure. When an upgrade is found, the button is passed to
 * UpgradeUtil instead. Versions are compared as doubles: Utils.getVersionCode against the
 * response's "version" field.
 */
package com.talneno.gameplatform.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.UpgradeUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 升级
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextVersion;
    private TextView mTextDescription;
    private TextView mTextUpdate;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getContentView() {
        return R.layout.activity_update;
    }

    @Override
    protected int getTitleBar() {
        return R.string.check_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextVersion = findViewById(R.id.tv_update_version);
        mTextDescription = findViewById(R.id.tv_update_description);
        mTextUpdate = findViewById(R.id.tv_update);
        mTextUpdate.setOnClickListener(this);

        mTextVersion.setText(Utils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                mTextUpdate.setClickable(false);
                checkAvailableAppUpdate();
                break;
        }
    }

    /**
     * 检查最新版本
     */
    private void checkAvailableAppUpdate() {
        double verCode = Utils.getVersionCode(this);
        // A negative version code ends the method before any request is built.
        if (verCode < 0) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // The request body is {"terminal":1,"version":current code}. Terminal 1 is the same value
        // RegisterActivity sends.
        map.put("terminal", 1);
        map.put("version", verCode);
        RequestBody body = RequestBody.create(JSON.toJSONString(map), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi()
                .lastVersion(body)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBean -> {
                    if (dataBean.getCode() != 0) {
                        ToastUtil.showToast(UpdateActivity.this, dataBean.getMsg());
                        mTextUpdate.setClickable(true);
                        return;
                    }

                    JSONObject object = dataBean.getData();
                    String androidUrl = object.getString("androidUrl");
                    String describe = object.getString("describe");

                    double latestVersionCode = object.getDouble("version");
                    // Example: installed 12 and server 13 starts the upgrade. A server value of 12
                    // or lower sets the latest-version text, shows a toast and re-enables the
                    // button.
                    if (latestVersionCode > verCode) {
                        appUpgrade(describe, androidUrl);
                    } else {
                        mTextDescription.setText(R.string.latest_version);
                        ToastUtil.showToast(this, getString(R.string.latest_version));
                        mTextUpdate.setClickable(true);
                    }
                }, e -> {
                    ToastUtil.showToast(this, getString(R.string.update_failed));
                    mTextUpdate.setClickable(true);
                });
    }

    /**
     * 升级版本
     */
    private void appUpgrade(String updateContent, String address) {
        // The file name is passed to Utils.createFile, and the same name under
        // Constants.UPDATE_DIR becomes the download target. The Runnable installs from that same
        // path once UpgradeUtil calls it.
        Utils.createFile("GamePlatform.apk");
        String saveFileName = Constants.UPDATE_DIR + "/GamePlatform.apk";

        UpgradeUtil.showDownloadDialog(this, getString(R.string.app_upgrade), updateContent, address, saveFileName, mTextUpdate, new Runnable() {
            @Override
            public void run() {
                installApplication(saveFileName);
            }
        });
    }

    private void installApplication(String filePath) {
        Utils.installApplication(this, this, filePath);
    }
}
