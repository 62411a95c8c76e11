/*
 * Holds the state that screens and services share, in one eagerly built instance reached through
 * getInstance. Most members are plain slots: other code stores a keyboard, a service or a manager
 * with a setter, and readers get null until that has happened. Two parts do more. The macro slots
 * form an edit flow: setMacros takes a copy, setCurrentMacro holds one macro apart,
 * getMacroDefinition prefers that held macro, and addCurrentMacro commits it into the map.
 * Configuration strings live in a map that reads back "" for any key not set.
 */
package com.talneno.gameplatform;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.key.cmd.CmdFactory;
import com.talneno.gameplatform.key.cmd.v1.CmdFactory_v1;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.manager.MacroProfileManager;
import com.talneno.gameplatform.manager.ModeManager;
import com.talneno.gameplatform.manager.StatisticsManager;
import com.talneno.gameplatform.manager.UserManager;
import com.talneno.gameplatform.navigation.FixFragmentNavigator;
import com.talneno.gameplatform.profile.DeviceProfile;
import com.talneno.gameplatform.profile.DeviceProfileFactory;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.statistics.ServerStatistics;
import com.talneno.gameplatform.statistics.UmengStatistics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder of the connection, the managers and the state shared between screens.
 */
public class ApplicationContext {

    /**
     * Built when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final ApplicationContext INSTANCE = new ApplicationContext();

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; getConfigKeys hands out this same list, not a copy.
     */
    private static final List<String> CONFIG_KEYS = Arrays.asList("USERAGREEMENT", "PRIVACY",
            "DISCLAIMER", "MESSAGE", "POSTS", "COLLECTION", "FEEDBACK", "GAME", "COMMUNITY",
            "OSS_HOST", "WEBSITE_HOST");

    /**
     * Volatile, so a value stored on one thread is seen by a read on any other; each of these
     * reads null until its setter runs.
     */
    private volatile KeyBoard keyBoard;
    private volatile KeyBoardService keyBoardService;
    private volatile KeyBoardSetter keyBoardSetter;
    private volatile KeyMappingProfileManager keyMappingProfileManager;
    private volatile MacroProfileManager macroProfileManager;
    private volatile ModeManager modeManager;
    private volatile StatisticsManager statisticsManager;
    private volatile UserManager userManager;
    /**
     * Unlike the volatile slots, a write here is only sure to be seen by another thread through
     * some other synchronization.
     */
    private FixFragmentNavigator navigator;
    /**
     * Starts as a fresh Device, so getDevice gives a non-null value before setDevice is first
     * called.
     */
    private volatile Device device = new Device();
    // type 1 until the device reports its own
    private volatile DeviceProfile deviceProfile = DeviceProfileFactory.newDeviceProfile(1);
    /**
     * Final and built once, so every caller shares the same factory.
     */
    private final CmdFactory cmdFactory = new CmdFactory_v1();
    private JavascriptInterface communityJavascriptInterface;
    private JavascriptInterface webJavascriptInterface;
    /**
     * A plain HashMap with no locking; getConfig turns a missing key or a stored null into "".
     */
    private final Map<String, String> configs = new HashMap<>();
    private volatile boolean initConfiguration;
    private boolean messageRemind;
    private boolean recreate;
    private volatile boolean openProfile;
    /**
     * A copy of the current profile's macros: KeyBoardSetter.saveMacros clears the profile's map
     * and then fills it again from here.
     */
    private Map<String, MacroDefinition> macros = new HashMap<>();
    /**
     * A macro being edited: found by getMacroDefinition, stored by addCurrentMacro.
     */
    private MacroDefinition currentMacro;
    /**
     * LinkedHashMap keeps insertion order, so iterating getPlatformPageMap yields keys 1, 2, 3, 4
     * in that order; the map itself is returned, so a caller's change is seen by all.
     */
    private final Map<Integer, String> platformPageMap = new LinkedHashMap<>();
    /**
     * Only the array reference is volatile; the setter stores the caller's array as is, so later
     * writes to its bytes show through the getter.
     */
    private volatile byte[] usbUpgradeData;
    // StatisticsManager holds its listeners weakly
    private ServerStatistics serverStatistics;
    private UmengStatistics umengStatistics;

    /**
     * Private, so INSTANCE is the only object; it fills the platform map once, in key order.
     */
    private ApplicationContext() {
        platformPageMap.put(1, "PC");
        platformPageMap.put(2, "Switch");
        platformPageMap.put(3, "Android");
        platformPageMap.put(4, "iOS");
    }

    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    public KeyBoard getKeyBoard() {
        return keyBoard;
    }

    public void setKeyBoard(KeyBoard keyBoard) {
        this.keyBoard = keyBoard;
    }

    public KeyBoardService getKeyBoardService() {
        return keyBoardService;
    }

    public void setKeyBoardService(KeyBoardService keyBoardService) {
        this.keyBoardService = keyBoardService;
    }

    public KeyBoardSetter getKeyBoardSetter() {
        return keyBoardSetter;
    }

    public void setKeyBoardSetter(KeyBoardSetter keyBoardSetter) {
        this.keyBoardSetter = keyBoardSetter;
    }

    public KeyMappingProfileManager getKeyMappingProfileManager() {
        return keyMappingProfileManager;
    }

    public void setKeyMappingProfileManager(KeyMappingProfileManager keyMappingProfileManager) {
        this.keyMappingProfileManager = keyMappingProfileManager;
    }

    public MacroProfileManager getMacroProfileManager() {
        return macroProfileManager;
    }

