/*
 * Hosts the app's main screen: a bottom navigation bar over five fragment tabs, backed by the
 * keyboard service. onCreate sets the status bar colour, writes dp-based sizes into Constants, and
 * starts or reuses KeyBoardService. Navigation is built once the service is known. That is
 * synchronous if ApplicationContext already holds it, or inside onServiceConnected after binding.
 * initNavigator registers a FixFragmentNavigator, builds the graph, and publishes the navigator in
 * ApplicationContext, where onKeyDown and setBottomMenuChecked read it. Each onResume refreshes
 * the unread-message badge from the server and reinitialises the keyboard.
 */
package com.talneno.gameplatform.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.KeyBoardSetter;
import com.talneno.gameplatform.entity.Message;
import com.talneno.gameplatform.fragment.CommunityFragment;
import com.talneno.gameplatform.fragment.GameFragment;
import com.talneno.gameplatform.fragment.MacroFragment;
import com.talneno.gameplatform.fragment.PeripheralManagementFragment;
import com.talneno.gameplatform.fragment.PersonalCenterFragment;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.manager.StatisticsManager;
import com.talneno.gameplatform.navigation.FixFragmentNavigator;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.ServerUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.LocationPermissionsDialog;
import com.talneno.keyboardsetter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{

    private BottomNavigationView mBottomNavigationView;
    /**
     * Filled either by the binder in onServiceConnected or, if still null, from ApplicationContext
     * in onResume.
     */
    private KeyBoardService mKeyBoardService;
    private NavController mNavController;
    /**
     * Posts to the main looper, so the delayed location prompt runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // startKeyBoardService must run before initViews. When the service already exists, it
        // builds the bottom bar and navigator synchronously, and the recreate branch of initViews
        // then uses both through setBottomMenuChecked.
        super.onCreate(savedInstanceState);
        setWindowStatusBarColor(this);
        initConfiguration();
        startKeyBoardService();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        messageRemind();

        // The service is read from ApplicationContext rather than from the field, so it is found
        // even when this activity did not do the binding. initKeyBoard runs on every resume.
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if(service != null){
            service.initKeyBoard();

            if(mKeyBoardService == null){
                mKeyBoardService = service;
            }
        }
        checkOnScreenWindowStatus();

        KeyBoardSetter setter = ApplicationContext.getInstance().getKeyBoardSetter();
        if(setter != null){
            setter.notFullScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("onDestroy", "onDestroy");

        // The keyboard is put back into normal mode only when Utils reports it as available.
        if(Utils.isKeyBoardAvailable())
            ApplicationContext.getInstance().getKeyBoardService().setKeyBoardToNormalMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the community JavascriptInterface only when one is registered.
        // Otherwise only the superclass sees them.
        JavascriptInterface communityJavascriptInterface = ApplicationContext.getInstance().getCommunityJavascriptInterface();
        if(communityJavascriptInterface != null){
            communityJavascriptInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FixFragmentNavigator navigator = ApplicationContext.getInstance().getNavigator();
        // A key the navigator does not consume gets the Activity's default handling.
        if(navigator != null && navigator.onKeyDown(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        //按下Home键离开时，切换回竖屏
        KeyBoardSetter setter = ApplicationContext.getInstance().getKeyBoardSetter();
        // Locking to portrait and hiding the macro setting view both happen only when a
        // KeyBoardSetter exists.
        if(setter != null){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setter.hideMacroSettingView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onStop", "onStop");
    }

    private void setWindowStatusBarColor(Activity activity) {
        try {
            // setStatusBarColor exists from API 21. Any exception is swallowed, leaving the
            // default status bar colour.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.color_141921));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fullScreen(){
        // requestWindowFeature only takes effect before the content view is set, so this has to
        // run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startKeyBoardService() {
        // If a service instance is already registered, nothing is started or bound and navigation
        // is built immediately.
        if(ApplicationContext.getInstance().getKeyBoardService() != null){
            initNavigator();
            return;
        }
        Intent intent = new Intent(this, KeyBoardService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android O onward a service started from the app must use startForegroundService,
        // and that service must then call startForeground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // Binding after starting hands back the in-process service through BinderImpl. Navigation
        // is built only once that connection arrives.
        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                KeyBoardService.BinderImpl binder = (KeyBoardService.BinderImpl)service;
                mKeyBoardService = binder.getService();

                initNavigator();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    private void createFileCatalogue(){
        StringBuilder sb = new StringBuilder();
        // Builds <external storage root>/GamePlatform. mkdirs also creates missing parents, and
        // its boolean result is not checked.
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append("GamePlatform");
        File file = new File(sb.toString());
        if(!file.exists()){
            file.mkdirs();
        }
    }

    private void initViews() {
        createFileCatalogue();

        // On a recreate, the fifth menu item (personal center) is selected and the flag is
        // cleared, so the next normal start behaves as usual. Statistics and the location prompt
        // are skipped.
        if(ApplicationContext.getInstance().isRecreate()){
            setBottomMenuChecked(4);
            ApplicationContext.getInstance().setRecreate(false);
            return;
        }

        StatisticsManager statisticsManager = new StatisticsManager();
        ApplicationContext.getInstance().setStatisticsManager(statisticsManager);
        ApplicationContext.getInstance().getStatisticsManager().openApp();

        // The location prompt is shown 500 ms after start-up, through the main-looper handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLocationPermission();
            }
        }, 500);
    }

    private void initBottomNavigation(){
        // initNavigator can run more than once, so the view lookup and tint setup happen only the
        // first time.
        if(mBottomNavigationView != null){
            return;
        }

        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
        // A null tint list disables tinting, so the icons show their own selector colours.
        mBottomNavigationView.setItemIconTintList(null);
    }

    private void initNavigator() {
        initBottomNavigation();

        Fragment hostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigator is registered on the controller's provider before the graph is built. That
        // lets the destinations it creates be handled by it.
        mNavController = NavHostFragment.findNavController(hostFragment);

        FixFragmentNavigator fragmentNavigator = new FixFragmentNavigator(this,
                hostFragment.getChildFragmentManager(), hostFragment.getId());

        NavigatorProvider navigatorProvider = mNavController.getNavigatorProvider();
        navigatorProvider.addNavigator(fragmentNavigator);
        NavGraph navGraph = initNavGraph(navigatorProvider, fragmentNavigator);

        mNavController.setGraph(navGraph);
        // Each menu item id is used directly as a destination id, so the menu ids in the layout
        // must match those added in initNavGraph.
        mBottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                mNavController.navigate(item.getItemId());
                return true;
            }
        });

        // A navigator left in ApplicationContext by an earlier instance of this activity passes
        // its current fragment to the new one before it is replaced.
        FixFragmentNavigator fragmentNavigator1 = ApplicationContext.getInstance().getNavigator();
        if(fragmentNavigator1 != null){
            fragmentNavigator.setCurrentFragment(fragmentNavigator1.getCurrentFragment());
        }
        ApplicationContext.getInstance().setNavigator(fragmentNavigator);
    }

    /**
     * Adds the five tab destinations in bottom-bar order, which is the order
     * setBottomMenuChecked's index relies on. The start tab is chosen by isRecreate at the moment
     * the graph is built. That means it depends on whether initViews has already cleared the flag.
     */
    private NavGraph initNavGraph(NavigatorProvider provider, FixFragmentNavigator navigator){
        NavGraph navGraph = new NavGraph(new NavGraphNavigator(provider));
        FragmentNavigator.Destination dest = navigator.createDestination();
        dest.setId(R.id.navigation_peripheral_management);
        dest.setClassName(PeripheralManagementFragment.class.getCanonicalName());
        navGraph.addDestination(dest);

        dest = navigator.createDestination();
        dest.setId(R.id.navigation_macro);
        dest.setClassName(MacroFragment.class.getCanonicalName());
        navGraph.addDestination(dest);

        dest = navigator.createDestination();
        dest.setId(R.id.navigation_game);
        dest.setClassName(GameFragment.class.getCanonicalName());
        navGraph.addDestination(dest);

        dest = navigator.createDestination();
        dest.setId(R.id.navigation_community);
        dest.setClassName(CommunityFragment.class.getCanonicalName());
        navGraph.addDestination(dest);

        dest = navigator.createDestination();
        dest.setId(R.id.navigation_personal_center);
        dest.setClassName(PersonalCenterFragment.class.getCanonicalName());
        navGraph.addDestination(dest);

        navGraph.setStartDestination(ApplicationContext.getInstance().isRecreate() ?
                R.id.navigation_personal_center : R.id.navigation_peripheral_management);
        return navGraph;
    }

    private void enableOverlay(){

        // On API 23 and above, without overlay permission, the system overlay settings page for
        // this package opens with request code 0. Its result comes back through onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 0);
                return;
            }
        }
    }

    private void getLocationPermission() {

        // Any stored value other than "no" skips the prompt. The positive button stores "yes",
        // while the negative button leaves "no", so the dialog returns on the next normal start.
        if(!Utils.getLocationPermission().equals("no")){
            return;
        }

        LocationPermissionsDialog dialog = new LocationPermissionsDialog(this).builder();
        dialog.setListener(new LocationPermissionsDialog.PrivacyPolicyDialogListener() {
            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
                Utils.setLocationPermission("yes");
                // The second, system-location prompt is reached only after the first dialog is
                // accepted. It is tracked by its own flag and shown with showLocation.
                showLocationPermissionRequest();
            }
        });
        dialog.show();
    }

    private void showLocationPermissionRequest(){

        if(!Utils.getLocationPermission2().equals("no")){
            return;
        }

        LocationPermissionsDialog dialog = new LocationPermissionsDialog(this).builder();
        dialog.setListener(new LocationPermissionsDialog.PrivacyPolicyDialogListener() {
            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
                Utils.setLocationPermission2("yes");
            }
        });
        dialog.showLocation();
    }

    private void grantPermissions() {
        // Only permissions not yet granted are collected, and they are requested together with
        // request code 0. Nothing is requested when every one is already granted.
        final String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };

        List<String> mPermissionList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            String[] requestList = new String[mPermissionList.size()];
            mPermissionList.toArray(requestList);

            requestPermissions(requestList, 0);

        }
    }

    /**
     * Same check-then-request pattern as grantPermissions, limited to the storage and camera
     * permissions.
     */
    private void grantCameraPermissions() {
        final String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };

        List<String> mPermissionList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            String[] requestList = new String[mPermissionList.size()];
            mPermissionList.toArray(requestList);

            requestPermissions(requestList, 0);

        }
    }

    private void initConfiguration() {
        // These fixed dp sizes are converted to pixels for this screen's density and stored in
        // shared Constants fields before anything else reads them.
        Constants.NORMAL_SIZE = Utils.dp2px(this,40);
        Constants.NORMAL_TOUCHED_SIZE = Utils.dp2px(this,60);
        Constants.SPECIAL_SIZE = Utils.dp2px(this,59);
        Constants.SPECIAL_TOUCHED_SIZE = Utils.dp2px(this,80);

        ServerUtil.initConfiguration(this);
    }

    private void checkOnScreenWindowStatus(){
        if (Build.VERSION.SDK_INT >= 23) {
            Settings.canDrawOverlays(this);
        }
    }

    /**
     * position is a menu index, and the same index is given to the navigator as its current
     * fragment. Both the bottom bar and a navigator must already be set before this is called.
     */
    private void setBottomMenuChecked(int position){
        mBottomNavigationView.getMenu().getItem(position).setChecked(true);
        ApplicationContext.getInstance().getNavigator().setCurrentFragment(position);
    }

    private void messageRemind(){
        RetrofitClient.getInstance().getApi().getMessageReplyUnreadList()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(messageDataBean -> {
                    // A non-zero code is only logged, and the badge keeps its previous state.
                    if (messageDataBean.getCode() != 0) {
                        Log.e("MainActivity","messageRemind Error = "+messageDataBean.getMsg());
                    } else {
                        boolean isRemind = false;

                        // Unread counts are summed across all messages. For example, counts 0, 2
                        // and 1 give 3, which turns the reminder on. An empty list gives 0, which
                        // turns it off.
                        int unReadNum = 0;
                        for (Message message : messageDataBean.getData()) {
                            unReadNum += message.getUnreadCount();
                        }

                        if (unReadNum > 0) {
                            isRemind = true;
                        }

                        ApplicationContext.getInstance().setMessageRemind(isRemind);
                        setRemind();
                    }
                }, throwable -> {
                    // A network or parse failure leaves the badge unchanged.
                    System.out.println("throwable");
                });
    }

    private void setRemind(){

        // Swaps the personal center tab's icon selector between the reminder and plain variants
        // according to the flag stored in ApplicationContext.
        MenuItem bottom = mBottomNavigationView.getMenu().findItem(R.id.navigation_personal_center);
        if(ApplicationContext.getInstance().isMessageRemind()){
            bottom.setIcon(R.drawable.tab_personal_center_remind_selector);
        }else{
            bottom.setIcon(R.drawable.tab_personal_center_selector);
        }
    }
}
