/*
 * Fetches the server's default key-mapping configurations that match this screen and device type,
 * and lets the user download, update, delete, open or edit them. onCreate builds the list and
 * adapter, routes each adapter callback to a network call or a profile-manager call, and registers
 * with the keyboard service; onDestroy unregisters it. Download and update both fetch the same
 * content by configuration id and stamp it as a default profile for the configuration's game.
 * Download adds that profile locally, while update overwrites the stored default, and both then
 * refresh the adapter row. Every request is bound through RxScheduler.bindLifecycleDestroy to the
 * activity's lifecycle.
 */
package com.talneno.gameplatform.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.adapter.ConfigurationRecyclerAdapter;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.PromptDialog;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationDefaultActivity extends BaseActivity implements View.OnClickListener, KeyBoardService.KeyBoardServiceListener {
    private RecyclerView mRecycler;
    private ConfigurationRecyclerAdapter mAdapter;
    private TextView mEditText;
    /**
     * Holds the state that the next tap applies, not the current one: it starts true, so the first
     * tap shows the delete buttons and relabels the button as cancel.
     */
    private boolean isEdited = true;
    private Handler mHandler=new Handler(Looper.getMainLooper());

    @Override
    protected int getContentView() {
        return R.layout.activity_configuration_default;
    }
    @Override
    protected int getTitleBar() {
        return R.string.configuration_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Registration lets onScreenRestore reach this activity; the matching removeListener in
        // onDestroy drops the service's reference to it.
        ApplicationContext.getInstance().getKeyBoardService().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Non-fullscreen portrait mode is applied again on every resume, and also whenever the
        // keyboard service calls onScreenRestore.
        screenRestore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationContext.getInstance().getKeyBoardService().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Toggle: when isEdited is true the label becomes cancel, delete buttons are shown and the
        // flag flips to false; the next tap reverses all three.
        if (viewId == R.id.tv_save) {
            mEditText.setText(isEdited ? R.string.cancel : R.string.edit);
            mAdapter.showDelete(isEdited);
            isEdited = !isEdited;
        }
    }

    /**
     * Of the service callbacks, only onScreenRestore does anything here; the others are empty.
     */
    @Override
    public void onKeyBoardConnected() {

    }

    @Override
    public void onKeyBoardTestMode(KeyEventTestMode event) {

    }

    @Override
    public void onKeyBoardConnecting() {

    }

    @Override
    public void onKeyBoardDisconnected() {

    }


    @Override
    public void onKeyBoardEvent(KeyEvent event) {

    }



    @Override
    public void onScreenRestore() {
        screenRestore();
    }

    @Override
    public void onSystemConfigurationChanged(android.content.res.Configuration configuration) {

    }

    @Override
    public void onMacroReceived(byte[] macroBuffer) {

    }

    @Override
    public void onKeyBoardEdition(String edition) {

    }

    @Override
    public void onKeyBoardFirmwareVersion(String version) {

    }

    private void initView(){
        mRecycler=findViewById(R.id.rv_configuration);
        // The adapter starts with an empty list and is filled when getConfigurationDefault's
        // response arrives.
        mAdapter = new ConfigurationRecyclerAdapter(this,new ArrayList<>());
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);
        // Captures the activity so the anonymous listeners below can pass it where a context is
        // needed.
        ConfigurationDefaultActivity context=this;
        mAdapter.setListener(new ConfigurationRecyclerAdapter.OnClickListener() {
            @Override
            public void onMoreClicked(boolean isShow) {

            }

            @Override
            public void onDownloadClicked( ConfigurationDefault defaultConfiguration) {
                downloadConfigurationDefault(defaultConfiguration);
            }

            @Override
            public void onUpdateClicked( ConfigurationDefault defaultConfiguration) {
                updateConfigurationDefault(defaultConfiguration);
            }

            @Override
            public void onDeleteClicked( KeyMappingProfile profile) {
                PromptDialog dialog=new PromptDialog(context);
                dialog.setListener(new PromptDialog.PromptDialogListener() {
                    @Override public void onConfirmed() {
                        int result = ApplicationContext.getInstance().getKeyMappingProfileManager().deleteProfile(profile);
                        // A result of 0 is treated as a successful delete and triggers a re-fetch
                        // from the server; the toast reports the result code in both cases.
                        if (result==0){
                            getConfigurationDefault();
                        }
                        ToastUtil.deleteToast(context,result);
                    }

                    @Override public void onCanceled() { }
                });
                dialog.showDeleteConfiguration();
            }

            @Override
            public void onOpenClicked( KeyMappingProfile profile, ConfigurationDefault defaultConfiguration) {
                // The game is launched by the Android package name of the configuration's game.
                Utils.openGameIssuedInstruction(context,context,profile,defaultConfiguration.getGame().getAndroidPackage());
            }

            @Override
            public void onItemClicked(KeyMappingProfile profile) {
                openProfile(profile);
            }
        });
        mEditText=findViewById(R.id.tv_save);
        // The initial label is edit, which matches isEdited starting as true.
        mEditText.setText(R.string.edit);
        mEditText.setTextColor(getColor(R.color.color_38ADFD));
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setOnClickListener(this);

        getConfigurationDefault();
        

    }

    private void getConfigurationDefault(){
        int width = Utils.getScreenWidth();
        int height = Utils.getScreenHeight();

        // Sorting the two sides makes the query independent of orientation: a 1080x2340 screen
        // sends 2340 and 1080 whether it is held portrait or landscape.
        final int finalMax = Math.max(width, height);
        final int finalMin = Math.min(width, height);
        int deviceType = ApplicationContext.getInstance().getDevice().getType();
        // Device type 3 is sent as type 1, so those devices receive type-1 configurations.
        if (deviceType==3)
        {
            deviceType=1;
        }

        final int finalType= deviceType;
        RetrofitClient.getInstance().getApi().getConfigurationDefault(finalMax, finalMin, finalType)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(responseBody -> {
                    // Only code 0 with a non-empty list updates the adapter; a null or empty list
                    // leaves its previous rows in place.
                    if (responseBody.getCode()==0){
                        List<ConfigurationDefault> list=responseBody.getData();
                        if (list !=null && list.size()>0)
                        mAdapter.setConfigurationDefaultData(list);
                    }
                   }, throwable -> {
            System.out.println("throwable");
        });
    }

    private void openProfile( KeyMappingProfile profile) {
        // When isOpenProfile returns false, the setting view is not shown.
        if (!Utils.isOpenProfile(this,profile)) {
            return;
        }
        Utils.showSettingView(this,this,profile);

    }

    private void screenRestore(){
        Utils.notFullScreen(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void downloadConfigurationDefault( ConfigurationDefault defaultConfiguration) {
        RetrofitClient.getInstance().getApi().downloadConfigurationDefault(defaultConfiguration.getId())
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(responseBody -> {
                    if (responseBody.getCode()!=0){
                        ToastUtil.showToast(this,responseBody.getMsg());
                        return;
                    }

                     // The parsed profile is stamped with the game id, the configuration version
                     // as its timestamp and a default flag of 1. Its key mappings are rebuilt from
                     // the profile itself before the compatibility adjustment runs.
                     KeyMappingProfile profile = responseBody.getData().getContentJSON();
                    profile.setGameId(defaultConfiguration.getGame().getId());
                    profile.setTimestamp(defaultConfiguration.getVersion());
                    profile.setIsDefault(1);
                    profile.setKeyMappings(Utils.getKeyMapping(profile));

                    Utils.compatibleProfile(profile);
                    int result = ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
                    // A nonzero addProfile result is shown as a download toast and stops here, so
                    // no statistics are recorded and the adapter row is not changed.
                    if (result!=0){
                        ToastUtil.downloadToast(this,result);
                        return;
                    }
                    Integer id = defaultConfiguration.getGame().getId();
                    // The stored default for this game and produce type is read back, given the
                    // game's name and passed to the download statistics.
                    KeyMappingProfile defaultProfile = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(id,defaultConfiguration.getProduceType());
                    defaultProfile.setGameName(defaultConfiguration.getGame().getName());
                    ApplicationContext.getInstance().getStatisticsManager().downloadDefaultConfig(defaultProfile);

                    mAdapter.updateProfile(profile, defaultConfiguration);
                }, throwable -> {
                    // A network or stream error is reported with code -1.
                    ToastUtil.downloadToast(this,-1);
                });

    }

    /**
     * This uses the same request as download, but it replaces the locally stored default profile
     * instead of adding a new one.
     */
    private void updateConfigurationDefault( ConfigurationDefault defaultConfiguration) {
        RetrofitClient.getInstance().getApi().downloadConfigurationDefault(defaultConfiguration.getId())
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(responseBody -> {
                    if (responseBody.getCode()!=0){
                        ToastUtil.showToast(this,responseBody.getMsg());
                        return;
                    }

                    KeyMappingProfile profile = responseBody.getData().getContentJSON();
                    profile.setGameId(defaultConfiguration.getGame().getId());
                    profile.setTimestamp(defaultConfiguration.getVersion());
                    profile.setIsDefault(1);
                    profile.setKeyMappings(Utils.getKeyMapping(profile));

                    Utils.compatibleProfile(profile);
                    Integer id = defaultConfiguration.getGame().getId();
                    KeyMappingProfile defaultProfile = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(id,defaultConfiguration.getProduceType());
                    // If no local default exists for this game and produce type, the update fails
                    // with -1 and nothing is written.
                    if (defaultProfile==null){
                        ToastUtil.updateToast(this,-1);
                        return;
                    }
                    // Reusing the stored id makes updateProfile overwrite that record rather than
                    // create a new one.
                    profile.setId(defaultProfile.getId());
                    int result = ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(profile);
                    if (result!=0){
                        ToastUtil.updateToast(this,result);
                        return;
                    }
                    mAdapter.updateProfile(profile, defaultConfiguration);
                }, throwable -> {
                    ToastUtil.updateToast(this,-1);
                });
    }
}