    public void setMacroProfileManager(MacroProfileManager macroProfileManager) {
        this.macroProfileManager = macroProfileManager;
    }

    public ModeManager getModeManager() {
        return modeManager;
    }

    public void setModeManager(ModeManager modeManager) {
        this.modeManager = modeManager;
    }

    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    /**
     * Each call builds a new ServerStatistics and UmengStatistics from the application context and
     * adds both to the given manager. It needs GamePlatformApplication.onCreate to have run first,
     * and a null manager throws at addListener. The two fields keep only the latest pair.
     */
    public void setStatisticsManager(StatisticsManager statisticsManager) {
        this.statisticsManager = statisticsManager;
        serverStatistics = new ServerStatistics(GamePlatformApplication.getContext());
        umengStatistics = new UmengStatistics(GamePlatformApplication.getContext());
        statisticsManager.addListener(serverStatistics);
        statisticsManager.addListener(umengStatistics);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public FixFragmentNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(FixFragmentNavigator navigator) {
        this.navigator = navigator;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Each call replaces the profile with a new one from the factory; the previous profile object
     * is not changed.
     */
    public void setKeyBoardType(int type) {
        deviceProfile = DeviceProfileFactory.newDeviceProfile(type);
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public CmdFactory getCmdFactory() {
        return cmdFactory;
    }

    public JavascriptInterface getCommunityJavascriptInterface() {
        return communityJavascriptInterface;
    }

    public void setCommunityJavascriptInterface(JavascriptInterface communityJavascriptInterface) {
        this.communityJavascriptInterface = communityJavascriptInterface;
    }

    public JavascriptInterface getWebJavascriptInterface() {
        return webJavascriptInterface;
    }

    public void setWebJavascriptInterface(JavascriptInterface webJavascriptInterface) {
        this.webJavascriptInterface = webJavascriptInterface;
    }

    /**
     * For example, before setConfig("PRIVACY", ...) runs, getConfig("PRIVACY") returns "" rather
     * than null.
     */
    public String getConfig(String key) {
        String config = configs.get(key);
        return config == null ? "" : config;
    }

    /**
     * A later call with the same key overwrites the earlier value.
     */
    public void setConfig(String key, String config) {
        configs.put(key, config);
    }

    public List<String> getConfigKeys() {
        return CONFIG_KEYS;
    }

    public boolean isInitConfiguration() {
        return initConfiguration;
    }

    public void setInitConfiguration(boolean initConfiguration) {
        this.initConfiguration = initConfiguration;
    }

    public boolean isMessageRemind() {
        return messageRemind;
    }

    public void setMessageRemind(boolean messageRemind) {
        this.messageRemind = messageRemind;
    }

    public boolean isRecreate() {
        return recreate;
    }

    public void setRecreate(boolean recreate) {
        this.recreate = recreate;
    }

    public boolean isOpenProfile() {
        return openProfile;
    }

    public void setOpenProfile(boolean openProfile) {
        this.openProfile = openProfile;
    }

    /**
     * The held macro wins over the map, so a macro being edited is found even before it is
     * committed. Map keys are the decimal text of keyData: keyData 17 looks up "17".
     */
    public MacroDefinition getMacroDefinition(long keyData) {
        if (currentMacro != null && currentMacro.getKeyData() == keyData) {
            return currentMacro;
        }
        return macros.get(String.valueOf(keyData));
    }

    /**
     * An entry with the same keyData is replaced.
     */
    public void addMacroDefinition(MacroDefinition macroDefinition) {
        macros.put(String.valueOf(macroDefinition.getKeyData()), macroDefinition);
    }

    /**
     * Also drops the held macro when its keyData matches, so a later addCurrentMacro cannot put it
     * back.
     */
    public void removeMacroDefinition(long keyData) {
        macros.remove(String.valueOf(keyData));
        if (currentMacro != null && currentMacro.getKeyData() == keyData) {
            currentMacro = null;
        }
    }

    /**
     * Copies into a new HashMap, so later adds or removes on either map do not reach the other;
     * the MacroDefinition objects themselves are shared. A null argument throws
     * NullPointerException.
     */
    public void setMacros(Map<String, MacroDefinition> macros) {
        this.macros = new HashMap<>(macros);
    }

    /**
     * Resets to an empty map and drops the held macro, so getMacroDefinition returns null for
     * every key afterwards.
     */
    public void removeMacros() {
        macros = new HashMap<>();
        currentMacro = null;
    }

    /**
     * Only holds the macro; it does not reach the map until addCurrentMacro runs.
     */
    public void setCurrentMacro(MacroDefinition currentMacro) {
        this.currentMacro = currentMacro;
    }

    /**
     * Does nothing when no macro is held; otherwise it stores the macro under its keyData and then
     * clears the slot.
     */
    public void addCurrentMacro() {
        if (currentMacro == null) {
            return;
        }
        addMacroDefinition(currentMacro);
        currentMacro = null;
    }

    public Map<Integer, String> getPlatformPageMap() {
        return platformPageMap;
    }

    public byte[] getUsbUpgradeData() {
        return usbUpgradeData;
    }

    public void setUsbUpgradeData(byte[] usbUpgradeData) {
        this.usbUpgradeData = usbUpgradeData;
    }

    /**
     * The top activity's fragment manager, or null when it has none.
     */
    public FragmentManager getFragmentManager() {
        // instanceof is false for null too, so null comes back both when no activity is tracked
        // and when the top one is not a FragmentActivity.
        ComponentActivity activity = ActivityManager.getInstance().getActivity();
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }
}
