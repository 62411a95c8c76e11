/*
 * Shows the signed-in user's nickname and avatar, and sends taps to the profile actions: changing
 * the avatar, editing the nickname or password, and logging out. Changing the avatar is a chain of
 * steps. The gallery result is turned into a file path. The server's storage config then builds an
 * OssManager that uploads the file. The avatar value that comes back is posted to the update
 * endpoint and then patched into the locally stored user. The views are refilled from the stored
 * user on every resume. Each network call goes through bindLifecycleDestroy with this activity's
 * lifecycle.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.manager.OssManager;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.PromptDialog;
import com.talneno.keyboardsetter.R;

import okhttp3.RequestBody;

/**
 * 个人信息
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextNickname;
    private ImageView mImageHeadPortrait;

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_information;
    }

    @Override
    protected int getTitleBar() {
        return R.string.personal_information;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextNickname = findViewById(R.id.tv_nickname);
        mImageHeadPortrait = findViewById(R.id.iv_head_portrait);
        findViewById(R.id.ll_head_portrait).setOnClickListener(this);
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        findViewById(R.id.ll_edit_password).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, and not only once in onCreate, picks up any nickname or avatar change
        // saved while another screen was on top.
        initUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one passed to Utils.openPic in onClick, and other codes are
        // ignored. resultCode is not checked, so only a null data intent, as with a cancelled
        // pick, stops the flow here.
        switch (requestCode) {
            case 1: // pic
                if (data == null) {
                    return;
                }
                // Turns the returned content URI into a file path for the uploader. An empty
                // result means no path was found, so the user gets a toast and nothing is
                // uploaded.
                String imageName = Utils.getFilePath(this, data.getData());
                if (Utils.isEmptyString(imageName)) {
                    ToastUtil.showToast(this, getString(R.string.error_get_image_address_failed));
                    return;
                }
                uploadAvatar(imageName);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_portrait:
                // The gallery opens only when the permission request reports granted. On refusal,
                // nothing happens.
                permissionLaunch(Constants.CAMERA_PERMISSIONS, new BaseActivity.OnRequestMultiplePermissionsListener() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            Utils.openPic(PersonalInformationActivity.this, 1);
                        }
                    }
                });
                break;
            case R.id.ll_nickname:
                Intent intent = new Intent(this, NicknameActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_edit_password:
                startActivity(new Intent(this, ForgotActivity.class));
                break;
            case R.id.tv_logout:
                logoutDialog();
                break;
        }
    }

    /**
     * With no stored user, for example after logout, the views keep whatever they showed before.
     */
    private void initUser() {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        if (user != null) {
            mTextNickname.setText(user.getNickname());
            Utils.showAvatar(this, mImageHeadPortrait, user);
        }
    }

    private void uploadAvatar(String imageName) {
        // The storage config is fetched first because OssManager is built from its data. A nonzero
        // code or a network error ends the chain with the same upload-failed toast.
        RetrofitClient.getInstance().getApi()
                .ossConfig()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBean -> {
                    if (dataBean.getCode() != 0) {
                        ToastUtil.showToast(PersonalInformationActivity.this, getString(R.string.oss_upload_failed));
                        return;
                    }
                    OssManager ossManager = new OssManager(PersonalInformationActivity.this, dataBean.getData());
                    // Only onSuccess continues the chain, handing the avatar value to
                    // updateAvatar. The failure and progress callbacks do nothing.
                    ossManager.asyncPutImage(Utils.getFileNameOfAvatar(), imageName, new OssManager.OssManagerListener() {
                        @Override
                        public void onSuccess(int code, String avatar) {
                            updateAvatar(avatar);
                        }

                        @Override
                        public void onFailure(int code) {
                        }

                        @Override
                        public void onProgress(int currentSize, int totalSize) {
                        }
                    });
                }, e -> {
                    ToastUtil.showToast(PersonalInformationActivity.this, getString(R.string.oss_upload_failed));
                });
    }

    private void updateAvatar(String avatar) {
        // A fresh User with only the avatar set is serialised, so the request carries the new
        // avatar and no other value set here.
        User user = new User();
        user.setAvatar(avatar);

        RequestBody body = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().update(body)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBean -> {
                    if (dataBean.getCode() != 0) {
                        ToastUtil.showToast(PersonalInformationActivity.this, dataBean.getMsg());
                        return;
                    }
                    // Once the server accepts the change, the cached user is patched and saved
                    // instead of being fetched again. initUser then redraws the views from it.
                    User localUser = ApplicationContext.getInstance().getUserManager().getCurrentUser();
                    localUser.setAvatar(avatar);
                    ApplicationContext.getInstance().getUserManager().updateUser(localUser);
                    initUser();
                }, e -> {
                    ToastUtil.showToast(PersonalInformationActivity.this, getString(R.string.register_failed));
                });
    }

    private void logoutDialog() {
        PromptDialog promptDialog = new PromptDialog(this);
        promptDialog.setListener(new PromptDialog.PromptDialogListener() {
            @Override
            public void onConfirmed() {
                logout();
            }

            @Override
            public void onCanceled() {

            }
        });
        promptDialog.showLogout();
    }

    private void logout() {
        // exit runs in both the success and the error callback, so local logout happens whether or
        // not the server call goes through.
        RetrofitClient.getInstance().getApi()
                .logout()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBean -> {
                    exit();
                }, e -> {
                    exit();
                });
    }

    private void exit() {
        // Clears the stored user, resets the navigator's fragments, then asks ActivityManager to
        // finish the other activities, keeping MainActivity.
        ApplicationContext.getInstance().getUserManager().deleteCurrentUser();
        ApplicationContext.getInstance().getNavigator().cleanFragment();
        ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
    }
}
