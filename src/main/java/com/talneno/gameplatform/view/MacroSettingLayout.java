/*
 * Hosts the macro editor in an on-screen window and feeds it two kinds of device input. Test-mode
 * key events are buffered until an end event. They are then merged into KeyMapping objects from
 * button bits looked up in keyList, from the D-pad bits and from the first off-centre stick
 * values, and handed to MacroSettingView. Raw recorded macro reports are queued, then sorted by
 * their third byte and parsed into MacroChildKey entries when recording ends. Recording ends by an
 * explicit call or through one of two watchdog threads. Saving goes through MacroProfileManager,
 * which adds or updates depending on the row id.
 */
package com.talneno.gameplatform.view;

import android.content.Context;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.KeyBoardSetter;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.KeyConstants;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.manager.MacroProfileManager;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.gameplatform.view.config.macro.MacroSettingView;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacroSettingLayout extends OnScreenAbsoluteLayout {
    private Context context;
    private MacroSettingView settingView;
    private boolean isVisible = false;
    private KeyBoardSetter keyBoardSetter;
    /**
     * Mappings collected for the current batch, keyed by key code so that each code appears once.
     */
    private Map<Integer, KeyMapping> keyMappingMap = new HashMap<>();
    /**
     * Test-mode events buffered since the last delivered batch.
     */
    private List<KeyEventTestMode> keyEventList = new ArrayList<>();
    /**
     * Raw macro reports since recording started; they are only touched inside the synchronized
     * recording methods.
     */
    private List<byte[]> recordMacroList = new ArrayList<>();
    private List<Key> keyList = new ArrayList<>();
    /**
     * Idle watchdog: it ends recording once a sleep period passes with no new report.
     */
    private MyThread checkEndRecordingMacro;
    /**
     * Overall limit: nothing resets this thread, so it ends recording 240 s after it starts unless
     * endRecordingMacroReport runs first.
     */
    private MyThread checkRecordingTimeout;
    private MacroProfile macroProfile;

    public MacroSettingLayout(Context context, KeyBoardSetter keyBoardSetter) {
        super(context);
        this.context = context;
        this.keyBoardSetter = keyBoardSetter;
        init();
    }

    /**
     * Each call builds a fresh MacroSettingView. settingView stays null until this runs, and
     * hideSettingView and endRecordingMacroReport rely on it.
     */
    public void showMacro(MacroProfile macroProfile) {
        this.macroProfile = macroProfile;
        settingView = new MacroSettingView(MacroSettingLayout.this.context, macroProfile);
        settingView.setListener(new MacroSettingView.KeySettingViewListener() {
            @Override
            public void onSynced(MacroProfile macroProfile) {
                int ret = saveMacro(macroProfile);
                // A failed save has already shown a toast in saveMacro, so the macro is not sent
                // to the device.
                if (ret != 0) {
                    return;
                }
                ApplicationContext.getInstance().getKeyBoardSetter().sendMacro(macroProfile);
            }

            @Override
            public void onCanceled() {
                show(false);
                Device device = ApplicationContext.getInstance().getDevice();
                // Falls back to the game-pad type unless the connected device reports itself as a
                // keyboard, and also when no device is present.
                int keyboardType = KeyConstants.TYPE_GAME_PAD;
                if (device != null && device.getType() == KeyConstants.TYPE_KEY_BOARD) {
                    keyboardType = KeyConstants.TYPE_KEY_BOARD;
                }
                ApplicationContext.getInstance().setKeyBoardType(keyboardType);
                KeyBoardService keyBoardService = ApplicationContext.getInstance().getKeyBoardService();
                keyBoardService.setKeyBoardToNormalMode();
                keyBoardService.restoreScreen();
            }

            @Override
            public void onConfirmed(MacroProfile macroProfile) {
                int ret = saveMacro(macroProfile);
                // Only a successful save closes the editor; on failure the editor stays open with
                // the toast shown.
                if (ret == 0) {
                    onCanceled();
                }
            }
        });
        settingView.show(true);
    }

    public void onKeyBoardTestMode(KeyEventTestMode keyEvent) {
        if (!keyEvent.isEnd()) { // 没有结束，就保存keyevent
            keyEventList.add(keyEvent);
            return;
        }
        // At the end event all buffered events are merged: every distinct pressed bit is matched
        // against keyList and the matching key codes are added.
        List<Integer> keys = getKeys();
        for (Key key : keyList) {
            int keyFlag = 0;
            for(int k : keys) {
                if (key.getReportKeyCode() == k) {
                    keyFlag = k;
                    break;
                }
            }
            // 0 marks no match, since no entry in keyList has a report code of 0.
            if (keyFlag == 0) {
                continue;
            }

            int keyCode = key.getKeyCode();
            addKeyMapping(keyCode);
        }

        // Direction and stick mappings are added after the buttons; addKeyMapping skips any code
        // already present.
        directionChange(keys);

        rockerChange();
        List<KeyMapping> keyMappingList = new ArrayList<>(keyMappingMap.values());
        // With nothing mappable the view is not notified.
        if (keyMappingList.size() == 0) {
            return;
        }
        settingView.macroReceived(keyMappingList);
        // Clearing after delivery starts the next batch from empty.
        keyMappingMap.clear();
        keyEventList.clear();
    }

    /**
     * Starts both watchdogs only when none are running. It is called for every report, so the
     * first report of a recording starts them.
     */
    public synchronized void startRecordingMacroReport() {
        if (checkEndRecordingMacro != null) {
            return;
        }
        checkEndRecordingMacro = new MyThread(120 * 1000);
        checkEndRecordingMacro.start();
        checkRecordingTimeout = new MyThread(240 * 1000);
        checkRecordingTimeout.start();
    }

    public synchronized void endRecordingMacroReport() {
        // With no recording active, the view still gets a call, with an empty list.
        if (checkEndRecordingMacro == null) {
            settingView.recordMacro(new ArrayList<MacroChildKey>());
            recordMacroList.clear();
            return;
        }
        recordingMacroSort();

        List<MacroChildKey> macroChildKeyList = new ArrayList<>();
        for (byte[] recordMacro : recordMacroList) {
            MacroChildKey macroChildKey = getMacroChildKey(recordMacro);
            macroChildKeyList.add(macroChildKey);
        }

        settingView.recordMacro(macroChildKeyList);
        recordMacroList.clear();

        // Stops and drops both threads so that the next report starts a new recording. When a
        // watchdog calls this itself, its loop exits after this returns.
        checkEndRecordingMacro.stop(true);
        checkEndRecordingMacro = null;
        checkRecordingTimeout.stop(true);
        checkRecordingTimeout = null;
    }

    /**
     * startRecordingMacroReport runs first so that the thread exists. Setting isNormal marks the
     * idle watchdog active again, so its current sleep does not end the recording.
     */
    public synchronized void recordingMacroReport(byte[] bytes) {
        recordMacroList.add(bytes);
        startRecordingMacroReport();
        checkEndRecordingMacro.setNormal(true);
    }

    public int hideSettingView() {
        // Requires showMacro to have run first.
        return settingView.hideSettingView();
    }



    /**
     * Reports the flag kept by show instead of the View's own visibility check.
     */
    @Override
    public boolean isShown() {
        return isVisible;
    }

    public void show(boolean show) {
        if (!show) { // 隐藏
            isVisible = false;
            // Removal expects the view to be attached, so show(false) and show(true) are expected
            // to alternate.
            windowManager.removeView(this);
            if (settingView != null) {
                settingView.showSettingView(false);
            }
        } else {
            windowManager.addView(this, layoutParams);
            isVisible = true;
        }

    }

    private int saveMacro(MacroProfile macroProfile) {
        // Stamps the profile with the current device type, so a device must be present.
        macroProfile.setDeviceType(ApplicationContext.getInstance().getDevice().getType());
        MacroProfileManager macroProfileManager = ApplicationContext.getInstance().getMacroProfileManager();
        int ret;
        // A row id of 0 marks a profile that is not stored yet, so it is added; otherwise the
        // existing row is updated. Any non-zero result counts as a failure.
        if (macroProfile.getRowId() == 0) {
            ret = macroProfileManager.addProfile(macroProfile);
        } else {
            ret = macroProfileManager.updateProfile(macroProfile);
        }
        if (ret != 0) {
            ToastUtil.showToast(context, context.getString(R.string.save_failed));
        }
        return ret;
    }

    private void directionChange(List<Integer> keys) {
        // Example: keys containing 256 and 128 give 214, and 512 alone gives 212. Up is checked
        // before down and left before right, so at most one direction code is added per batch.
        boolean isUpPress = containsKey(256, keys);
        boolean isDownPress = containsKey(512, keys);
        boolean isLeftPress = containsKey(64, keys);
        boolean isRightPress = containsKey(128, keys);

        if (isUpPress) { // up
            int value;
            if (isLeftPress || isRightPress) { // 左上或右上
                if (isLeftPress) {
                    value = 213;
                } else {
                    value = 214;
                }
            } else {
                value = 211;
            }
            addKeyMapping(value);
            return;
        }

        if (isDownPress) {
            int value = 0;
            if (isLeftPress || isRightPress) { // 左下或右下
                if (isLeftPress) {
                    value = 215;
                } else {
                    value = 216;
                }
            } else {
                value = 212;
            }
            addKeyMapping(value);
            return;
        }

        if (isLeftPress) { // left
            addKeyMapping(209);
            return;
        }

        if (isRightPress) { // right
            addKeyMapping(210);
        }
    }

    private void rockerChange() {
        // Example: a left stick at (128, 40) with the right stick at 128 on both axes adds 227
        // from the left stick and nothing from the right.
        int[] values = getRockerValues();

        int lx = values[0];
        int ly = values[1];
        int rx = values[2];
        int ry = values[3];

        int value = getLeftRockerValue(lx, ly);
        if (value != -1) {
            addKeyMapping(value);
        }

        value = getRightRockerValue(rx, ry);
        if (value != -1) {
            addKeyMapping(value);
        }
    }

    /**
     * A new NewGamePadProfile supplies the mapping for the code. Codes whose mapping has neither
     * an image nor a name are dropped.
     */
    private void addKeyMapping(int keyCode) {
        if (keyMappingMap.containsKey(keyCode)) {
            return;
        }
        NewGamePadProfile profile = new NewGamePadProfile();
        KeyMapping keyMapping = profile.newKeyMapping(keyCode);
        if (keyMapping.getImage() == null && Utils.isEmptyString(keyMapping.getName())) {
            return;
        }
        keyMappingMap.put(keyCode, keyMapping);
    }

    private List<Integer> getKeys() {
        // Union of every buffered event's keys, in first-seen order and without duplicates.
        List<Integer> keys = new ArrayList<>();
        for (KeyEventTestMode keyEvent : keyEventList) {
            for (int key : keyEvent.getKeys()) {
                if (keys.contains(key)) {
                    continue;
                }
                keys.add(key);
            }
        }
        return keys;
    }

    private int[] getRockerValues() {
        // 128 is treated as the unset value. Each axis keeps the first value other than 128 seen
        // across the buffered events, so later movement on the same axis is ignored.
        int lx = 128;
        int ly = 128;
        int rx = 128;
        int ry = 128;
        for (KeyEventTestMode keyEvent : keyEventList) {
            if (lx == 128 && keyEvent.leftRockerXValue != 128) {
                lx = keyEvent.leftRockerXValue;
            }
            if (ly == 128 && keyEvent.leftRockerYValue != 128) {
                ly = keyEvent.leftRockerYValue;
            }
            if (rx == 128 && keyEvent.rightRockerXValue != 128) {
                rx = keyEvent.rightRockerXValue;
            }
            if (ry == 128 && keyEvent.rightRockerYValue != 128) {
                ry = keyEvent.rightRockerYValue;
            }
        }
        return new int[] {lx, ly, rx, ry};
    }

    private boolean containsKey(int key, List<Integer> keyList) {
        for (int k : keyList) {
            if (k == key) {
                return true;
            }
        }
        return false;
    }

    // 上报的按键位与按键码的对应关系
    private void init() {
        // Maps a bit in the reported key mask to the key code passed to addKeyMapping. Bits 64,
        // 128, 256 and 512 have no entry here because directionChange handles them.
        keyList.add(new Key(1, 160));
        keyList.add(new Key(2, 161));
        keyList.add(new Key(4, 162));
        keyList.add(new Key(8, 163));
        keyList.add(new Key(2048, 171));
        keyList.add(new Key(4096, 164));
        keyList.add(new Key(8192, 165));
        keyList.add(new Key(16384, 166));
        keyList.add(new Key(32768, 167));
        keyList.add(new Key(65536, 168));
        keyList.add(new Key(131072, 169));
        keyList.add(new Key(1048576, 170));
        keyList.add(new Key(2097152, 172));
        keyList.add(new Key(4194304, 174));
        keyList.add(new Key(8388608, 173));
        keyList.add(new Key(16777216, 1));
        keyList.add(new Key(33554432, 2));
        keyList.add(new Key(67108864, 3));
        keyList.add(new Key(134217728, 4));
    }

    /**
     * Pairs one report bit with its key code.
     */
    private static class Key {
        private int reportKeyCode;
        private int keyCode;

        Key(int reportKeyCode, int keyCode) {
            this.reportKeyCode = reportKeyCode;
            this.keyCode = keyCode;
        }

        public int getReportKeyCode() {
            return reportKeyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }

    /**
     * Sorts in place with byte 2 read as unsigned (0 to 255), so 0x80 sorts after 0x7F rather than
     * before. Collections.sort is stable, so equal values keep their arrival order.
     */
    private void recordingMacroSort() {
        // 按 byte[2] 升序排序
        Collections.sort(recordMacroList, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] macro1, byte[] macro2) {
                int uMacro1 = macro1[2] & 0xff;
                int uMacro2 = macro2[2] & 0xff;
                return Integer.compare(uMacro1, uMacro2);
            }
        });
    }

    /**
     * Bytes 3 and 4 form one big-endian unsigned value and bytes 5 and 6 form another; bytes 7 up
     * to, but not including, the last byte are key values. Example: a 10-byte report yields keys
     * from bytes 7 and 8, and bytes 3 and 4 of 0x01 and 0x2C give 300. A report needs at least 8
     * bytes, or the array size goes negative.
     */
    private MacroChildKey getMacroChildKey(byte[] recordMacro) {
        int val1 = ((recordMacro[3] & 0xff) << 8) | (recordMacro[4] & 0xff); // 按键压下时间
        int val2 = ((recordMacro[5] & 0xff) << 8) | (recordMacro[6] & 0xff); // 按键间隔时间
        int[] temp = new int[recordMacro.length - 8];
        for (int j = 7; j < recordMacro.length - 1; j++) { // 遍历recordMacro, 把key保存到临时组
            temp[j - 7] = recordMacro[j] & 0xff; // 按键key
        }
        MacroChildKey macroChildKey = new MacroChildKey();
        macroChildKey.setValue(temp);
        macroChildKey.setKeepTime(val1);
        macroChildKey.setIntervalTime(val2);
        return macroChildKey;
    }

    /**
     * Returns -1 when both axes read 128. Traces: (128, 200) gives 228, (128, 50) gives 227, (255,
     * 128) gives 226, (255, 0) gives 230, (255, 255) gives 232, (0, 128) gives 225, (0, 255) gives
     * 231 and (0, 0) gives 229. An x of 127 takes the first branch as an off-centre value.
     */
    private int getLeftRockerValue(int lx, int ly) {
        int value = -1;
        if (lx == 128 && ly == 128) {
            return value;
        }
        if (lx >= 127) {
            if (lx == 128) {
                value = (ly > 127) ? 228 : 227;
            } else {
                if (ly == 128) {
                    value = 226;
                } else {
                    value = (ly > 128) ? 232 : 230;
                }
            }
        } else {
            if (ly == 128) {
                value = 225;
            } else {
                value = (ly > 128) ? 231 : 229;
            }
        }
        return value;
    }

    /**
     * Uses the same decision tree as getLeftRockerValue with codes 241 to 248; for example, (128,
     * 200) gives 244 and (0, 0) gives 245.
     */
    private int getRightRockerValue(int rx, int ry) {
        int value = -1;
        if (rx == 128 && ry == 128) {
            return value;
        }
        if (rx >= 127) {
            if (rx == 128) {
                value = (ry > 127) ? 244 : 243;
            } else {
                if (ry == 128) {
                    value = 242;
                } else {
                    value = (ry > 128) ? 248 : 246;
                }
            }
        } else {
            if (ry == 128) {
                value = 241;
            } else {
                value = (ry > 128) ? 247 : 245;
            }
        }
        return value;
    }

    /**
     * Watchdog that calls endRecordingMacroReport after a sleep during which isNormal was not set
     * back to true.
     */
    private class MyThread extends Thread {
        private volatile boolean isStop = false;
        private volatile boolean isNormal = true;
        private int millis;

        public MyThread(int millis) {
            this.millis = millis;
        }

        public void setNormal(boolean isNormal) {
            this.isNormal = isNormal;
        }

        public void stop(boolean stop) {
            this.isStop = stop;
        }

        @Override
        public void run() {
            // Each pass clears isNormal and then sleeps. A report during the sleep sets isNormal
            // again and the loop sleeps another full period, so the idle watchdog fires one to two
            // periods (120 to 240 s) after the last report. isStop is checked on both sides of the
            // sleep, so a thread stopped while asleep does not end the recording.
            while (isNormal) {
                if (isStop) {
                    break;
                }
                isNormal = false;
                Utils.sleep(millis);
                if (isStop) {
                    break;
                }
                if (!isNormal) {
                    endRecordingMacroReport();
                }
            }
        }
    }
}
