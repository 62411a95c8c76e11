/*
 * Android screen that lists key-mapping profiles from local storage or from the cloud service and
 * lets the user switch between the two sources. When opened for cloud sync it manages a selected
 * profile: rename, upload, download or delete. When opened with any other resId it is a picker
 * that returns the tapped profile as JSON to the caller. onResume and search-text changes call
 * showConfiguration(), which picks the local or cloud loader from isShowLocal. The two-argument
 * toggle flips that flag. The selected profile lives in currentProfile, which every mode change
 * resets to null, and each action checks it before running.
 */
package com.talneno.gameplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.adapter.ConfigurationRecyclerAdapter;
import com.talneno.gameplatform.entity.Configuration;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.DrawableUtil;
import com.talneno.gameplatform.util.OkHttpUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.PromptDialog;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

/**
 * 在线配置界面
 */
public class ConfigurationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selected-mode icon and label: mImage and mText always show the source currently listed,
     * while the tapped toggle button shows the other source.
     */
    private ImageView mImageChoiceLocal, mImageCloudSync, mImage;

    private TextView mTextChoiceLocal, mTextCloudSync, mText, mTextEdit, mTextRename, mTextUpload, mTextDownload, mTextDelete, mTextCancel;

    private EditText mEditName;

    private LinearLayout mLayoutChoice, mLayoutCloudSync, mLayoutEdit, mLayoutOperation;

    private RecyclerView mRecycler;

    /**
     * Title string resource passed by the caller; the cloud-sync value enables the management
     * layout, and any other value, including the 0 kept when no extras arrive, selects picker
     * mode.
     */
    private int resId = 0;

    /**
     * Alternates on each toggle; when true, the next toggle switches to the local list, and when
     * false, to the cloud list.
     */
    private boolean switchConfiguration = true;

    /**
     * Source of the rows the adapter currently shows; it also decides which delete and download
     * paths apply.
     */
    private boolean isShowLocal = true;

    private ConfigurationRecyclerAdapter mAdapter;

    /**
     * Target of rename, upload, download and delete; null means nothing is selected, and those
     * actions then only show an error toast.
     */
    private KeyMappingProfile currentProfile;

    /**
     * Incremented for each cloud list request, so only the latest response updates the list.
     */
    private int cloudRequestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the app's ActivityManager before the views are bound.
        ActivityManager.getInstance().addWebActivity(this);
        initView();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_configuration;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume, so changes made on another screen, such as a rename in
        // ConfigurationNameActivity, appear on return.
        showConfiguration();
        Utils.notFullScreen(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected int getTitleBar() {
        return R.string.configuration_cloud_synchronization;
    }

    @Override
    public void onClick(View v) {
        // Both toggle buttons route to the same toggle method but pass their own icon and label,
        // which receive the opposite source's image and text.
        switch (v.getId()) {
            case R.id.tv_configuration_edit:
                showChoice();
                break;
            case R.id.tv_configuration_cancel:
                hideChoice();
                break;
            case R.id.tv_configuration_rename:
                rename();
                break;
            case R.id.tv_configuration_upload:
                upload();
                break;
            case R.id.tv_configuration_download:
                download();
                break;
            case R.id.tv_configuration_delete:
                delete();
                break;
            case R.id.ll_configuration_choice_local:
                showConfiguration(mImageChoiceLocal, mTextChoiceLocal);
                break;
            case R.id.ll_configuration_cloud_sync:
                showConfiguration(mImageCloudSync, mTextCloudSync);
                break;
            default:
                break;
        }
    }

    private void initView() {

        mLayoutChoice = findViewById(R.id.ll_configuration_choice);
        mLayoutCloudSync = findViewById(R.id.ll_configuration_cloud_sync);
        mLayoutEdit = findViewById(R.id.ll_configuration_edit);
        mLayoutOperation = findViewById(R.id.ll_configuration_operation);

        mImageChoiceLocal = findViewById(R.id.iv_configuration_choice_local);
        mTextChoiceLocal = findViewById(R.id.tv_configuration_choice_local);
        mImageCloudSync = findViewById(R.id.iv_configuration_cloud_sync);
        mTextCloudSync = findViewById(R.id.tv_configuration_cloud_sync);
        mImage = findViewById(R.id.iv_configuration_image);
        mText = findViewById(R.id.tv_configuration_text);

        mEditName = findViewById(R.id.et_configuration_name);
        mTextEdit = findViewById(R.id.tv_configuration_edit);
        mTextRename = findViewById(R.id.tv_configuration_rename);
        mTextUpload = findViewById(R.id.tv_configuration_upload);
        mTextDownload = findViewById(R.id.tv_configuration_download);
        mTextDelete = findViewById(R.id.tv_configuration_delete);
        mTextCancel = findViewById(R.id.tv_configuration_cancel);
        mRecycler = findViewById(R.id.rv_configuration);

        // Any text change in the search field triggers a reload of the current source, filtered by
        // the new text.
        DrawableUtil util = new DrawableUtil(mEditName);
        util.showSearch();
        util.setListener(new DrawableUtil.OnTextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showConfiguration();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLayoutCloudSync.setOnClickListener(this);
        mTextEdit.setOnClickListener(this);
        mLayoutOperation.setOnClickListener(this);
        mTextRename.setOnClickListener(this);
        mTextUpload.setOnClickListener(this);
        mTextDownload.setOnClickListener(this);
        mTextDelete.setOnClickListener(this);
        mTextCancel.setOnClickListener(this);
        findViewById(R.id.ll_configuration_choice_local).setOnClickListener(this);

        // The anonymous listeners need the activity itself, because inside them this refers to the
        // listener.
        Activity activity = this;
        mAdapter = new ConfigurationRecyclerAdapter(this, new ArrayList<>());
        mRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);
        mAdapter.setListener(new ConfigurationRecyclerAdapter.OnClickListener() {
            @Override
            public void onItemClicked(KeyMappingProfile profile) {
                // Picker mode finishes on a tap; in management mode the tap only records the
                // selection for the action buttons.
                if (resId == R.string.configuration_choice) {
                    String value;
                    if (isShowLocal) {
                        // A local profile is returned only if Utils.isOpenProfile accepts it and
                        // Utils.isContains finds it; otherwise the picker stays open.
                        if (!Utils.isOpenProfile(activity, profile)) {
                            return;
                        }
                        if (!Utils.isContains(profile)) {
                            ToastUtil.showToast(activity, getString(R.string.error_device_info_is_empty));
                            return;
                        }
                        value = JSON.toJSONString(profile);
                    } else {
                        // Fetches the full cloud profile off the UI thread, then returns it there.
                        // If the fetch fails, getConfiguration returns null and that null is what
                        // gets serialized.
                        new Thread(() -> {
                            String cloudValue = JSON.toJSONString(getConfiguration(profile.getConfigurationId()));
                            runOnUiThread(() -> {
                                setResult(0, new Intent().putExtra("value", cloudValue));
                                finish();
                            });
                        }).start();
                        return;
                    }
                    // The result code is 0 and the profile JSON travels under the extra key value,
                    // the same contract as the cloud branch.
                    Intent intent = new Intent();
                    intent.putExtra("value", value);
                    setResult(0, intent);
                    finish();
                } else {
                    currentProfile = profile;
                }
            }

            @Override
            public void onDeleteClicked(KeyMappingProfile profile) {

            }

            @Override
            public void onOpenClicked(KeyMappingProfile profile, ConfigurationDefault configuration) {
                // Launches the game named by the configuration's Android package, passing along
                // the chosen profile.
                Utils.openGameIssuedInstruction(activity, activity, profile, configuration.getGame().getAndroidPackage());
            }

            @Override
            public void onUpdateClicked(ConfigurationDefault configuration) {

            }

            @Override
            public void onDownloadClicked(ConfigurationDefault configuration) {

            }

            @Override
            public void onMoreClicked(boolean showOperation) {

            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing resId key falls back to cloud sync, but a missing extras bundle leaves
            // resId at 0, which takes the picker branch below.
            resId = extras.getInt("resId", R.string.configuration_cloud_synchronization);
        }
        setTitle(resId);
        // The first toggle call runs with switchConfiguration true, so both branches start on the
        // local list with isShowLocal true.
        if (resId == R.string.configuration_cloud_synchronization) {
            mLayoutChoice.setVisibility(View.GONE);
            mLayoutCloudSync.setVisibility(View.VISIBLE);
            showConfiguration(mImageCloudSync, mTextCloudSync);
            mLayoutEdit.setVisibility(View.VISIBLE);
        } else {
            mLayoutChoice.setVisibility(View.VISIBLE);
            mLayoutCloudSync.setVisibility(View.GONE);
            showConfiguration(mImageChoiceLocal, mTextChoiceLocal);
            mLayoutEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the loader from isShowLocal; both loaders filter by the search text currently in
     * mEditName.
     */
    private void showConfiguration() {
        if (isShowLocal) {
            getLocalConfiguration();
        } else {
            getCloudConfiguration();
        }
    }

    /**
     * Flips between local and cloud and resets the screen to its idle state. It clears the search
     * text, hides the operation bar, turns off adapter selection and drops currentProfile.
     * Example: starting from switchConfiguration true, the first call lists local and sets it
     * false; the next call lists cloud and sets it back to true. It does not call a loader itself.
     */
    private void showConfiguration(ImageView image, TextView text) {
        if (switchConfiguration) {
            image.setBackgroundResource(R.mipmap.cloud);
            text.setText(R.string.configuration_cloud);
            mImage.setBackgroundResource(R.mipmap.local);
            mText.setText(R.string.configuration_local);
            switchConfiguration = false;
            isShowLocal = true;
        } else {
            image.setBackgroundResource(R.mipmap.local);
            text.setText(R.string.configuration_local);
            mImage.setBackgroundResource(R.mipmap.cloud);
            mText.setText(R.string.configuration_cloud);
            switchConfiguration = true;
            isShowLocal = false;
        }
        mEditName.setText("");
        mLayoutEdit.setVisibility(View.VISIBLE);
        mLayoutOperation.setVisibility(View.GONE);
        mAdapter.showChoice(false);
        // The edit bar is hidden in picker mode whatever the earlier line set, because picker mode
        // offers no management actions.
        if (resId == R.string.configuration_cloud_synchronization) {
            mLayoutEdit.setVisibility(View.VISIBLE);
        } else {
            mLayoutEdit.setVisibility(View.GONE);
        }
        currentProfile = null;
    }

    /**
     * Enters selection mode, showing rename and upload for local profiles or download for cloud
     * ones. The old selection is cleared so an action cannot hit a row picked before the mode
     * started.
     */
    private void showChoice() {
        mLayoutEdit.setVisibility(View.GONE);
        mLayoutOperation.setVisibility(View.VISIBLE);
        if (isShowLocal) {
            mTextRename.setVisibility(View.VISIBLE);
            mTextUpload.setVisibility(View.VISIBLE);
            mTextDownload.setVisibility(View.GONE);
        } else {
            mTextRename.setVisibility(View.GONE);
            mTextUpload.setVisibility(View.GONE);
            mTextDownload.setVisibility(View.VISIBLE);
        }
        currentProfile = null;
        mAdapter.showChoice(true);
    }

    /**
     * Leaves selection mode and forgets the selected profile.
     */
    private void hideChoice() {
        mLayoutEdit.setVisibility(View.VISIBLE);
        mLayoutOperation.setVisibility(View.GONE);
        currentProfile = null;
        mAdapter.showChoice(false);
    }

    /**
     * Synchronous local lookup by name through the profile manager; the result replaces the
     * adapter data directly.
     */
    private void getLocalConfiguration() {
        String name = mEditName.getText().toString();
        List<KeyMappingProfile> list = ApplicationContext.getInstance().getKeyMappingProfileManager().getKeyMappingProfile(name);
        mAdapter.setData(list);
    }

    private void getCloudConfiguration() {
        String name = mEditName.getText().toString();
        // Empties the list first, so rows from the previous source or query never stay visible
        // while the request is pending.
        mAdapter.setData(new ArrayList<>());
        // Each request takes a new sequence number; a response applies only if it is still the
        // newest and the cloud list is still shown. Example: typing a then b sends requests 1 and
        // 2, and if 1 arrives last it is ignored.
        final int seq = ++cloudRequestSeq;
        RetrofitClient.getInstance().getApi().getConfiguration(name)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (seq != cloudRequestSeq || isShowLocal) {
                        return;
                    }
                    // A non-zero server code is reported with the server's own message and leaves
                    // the emptied list as it is.
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    List<KeyMappingProfile> list = new ArrayList<>();
                    // Builds lightweight rows only: the cloud id serves as both id and
                    // configurationId, and the type comes from the produce project. The full
                    // content is fetched later by getConfiguration.
                    for (Configuration configuration : bean.getData().getList()) {
                        KeyMappingProfile profile = new KeyMappingProfile();
                        profile.setId(configuration.getId());
                        profile.setName(configuration.getName());
                        profile.setConfigurationId(configuration.getId());
                        profile.setType(Utils.getDeviceType(configuration.getProduceProject()));
                        list.add(profile);
                    }
                    Utils.sort(list);
                    mAdapter.setData(list);
                }, throwable -> {
                    // Errors from stale requests, or arriving after a switch to local, are
                    // swallowed for the same reason as stale successes.
                    if (seq != cloudRequestSeq || isShowLocal) {
                        return;
                    }
                    ToastUtil.showToast(this, getString(R.string.error_get_cloud_configuration_failed));
                });
    }

    private void rename() {
        if (currentProfile == null) {
            ToastUtil.showToast(this, getString(R.string.error_select_configuration_rename));
            return;
        }
        // Only the profile id is handed to ConfigurationNameActivity, and the selection is cleared
        // at once; the renamed list appears through onResume.
        Intent intent = new Intent(this, ConfigurationNameActivity.class);
        intent.putExtra("value", currentProfile.getId());
        startActivity(intent);
        currentProfile = null;
    }

    private void upload() {
        // Checks run in order: login, then selection, then device info. The first failure shows
        // its toast and stops.
        if (ApplicationContext.getInstance().getUserManager().getCurrentUser() == null) {
            ToastUtil.showToast(this, getString(R.string.error_please_login));
            return;
        }
        if (currentProfile == null) {
            ToastUtil.showToast(this, getString(R.string.error_select_configuration_upload));
            return;
        }
        // Both the project and the device protocol must be non-empty, because they are sent as the
        // produce project and agreement version.
        if (Utils.isEmptyString(currentProfile.getProject())
                || Utils.isEmptyString(currentProfile.getDeviceProtocol())) {
            ToastUtil.showToast(this, getString(R.string.error_device_info_is_empty));
            return;
        }
        Configuration configuration = new Configuration();
        configuration.setName(currentProfile.getName());
        // The uploaded content is what Utils.newKeyMappingProfile makes from the selection, not
        // the selected object itself.
        configuration.setContentJSON(Utils.newKeyMappingProfile(currentProfile));
        configuration.setProduceProject(currentProfile.getProject());
        configuration.setProduceAgreementVersion(currentProfile.getDeviceProtocol());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(configuration), Constants.CONTENT_TYPE);
        // Success and failure only show a toast; the selection stays in place and the list is not
        // reloaded.
        RetrofitClient.getInstance().getApi().addConfiguration(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    ToastUtil.showToast(this, getString(R.string.upload_successful));
                }, throwable -> {
                    ToastUtil.showToast(this, getString(R.string.upload_failed));
                });
    }

    private void download() {
        if (currentProfile == null) {
            ToastUtil.showToast(this, getString(R.string.error_select_configuration_download));
            return;
        }
        // The fetch runs off the UI thread and the result is handled back on it. Null covers
        // every failure: a non-zero code, missing data or a thrown exception.
        int configurationId = currentProfile.getConfigurationId();
        // The id is read on the UI thread before the thread starts, so a later selection change
        // cannot alter which configuration is fetched.
        new Thread(() -> {
            KeyMappingProfile temp = getConfiguration(configurationId);
            runOnUiThread(() -> {
                if (temp == null) {
                    ToastUtil.showToast(this, getString(R.string.download_failed));
                } else {
                    // The downloaded profile is typed and copied, given a name from Utils.getName,
                    // and has its configurationId cleared so the stored copy counts as local. It
                    // is then passed through Utils.compatibleProfile before being saved.
                    Utils.setType(temp, temp.getType());
                    KeyMappingProfile profile = Utils.newKeyMappingProfile(temp, true);
                    profile.setName(Utils.getName(profile.getName()));
                    profile.setConfigurationId(null);
                    Utils.compatibleProfile(profile);
                    // The manager's result code alone decides which download toast appears.
                    int code = ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
                    ToastUtil.downloadToast(this, code);
                }
            });
        }).start();
    }

    /**
     * Deletion always goes through a confirmation dialog; an empty selection stops before the
     * dialog is shown.
     */
    private void delete() {
        if (currentProfile == null) {
            ToastUtil.showToast(this, getString(R.string.error_select_configuration_delete));
            return;
        }
        showDeleteDialog();
    }

    /**
     * 删除本地在线配置
     */
    private void deleteLocal() {
        // A code of 0 means success: the row is removed from the adapter, the statistics entry is
        // dropped and the selection is cleared. Any other code leaves all three unchanged, and the
        // toast reflects the code either way.
        int code = ApplicationContext.getInstance().getKeyMappingProfileManager().deleteProfile(currentProfile);
        if (code == 0) {
            mAdapter.deleteProfile(currentProfile);
            ApplicationContext.getInstance().getStatisticsManager().deleteConfig(currentProfile);
            currentProfile = null;
        }
        ToastUtil.deleteToast(this, code);
    }

    /**
     * 删除云在线配置
     */
    private void deleteCloud() {
        // The selection is captured so the response handler works on the profile that was sent,
        // even if the user picks another row before the reply.
        final KeyMappingProfile target = currentProfile;
        JSONObject jsonObject = new JSONObject();
        // The server takes a list of ids; this call always sends exactly one, the configuration
        // id.
        jsonObject.put("ids", Collections.singletonList(target.getConfigurationId()));
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(jsonObject), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().deleteConfiguration(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    ToastUtil.showToast(this, getString(R.string.delete_successful));
                    // The row is removed only after the server confirms with code 0.
                    // The profile captured when the request was sent is the one removed, from the
                    // cloud list only.
                    if (!isShowLocal) {
                        mAdapter.deleteProfile(target);
                    }
                    // The selection is cleared only if it is still the deleted profile, so a newer
                    // choice survives.
                    if (currentProfile == target) {
                        currentProfile = null;
                    }
                }, throwable -> {
                    ToastUtil.showToast(this, getString(R.string.delete_failed));
                });
    }

    /**
     * 显示删除弹窗
     */
    private void showDeleteDialog() {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setListener(new PromptDialog.PromptDialogListener() {
            @Override
            public void onCanceled() {

            }

            // The source is read when the user confirms, not when delete was tapped; both are the
            // same while the dialog is open only if the list is not toggled.
            @Override
            public void onConfirmed() {
                if (isShowLocal) {
                    deleteLocal();
                } else {
                    deleteCloud();
                }
            }
        });
        dialog.showDeleteConfiguration();
    }

    /**
     * 下载在线配置（在后台线程中调用）
     *
     * @param configurationId 在线配置 id
     */
    private KeyMappingProfile getConfiguration(int configurationId) {
        // Blocking HTTP call, so it must run off the UI thread, as both callers do. Any failure
        // returns null: a non-zero code, a missing data array, or any exception. The exceptions
        // include a missing code field and an empty array, whose first element cannot be read.
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            // Sends the same single-id list shape as the cloud delete request.
            jsonObjectRequest.put("ids", Collections.singletonList(configurationId));
            String response = OkHttpUtil.post(Constants.BASE_URL + "game/app/configuration/download/", jsonObjectRequest.toJSONString());
            JSONObject jsonObjectResponse = JSONObject.parseObject(response);
            int code = (int) jsonObjectResponse.get("code");
            if (code != 0) {
                Log.e("getConfiguration", jsonObjectResponse.getString("msg"));
                return null;
            }
            JSONArray jsonArray = jsonObjectResponse.getJSONArray("data");
            if (jsonArray == null) {
                Log.e("getConfiguration", "data is null " + jsonObjectResponse.getString("data"));
                return null;
            }
            // Only the first returned entry is used, and its contentJSON string is parsed into a
            // full profile.
            JSONObject json = jsonArray.getJSONObject(0);
            String contentJSON = json.getString("contentJSON");
            KeyMappingProfile profile = Utils.jsonToProfile(contentJSON);
            // The requested id is stamped back onto the parsed profile, so callers can tell which
            // cloud configuration it came from.
            profile.setConfigurationId(configurationId);
            return profile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
