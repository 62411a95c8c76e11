/*
 * Base for the app's activities that applies the saved language, inflates the subclass layout and
 * optionally sets up a custom title row. It also registers each instance with ActivityManager and
 * EventBus, undoing both in onDestroy. Three activity-result launchers are registered in onCreate,
 * and each forwards its result to a single listener field. launch, permissionLaunch and
 * takePictureLaunch set that field before starting the request.
 */
package com.talneno.gameplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Event;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.LanguageUtil;
import com.talneno.keyboardsetter.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    private RelativeLayout mLayoutTitle;
    private ImageView mImageBack;
    private TextView mTextTitle;
    /**
     * Title string id from getTitleBar, kept so statistics can tell which screen is being closed.
     */
    private int resId;
    /**
     * Only one listener is held per launcher; a second launch before the first result returns
     * replaces it, so only the latest caller is notified.
     */
    public OnStartActivityForResultListener startActivityForResultListener;
    protected ActivityResultLauncher<Intent> startActivityForResultLauncher;
    public OnRequestMultiplePermissionsListener requestMultiplePermissionsListener;
    protected ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher;

    public OnTakePictureListener takePictureListener;
    protected ActivityResultLauncher<Uri> takePictureLauncher;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before any resource lookup, so layouts and strings resolve in the
        // language LanguageUtil returns.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, LanguageUtil.getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        ActivityManager.getInstance().addActivity(this);
        // Launchers must be registered here, before the activity reaches STARTED, as
        // registerForActivityResult requires.
        initLauncher();
        // EventBus needs at least one @Subscribe method, which onEvent supplies for every
        // subclass.
        EventBus.getDefault().register(this);
        resId = getTitleBar();
        // A zero title id skips the title setup, so the title fields stay null. setTitle,
        // hideLayoutTitle and showLayoutTitle dereference them and may only be used when
        // getTitleBar returns nonzero.
        if (resId == 0) {
            return;
        }
        // The action bar is hidden so the layout's own title row is the only title shown.
        hideTitleBar();
        mLayoutTitle = (RelativeLayout) findViewById(R.id.ll_title);
        mImageBack = (ImageView) findViewById(R.id.iv_back);
        mTextTitle = (TextView) findViewById(R.id.tv_title);

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.iv_back) {
                    // Statistics run before finish so a back press on the configuration screen is
                    // counted as a cancel.
                    statistics();
                    finish();
                }
            }
        });
        mTextTitle.setText(resId);
        mLayoutTitle.setVisibility(View.VISIBLE);
        // The save button and customer-service icon are hidden by default. A subclass can show
        // them again after calling super.onCreate.
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        findViewById(R.id.iv_customer_service).setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait locks the orientation. A change to landscape leaves the
        // requested orientation untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消注册eventbus
        // This mirrors addActivity in onCreate, so the manager keeps only activities that have not
        // been destroyed.
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void setTitle(int resId) {
        mTextTitle.setText(resId);
    }

    public void setTitle(String text) {
        mTextTitle.setText(text);
    }

    public void hideLayoutTitle() {
        mLayoutTitle.setVisibility(View.GONE);
    }

    public void showLayoutTitle() {
        mLayoutTitle.setVisibility(View.VISIBLE);
    }

    public void launch(Intent intent, OnStartActivityForResultListener listener) {
        startActivityForResultListener = listener;
        startActivityForResultLauncher.launch(intent);
    }

    public void permissionLaunch(String[] permissions, OnRequestMultiplePermissionsListener listener) {
        requestMultiplePermissionsListener = listener;
        requestMultiplePermissionsLauncher.launch(permissions);
    }

    public void takePictureLaunch(Uri uri, OnTakePictureListener listener) {
        takePictureListener = listener;
        takePictureLauncher.launch(uri);
    }

    protected abstract int getContentView();

    /**
     * Return 0 for no title row, or a string resource id to show it with that text.
     */
    protected abstract int getTitleBar();

    //子类可以重写改方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {

    }
    private void hideTitleBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void statistics() {
        // Only the screen whose title is configuration_name reports a cancel. Every other screen
        // records nothing.
        if (resId == R.string.configuration_name) {
            ApplicationContext.getInstance().getStatisticsManager().addConfigCancel();
        }
    }

    private void initLauncher() {
        startActivityForResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    Intent intent = result.getData();
                    int resultCode = result.getResultCode();
                    if (startActivityForResultListener != null) {
                        startActivityForResultListener.onStartForActivityResult(resultCode, intent);
                    }
                });

        requestMultiplePermissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The result is true only if every requested permission was granted. For
                        // example, a camera grant with a storage denial gives false, and an empty
                        // result map gives true.
                        boolean isOk = true;
                        for (Boolean isGret : result.values()) {
                            if (!isGret) {
                                isOk = false;
                                break;
                            }
                        }
                        if (requestMultiplePermissionsListener != null) {
                            requestMultiplePermissionsListener.onResult(isOk);
                        }
                    }
                });

        // TakePicture reports true when the camera saved an image to the Uri passed to
        // takePictureLaunch.
        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                if (takePictureListener != null) {
                    takePictureListener.onResult(result);
                }
            }
        });
    }

    /**
     * Receives the raw result code and the returned Intent, which is null when the started
     * activity set no data.
     */
    public interface OnStartActivityForResultListener {
        void onStartForActivityResult(int resultCode, Intent intent);
    }

    public interface OnRequestMultiplePermissionsListener {
        void onResult(boolean isOk);
    }

    public interface OnTakePictureListener {
        void onResult(boolean result);
    }
}
