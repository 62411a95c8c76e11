/*
 * Shows the peripheral-management screen: the keyboard's connection state, its battery level, and
 * a list that mixes locally stored key-mapping profiles with at most two default configurations
 * fetched from the server. onCreateView builds the views and wires the adapter callbacks. It then
 * registers with KeyBoardService and EventBus, and onDestroyView removes both registrations.
 * Connection callbacks redraw the header through updateView and refetch the server defaults; an
 * EventBus event of type 1 starts a periodic battery refresh. Download and update clicks fetch a
 * configuration, turn it into a KeyMappingProfile, store it through KeyMappingProfileManager and
 * refresh the matching adapter row.
 */
package com.talneno.gameplatform.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.Event;
import com.talneno.gameplatform.activity.BaseActivity;
import com.talneno.gameplatform.activity.ConfigurationActivity;
import com.talneno.gameplatform.activity.ConfigurationDefaultActivity;
import com.talneno.gameplatform.activity.ConfigurationNameActivity;
import com.talneno.gameplatform.activity.HardwareInformationActivity;
import com.talneno.gameplatform.activity.LoginActivity;
import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.adapter.ConfigurationRecyclerAdapter;
import com.talneno.gameplatform.entity.Configuration;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ElectricityView;
import com.talneno.keyboardsetter.R;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeripheralManagementFragment extends Fragment implements View.OnClickListener, KeyBoardService.KeyBoardServiceListener {
    private TextView mTextTitle;
    private ImageView mImageDeviceIcon;
    private TextView mTextConnection;
    private TextView mTextConnectionDevice;
    private TextView mTextDeviceDetail;
    private LinearLayout mLayoutAddConfiguration;
    private ElectricityView mElectricityView;
    private LinearLayout mLayoutElectricity;
    private ImageView mImageCharge;
    private TextView mTextElectricity;
    private RecyclerView mRecyclerConfiguration;

    private ConfigurationRecyclerAdapter mAdapter;
    private Context mContext;
    private Disposable mDisposable;
    private ProgressDialog mBluetoothConnectionProgressDialog;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Set to true only by enableOverlay once drawing over other apps is allowed; nothing here sets
     * it back to false, so it stays true for this fragment instance.
     */
    private boolean canDrawOverlays = false;
    /**
     * Set on the first qualifying onResume so that, after that, the overlay check runs again only
     * when the permission is already granted or not needed.
     */
    private boolean overlayRequested = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_peripheral_management, container, false);

        mTextTitle = (TextView) view.findViewById(R.id.tv_title);
        mImageDeviceIcon = (ImageView) view.findViewById(R.id.iv_pm_device_icon);
        mTextConnection = (TextView) view.findViewById(R.id.tv_pm_connection);
        mTextConnectionDevice = (TextView) view.findViewById(R.id.tv_pm_connection_device);
        mTextDeviceDetail = (TextView) view.findViewById(R.id.tv_pm_device_detail);
        mLayoutAddConfiguration = (LinearLayout) view.findViewById(R.id.ll_pm_add_configuration);
        mLayoutElectricity = (LinearLayout) view.findViewById(R.id.ll_electricity);
        mElectricityView = (ElectricityView) view.findViewById(R.id.ev_electricity);
        mImageCharge = (ImageView) view.findViewById(R.id.iv_charge);
        mTextElectricity = (TextView) view.findViewById(R.id.tv_electricity);

        mRecyclerConfiguration = (RecyclerView) view.findViewById(R.id.rv_configuration);

        mContext = getContext();

        // The adapter starts with an empty list; updateKeyMappingProfile fills it with local
        // profiles and, when they arrive, the server defaults.
        mAdapter = new ConfigurationRecyclerAdapter(mContext, new ArrayList<>());

        mRecyclerConfiguration.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerConfiguration.setAdapter(mAdapter);
        mAdapter.setListener(new ConfigurationRecyclerAdapter.OnClickListener() {
            @Override
            public void onDownloadClicked(ConfigurationDefault configurationDefault) {
                downloadConfigurationDefault(configurationDefault);
            }

            @Override
            public void onUpdateClicked(ConfigurationDefault configurationDefault) {
                updateConfigurationDefault(configurationDefault);
            }

            @Override
            public void onOpenClicked(KeyMappingProfile profile, ConfigurationDefault configurationDefault) {
                // Opens the game named by the default configuration's Android package, passing the
                // profile the user chose.
                Utils.openGameIssuedInstruction(getActivity(), mContext, profile, configurationDefault.getGame().getAndroidPackage());
            }

            @Override
            public void onMoreClicked(boolean isConfigurationDefault) {
                // The "more" link goes to the full defaults list, or, for user configurations, to
                // login first when nobody is signed in.
                if (isConfigurationDefault) {
                    startActivity(new Intent(getActivity(), ConfigurationDefaultActivity.class));
                } else {
                    if (ApplicationContext.getInstance().getUserManager().getCurrentUser() == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        Intent intent = new Intent(getActivity(), ConfigurationActivity.class);
                        // The target activity receives a string resource id, not text, under the
                        // "resId" extra.
                        intent.putExtra("resId", R.string.configuration_cloud_synchronization);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemClicked(KeyMappingProfile profile) {
                // 游戏切换遮罩提示
                enableOverlay();

                // When the permission was missing, enableOverlay has just opened the system
                // settings and left the flag false, so this tap does nothing and the user must tap
                // again after granting it.
                if (!canDrawOverlays) {
                    return;
                }
                //判断是否可以启动配置界面
                if (!Utils.isOpenProfile(mContext, profile)) {
                    return;
                }
                // Reached only with overlay drawing allowed and Utils.isOpenProfile accepting the
                // profile.
                Utils.showSettingView(mContext, getActivity(),profile);
            }

            @Override
            public void onDeleteClicked(KeyMappingProfile profile) {
            }
        });

        mTextTitle.setText(getString(R.string.title_peripheral_management));
        Utils.setBoldText(mTextConnection);
        mLayoutElectricity.setVisibility(View.GONE);
        mImageCharge.setVisibility(View.GONE);
        // updateView draws the header from the stored Device; the null list then shows local
        // profiles at once, before getConfigurationDefault's request returns.
        updateView();

        updateKeyMappingProfile(null);
        getConfigurationDefault();

        mLayoutAddConfiguration.setOnClickListener(this);
        view.findViewById(R.id.ll_pm_device).setOnClickListener(this);
        view.findViewById(R.id.iv_customer_service).setOnClickListener(this);
        view.findViewById(R.id.iv_customer_service).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        view.findViewById(R.id.tv_save).setVisibility(View.GONE);

        // Stops sensor rotation while this screen is built; onScreenRestore and screenRestore
        // later request portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Both registrations are undone in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so the two must stay paired.
        ApplicationContext.getInstance().getKeyBoardService().addListener(this);
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Overlay and screen handling run only when Utils.getCurrentFragment() returns 0.
        if (Utils.getCurrentFragment() != 0) {
            return;
        }
        //游戏切换遮罩申请
        if (!overlayRequested || Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(mContext)) {
            // Runs on the first resume, below API 23, or when the permission is already granted,
            // so a refused permission does not reopen the settings screen on every resume.
            overlayRequested = true;
            enableOverlay();
        }
        screenRestore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener added in onCreateView, so a destroyed view gets no more keyboard
        // callbacks.
        ApplicationContext.getInstance().getKeyBoardService().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back to the front reapplies the orientation and full-screen state that another
        // screen may have changed.
        if (!hidden) {  // 重新显示到最前端中
            screenRestore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_customer_service:
                // Opens the customer-service screen with a consult source whose three fields are
                // all null.
                ConsultSource source = new ConsultSource(null, null, null);
                Unicorn.openServiceActivity(getActivity(), getString(R.string.customer_service), source);
                break;
            case R.id.ll_pm_add_configuration:
                // Nothing happens unless a keyboard is available.
                if (!Utils.isKeyBoardAvailable(mContext)) {
                    return;
                }
                ApplicationContext.getInstance().getStatisticsManager().addConfig();
                launch(new Intent(getActivity(), ConfigurationNameActivity.class), new BaseActivity.OnStartActivityForResultListener() {
                    @Override
                    public void onStartForActivityResult(int requestCode, Intent data) {
                        // Only a result of 1 reloads the adapter's profiles from
                        // KeyMappingProfileManager.
                        if (requestCode == 1) {
                            mAdapter.setProfile(getKeyMappingProfile());
                        }
                    }
                });
                break;
            case R.id.ll_pm_device:
                // Without a keyboard, the header asks for permissions first: Bluetooth permissions
                // on Android 12 (S) and later, location permissions before that.
                if (!Utils.isKeyBoardAvailable()) {
                    String[] permissions = Constants.LOCATION_PERMISSIONS;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permissions = Constants.BLUETOOTH_PERMISSIONS;
                    }

                    launch(permissions, new BaseActivity.OnRequestMultiplePermissionsListener() {
                        @Override
                        public void onResult(boolean allPermissionsGranted) {
                            if (allPermissionsGranted) {
                                // A USB connection starts the keyboard directly; otherwise the
                                // system Bluetooth settings open so the user can pair. Nothing
                                // happens if any permission is refused.
                                if (Utils.getUsbConnected() != null) {
                                    ApplicationContext.getInstance().getKeyBoardService().initKeyBoard();
                                } else {
                                    startBluetoothSetting();
                                }
                            }
                        }
                    });
                } else {
                    // With a keyboard present, the header opens the hardware information screen
                    // instead.
                    startActivity(new Intent(getActivity(), HardwareInformationActivity.class));
                }
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 键盘连接监听回调
    @Override
    public void onKeyBoardConnecting() {
        // Keeps a reference so that updateView can dismiss the dialog when the connected or
        // disconnected callback arrives; a second connecting call replaces the reference without
        // dismissing the earlier dialog.
        mBluetoothConnectionProgressDialog = ProgressDialog.show(mContext, "Connecting", "Connection in progress...");
    }

    @Override
    public void onKeyBoardConnected() {
        // Redraws from the stored Device and refetches the defaults for its type.
        updateView();
        getConfigurationDefault();
    }

    @Override
    public void onKeyBoardDisconnected() {
        updateView();
        // The null list drops any server defaults and leaves only local profiles, and the battery
        // timer is cancelled.
        updateKeyMappingProfile(null);
        stopTimer();
    }

    @Override
    public void onKeyBoardEdition(String version) {
        // Takes the six characters at indexes 4 to 9 as the project coding; for a 12-character
        // version string that is characters 5 to 10, and a string shorter than 10 characters makes
        // substring throw.
        String coding = version.substring(4, 10);
        int type = Utils.getDeviceType(coding);
        updateView(coding, type);
        // Uses the type just derived from the coding rather than the one stored on Device, so the
        // defaults match the keyboard that just reported.
        getConfigurationDefault(type);
        ApplicationContext.getInstance().getKeyMappingProfileManager().setCurrentProfile();

        ApplicationContext.getInstance().getStatisticsManager().bluetoothConnection(coding);
    }

    @Override
    public void onKeyBoardEvent(KeyEvent event) {
    }

    @Override
    public void onKeyBoardFirmwareVersion(String version) {
    }

    @Override
    public void onKeyBoardTestMode(KeyEventTestMode testMode) {
    }

    @Override
    public void onMacroReceived(byte[] data) {
    }

    @Override
    public void onSystemConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onScreenRestore() {
        // Forces portrait and leaves full-screen when the keyboard service asks for the screen to
        // be restored.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Utils.notFullScreen();
        ApplicationContext.getInstance().getNavigator().getCurrentFragment();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        // Runs on the main thread because of ThreadMode.MAIN. Only type 1 is handled, and it
        // starts the battery timer; other event types are ignored.
        switch (event.getType()) {
            case 1:
                startTimer();
                break;
        }
    }

    private void startBluetoothSetting() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the system Bluetooth settings in a task of its own.
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both launch overloads cast the host activity to MainActivity, so hosting this fragment
     * elsewhere makes them throw ClassCastException.
     */
    private void launch(String[] permissions, BaseActivity.OnRequestMultiplePermissionsListener listener) {
        ((MainActivity) getActivity()).permissionLaunch(permissions, listener);
    }

    private void launch(Intent intent, BaseActivity.OnStartActivityForResultListener listener) {
        ((MainActivity) getActivity()).launch(intent, listener);
    }

    /**
     * Passing null means no server defaults; the adapter always gets the current local profiles
     * with it.
     */
    private void updateKeyMappingProfile(List<ConfigurationDefault> configurationDefaultList) {
        List<KeyMappingProfile> profileList = getKeyMappingProfile();

        mAdapter.setConfigurationDefaultData(configurationDefaultList, profileList);
    }

    private void getConfigurationDefault() {
        Device device = ApplicationContext.getInstance().getDevice();

        // Reads the type from the stored Device; onKeyBoardEdition calls the overload directly
        // with a fresh type.
        getConfigurationDefault(device.getType());
    }

    private void getConfigurationDefault(int type) {
        int width = Utils.getScreenWidth();
        int height = Utils.getScreenHeight();
        // The longer side is always sent as width, so the request is the same in either
        // orientation; a 1080 by 2340 portrait screen is sent as 2340 by 1080.
        int screenWidth = Math.max(width, height);
        int screenHeight = Math.min(width, height);

        // type 3 is requested as type 1
        int produceType = (type == 3) ? 1 : type;

        // The request runs on an IO thread and delivers on the main thread, and is disposed when
        // the lifecycle reaches destroy. A failure only prints and leaves the list unchanged.
        RetrofitClient.getInstance().getApi().getConfigurationDefault(screenWidth, screenHeight, produceType).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    List<ConfigurationDefault> dataList = bean.getData();
                    // An empty or missing list also returns early, so whatever defaults the
                    // adapter already shows stay in place.
                    if (dataList == null || dataList.size() <= 0) {
                        return;
                    }

                    // At most two defaults are kept: five entries become the first two, as a
                    // subList view of the response list.
                    if (dataList.size() > 2) {
                        dataList = dataList.subList(0, 2);
                    }
                    updateKeyMappingProfile(dataList);
                }, throwable -> System.out.println("throwable"));
    }

    private void updateView() {
        Device device = ApplicationContext.getInstance().getDevice();

        updateView(device.getProjectCoding(), device.getType());
    }

    private void updateView(String projectCoding, int type) {
        // The icon is shown as a background resource, so any bitmap from an earlier draw is
        // cleared first.
        mImageDeviceIcon.setImageBitmap(null);
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if (service != null && service.isKeyBoardAvailable()) {
            // With no project coding, the generic "connected" text stands in as the title.
            if (Utils.isEmptyString(projectCoding)) {
                projectCoding = getString(R.string.connected);
            }
            // Picks the device image for the given type.
            mImageDeviceIcon.setBackgroundResource(Utils.getDeviceImage(type));
            mTextConnection.setText(projectCoding);
            mTextConnectionDevice.setText("");
            mTextConnectionDevice.setTextColor(ContextCompat.getColor(mContext, R.color.color_43A5AB));
            mTextConnectionDevice.setClickable(false);
            mTextDeviceDetail.setText(R.string.detail);
        } else {
            mImageDeviceIcon.setBackgroundResource(R.mipmap.universal);
            mTextConnection.setText(R.string.device);
            mTextConnectionDevice.setText(R.string.not_connected);
            mTextConnectionDevice.setTextColor(ContextCompat.getColor(mContext, R.color.color_D10557));
            mTextConnectionDevice.setClickable(true);
            mTextDeviceDetail.setText(R.string.connect);

            // The battery row is hidden only when disconnected; while connected, updateElectricity
            // decides whether it shows.
            mLayoutElectricity.setVisibility(View.GONE);
        }

        // Any connecting dialog is dismissed in either branch, so both connect and disconnect
        // callbacks end it.
        if (mBluetoothConnectionProgressDialog != null) {
            mBluetoothConnectionProgressDialog.dismiss();
            mBluetoothConnectionProgressDialog = null;
        }
    }

    private List<KeyMappingProfile> getKeyMappingProfile() {
        KeyMappingProfileManager keyMappingProfileManager = ApplicationContext.getInstance().getKeyMappingProfileManager();
        // Without a manager the list is empty rather than null, so the adapter always gets a list.
        return (keyMappingProfileManager == null) ? new ArrayList<>() : keyMappingProfileManager.getAllKeyMappingProfile();
    }

    private void enableOverlay() {
        // From API 23 the overlay permission must be granted in system settings at runtime; below
        // that it is granted at install, so the floating window is started directly.
        if(Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                // Opens this app's overlay permission page and leaves canDrawOverlays false, so
                // the next call checks the permission again.
                startActivityForResult(intent, 0);
            } else {
                canDrawOverlays = true;
                ApplicationContext.getInstance().getKeyBoardService().initFloatingWindow();
            }
        } else {
            canDrawOverlays = true;
            ApplicationContext.getInstance().getKeyBoardService().initFloatingWindow();
        }
    }

    private void screenRestore() {
        // Leaves the screen alone while the key-setting layout is showing, so its orientation is
        // not changed underneath it.
        if (ApplicationContext.getInstance().getKeyBoardSetter().isShowKeySettingLayout()) {
            return;
        }
        int width = Utils.isLandscape(mContext);
        // A result of 1 from Utils.isLandscape requests portrait; any other value only leaves
        // full-screen.
        if (width == 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Utils.notFullScreen();
        }
    }

    private void startTimer() {
        // A non-null disposable means a timer is already running, so repeated type-1 events never
        // start a second interval.
        if (mDisposable != null) {
            return;
        }
        // The first battery refresh comes at once, then every six minutes.
        mDisposable = Observable.interval(0, 6, TimeUnit.MINUTES).compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(aLong -> {
                            // Each tick first draws the battery values the Device already holds,
                            // then asks the keyboard setter for a new reading, so the view shows
                            // what was stored before this tick's query was sent.
                            queryElectricity();
                            ApplicationContext.getInstance().getKeyBoardSetter().queryElectricQuantity();
                        }
                        , throwable -> System.out.println(""));
    }

    private void stopTimer() {
        // Clearing the reference lets a later type-1 event start a new timer after a disconnect.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private void queryElectricity() {
        // 更新电量
        Device device = ApplicationContext.getInstance().getDevice();

        updateElectricity(device.getElectricity(), device.getCharging(), device.getChargingShowElectricity(), device.getShowElectricity());
    }

    private void updateElectricity(int electricity, int charging, int chargingShowElectricity, int showElectricity) {
        // The battery row is hidden when no keyboard is available, when the device type is -1, or
        // when showElectricity is 0.
        if (!Utils.isKeyBoardAvailable()
                || ApplicationContext.getInstance().getDevice().getType() == -1
                || showElectricity == 0) {
            mLayoutElectricity.setVisibility(View.GONE);
            return;
        }

        // The charge icon shows only when charging equals 1.
        mImageCharge.setVisibility(charging == 1 ? View.VISIBLE : View.GONE);
        mElectricityView.setElectricity();

        mLayoutElectricity.setVisibility(View.VISIBLE);
        String electricityText = electricity + "%";
        // The text turns red at 20 percent or less: 21 stays the primary colour and 20 turns red.
        int textColor = electricity > 20 ? R.color.textColorPrimary : R.color.color_FF0000;
        // A chargingShowElectricity of 0 hides just the percentage text, while the battery row
        // itself stays visible.
        int visibility = (chargingShowElectricity == 0) ? View.GONE : View.VISIBLE;

        mTextElectricity.setText(electricityText);
        mTextElectricity.setTextColor(ContextCompat.getColor(mContext, textColor));
        mTextElectricity.setVisibility(visibility);
    }

    private void downloadConfigurationDefault(ConfigurationDefault configurationDefault) {
        RetrofitClient.getInstance().getApi()
                .downloadConfigurationDefault(configurationDefault.getId()).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // A non-zero server code shows the server's message, and nothing is stored.
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(mContext, bean.getMsg());
                        return;
                    }

                    // The downloaded content becomes a profile marked as default, stamped with the
                    // game id and with the configuration version as its timestamp, and its key
                    // mappings are rebuilt by Utils.getKeyMapping before compatibleProfile runs.
                    KeyMappingProfile keyMappingProfile = ((Configuration) bean.getData()).getContentJSON();
                    keyMappingProfile.setGameId(configurationDefault.getGame().getId());
                    keyMappingProfile.setTimestamp(configurationDefault.getVersion());
                    keyMappingProfile.setIsDefault(1);
                    keyMappingProfile.setKeyMappings(Utils.getKeyMapping(keyMappingProfile));

                    Utils.compatibleProfile(keyMappingProfile);

                    KeyMappingProfileManager keyMappingProfileManager = ApplicationContext.getInstance().getKeyMappingProfileManager();
                    // A non-zero result from addProfile is shown as a download toast, and the
                    // adapter is not changed.
                    int errorCode = keyMappingProfileManager.addProfile(keyMappingProfile);

                    if (errorCode != 0) {
                        ToastUtil.downloadToast(mContext, errorCode);
                        return;
                    }

                    ConfigurationDefault gameConfiguration = configurationDefault;
                    Integer gameId = gameConfiguration.getGame().getId();
                    // Reads back the stored default for this game and produce type so that the
                    // statistics call gets it with the game name set.
                    KeyMappingProfile profile = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(gameId, gameConfiguration.getProduceType());
                    profile.setGameName(gameConfiguration.getGame().getName());
                    ApplicationContext.getInstance().getStatisticsManager().downloadDefaultConfig(profile);

                    // Refreshes only the row tied to this default configuration.
                    mAdapter.updateProfile(keyMappingProfile, configurationDefault);
                }, throwable -> {
                    // A network or parse failure reports error code -1.
                    ToastUtil.downloadToast(mContext, -1);
                });
    }

    private void updateConfigurationDefault(ConfigurationDefault configurationDefault) {
        RetrofitClient.getInstance().getApi()
                .downloadConfigurationDefault(configurationDefault.getId()).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // As with download, a non-zero server code only shows the server's message.
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(mContext, bean.getMsg());
                        return;
                    }

                    // Builds the profile exactly as downloadConfigurationDefault does, so both
                    // paths store the same shape of profile.
                    KeyMappingProfile keyMappingProfile = ((Configuration) bean.getData()).getContentJSON();
                    keyMappingProfile.setGameId(configurationDefault.getGame().getId());
                    keyMappingProfile.setTimestamp(configurationDefault.getVersion());
                    keyMappingProfile.setIsDefault(1);
                    keyMappingProfile.setKeyMappings(Utils.getKeyMapping(keyMappingProfile));

                    Utils.compatibleProfile(keyMappingProfile);

                    Integer gameId = configurationDefault.getGame().getId();
                    KeyMappingProfile profile = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(gameId, configurationDefault.getProduceType());
                    // An update needs a default already stored for this game and produce type;
                    // without one it reports -1 and stores nothing.
                    if (profile == null) {
                        ToastUtil.updateToast(mContext, -1);
                        return;
                    }
                    // Reusing the stored profile's id makes updateProfile replace that entry
                    // instead of adding a second default.
                    keyMappingProfile.setId(profile.getId());
                    KeyMappingProfileManager keyMappingProfileManager = ApplicationContext.getInstance().getKeyMappingProfileManager();
                    int errorCode = keyMappingProfileManager.updateProfile(keyMappingProfile);
                    if (errorCode != 0) {
                        ToastUtil.updateToast(mContext, errorCode);
                        return;
                    }

                    // The adapter row changes only after the manager accepted the update with code
                    // 0.
                    mAdapter.updateProfile(keyMappingProfile, configurationDefault);
                }, throwable -> {
                    // A network or parse failure reports update error -1.
                    ToastUtil.updateToast(mContext, -1);
                });
    }
}
