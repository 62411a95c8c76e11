/*
 * Acts as the app-facing facade for one keyboard device. It owns a Transceiver that carries bytes
 * over Bluetooth or USB, and a KeyCmdExecutor that sends command objects and handles their
 * replies. Most public methods follow one pattern: get a command from the factory held by
 * ApplicationContext, fill its fields, run it with keyCmdExecutor.doCmd, then return either its
 * result code or the command itself so the caller can read reply fields. Incoming bytes go from
 * the Transceiver into onReceiveData, on to the executor, and back out through the executor
 * callbacks to the single KeyBoardListener. The isAvailable flag is set by connect and cleared by
 * close, closeUsb and a transceiver disconnect; write and the two OTA write paths return -1 while
 * it is false.
 */
package com.talneno.gameplatform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.talneno.gameplatform.controller.Transceiver;
import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.entity.MacroTrigger;
import com.talneno.gameplatform.key.cmd.BluetoothHostStateQueryCmd;
import com.talneno.gameplatform.key.cmd.EnableOTACmd;
import com.talneno.gameplatform.key.cmd.EndSelfCalibrationCmd;
import com.talneno.gameplatform.key.cmd.GetSendBytesNumberCmd;
import com.talneno.gameplatform.key.cmd.KeyBoardEditionCmd;
import com.talneno.gameplatform.key.cmd.KeyCmdExecutor;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.cmd.KeyMappingEndCmd;
import com.talneno.gameplatform.key.cmd.QueryDefaultPageCmd;
import com.talneno.gameplatform.key.cmd.QueryDeviceOTAWhetherCompleteCmd;
import com.talneno.gameplatform.key.cmd.QueryDeviceOTAWhetherReadyCmd;
import com.talneno.gameplatform.key.cmd.QueryDeviceTypePlatformCmd;
import com.talneno.gameplatform.key.cmd.QueryElectricQuantityCmd;
import com.talneno.gameplatform.key.cmd.QueryLightingEffectCmd;
import com.talneno.gameplatform.key.cmd.QueryMacroDefinitionDefaultMappingKeyCmd;
import com.talneno.gameplatform.key.cmd.QueryMacroTriggerCmd;
import com.talneno.gameplatform.key.cmd.QueryPhysicalAppearanceCmd;
import com.talneno.gameplatform.key.cmd.QuerySleepTimeCmd;
import com.talneno.gameplatform.key.cmd.ResetKeyBoardCmd;
import com.talneno.gameplatform.key.cmd.SetDataSendCmd;
import com.talneno.gameplatform.key.cmd.SetKeyBoardModeCmd;
import com.talneno.gameplatform.key.cmd.SetKeyMappingCmd;
import com.talneno.gameplatform.key.cmd.SetLightingEffectCmd;
import com.talneno.gameplatform.key.cmd.SetMacroBurstRateCmd;
import com.talneno.gameplatform.key.cmd.SetMacroDefinitionDefaultMappingKeyCmd;
import com.talneno.gameplatform.key.cmd.SetMacroDefinitionSubKeysCmd;
import com.talneno.gameplatform.key.cmd.SetMacroKeyCmd;
import com.talneno.gameplatform.key.cmd.SetMacroKeyMappingCmd;
import com.talneno.gameplatform.key.cmd.SetMacroKeyTriggerModeCmd;
import com.talneno.gameplatform.key.cmd.SetMacroPlatformCmd;
import com.talneno.gameplatform.key.cmd.SetMacroProfileEndCmd;
import com.talneno.gameplatform.key.cmd.SetMacroRockerLinearCmd;
import com.talneno.gameplatform.key.cmd.SetMacroTerminationKeyCmd;
import com.talneno.gameplatform.key.cmd.SetMacroTriggerCmd;
import com.talneno.gameplatform.key.cmd.SetScreenSizeCmd;
import com.talneno.gameplatform.key.cmd.SetSettingModeCmd;
import com.talneno.gameplatform.key.cmd.SetSleepTimeCmd;
import com.talneno.gameplatform.key.cmd.SetToMacroModeCmd;
import com.talneno.gameplatform.key.cmd.SetToNormalModeCmd;
import com.talneno.gameplatform.key.cmd.SetToTestModeCmd;
import com.talneno.gameplatform.key.cmd.SetVibrationLevelCmd;
import com.talneno.gameplatform.key.cmd.StartRecordMacroCmd;
import com.talneno.gameplatform.key.cmd.StartSelfCalibrationCmd;
import com.talneno.gameplatform.key.cmd.StopRecordMacroCmd;
import com.talneno.gameplatform.key.cmd.TestVibrationForceCmd;
import com.talneno.gameplatform.key.cmd.UsbUpgradeModeCmd;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;

import java.util.List;

/**
 * Implements the transceiver's listener so link events and received frames land in this class,
 * which then passes them on to the executor or the app listener.
 */
public class KeyBoard implements Transceiver.TransceiverListener {
    public final static int MODE_NORMAL = 0;
    public final static int MODE_SETTING = 1;
    public final static int MODE_TEST = 2;
    /**
     * Each UUID below is a 16-bit value placed in the standard Bluetooth base UUID,
     * xxxx-0000-1000-8000-00805F9B34FB; only the leading eight hex digits differ between them.
     */
    private static final String CMD_SWITCH_SERVICE_ID = "0000FFE0-0000-1000-8000-00805F9B34FB";
    private static final String CMD_SERVICE_ID = "0000FF00-0000-1000-8000-00805F9B34FB";
    private static final String CMD_SWITCH_CHARACTERISTIC_ID = "0000FFE1-0000-1000-8000-00805F9B34FB";
    private static final String CMD_CHARACTERISTIC_ID = "0000FF01-0000-1000-8000-00805F9B34FB";
    private static final String CMD_NOTIFICATION_CHARACTERISTIC_ID = "0000FF02-0000-1000-8000-00805F9B34FB";
    /**
     * 180a and 2a26 are the standard Bluetooth Device Information service and its Firmware
     * Revision String characteristic.
     */
    private static final String CMD_FIRMWARE_SERVICE_ID = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String CMD_FIRMWARE_CHARACTERISTIC_ID = "00002a26-0000-1000-8000-00805f9b34fb";
    /**
     * Created in the constructor and set to null by close and by a successful closeUsb; every link
     * operation in this class goes through it.
     */
    private Transceiver transceiver;
    private BluetoothGattCharacteristic cmdCharacteristic;
    private BluetoothGattCharacteristic versionCharacteristic;
    private BluetoothGattCharacteristic cmdNotificationCharacteristic;
    /**
     * Single receiver for all connection and device events. connect, close, closeUsb, onConnected
     * and onDisconnected call it without a null check, so it must be set before any of them run.
     */
    private KeyBoardListener listener;
    /**
     * Created once in the constructor and used for every command except setKeyMappingEnd, which
     * writes its frame directly.
     */
    private KeyCmdExecutor keyCmdExecutor;
    /**
     * True only after transceiver.connect returned 0 and before any teardown. It gates write,
     * otaWrite and otaDataWrite, and it makes a repeated connect a no-op.
     */
    private boolean isAvailable = false;

    private static final String CMD_FIRMWARE_OTA_SERVICE_ID = "0000FF10-0000-1000-8000-00805F9B34FB";
    private static final String CMD_FIRMWARE_OTA_INSTRUCTION_CHARACTERISTIC_ID = "0000FF11-0000-1000-8000-00805F9B34FB";
    private static final String CMD_FIRMWARE_OTA_SEND_DATA_CHARACTERISTIC_ID = "0000FF12-0000-1000-8000-00805F9B34FB";
    private BluetoothGattCharacteristic instructionCharacteristic;
    private BluetoothGattCharacteristic sendDataCharacteristic;
    public int upgrade = 0;// 调用 EnableOTA 后置为 1

    public void setListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    // 构造函数
    public KeyBoard(Context context) {
        // Registering this instance as the transceiver's listener is what routes onConnected,
        // onDisconnected and onReceiveData here. Without it, no reply would ever reach the
        // executor.
        this.transceiver = new Transceiver(context);
        this.transceiver.setListener(this);
        // The executor is given this KeyBoard, so it is bound to this device for the object's
        // lifetime.
        keyCmdExecutor = new KeyCmdExecutor(this);
        // Each executor callback is forwarded to the app listener only when one is set, because
        // setListener may be called after construction.
        keyCmdExecutor.setListener(new KeyCmdExecutor.KeyCmdExecutorListener() {
            @Override
            public void onReceivedKeyEvent(KeyEvent key) {
                if (listener != null) {
                    listener.onKeyEvent(key);
                }
            }

            // When the executor reports a default-page request, this answers by starting a new
            // command, queryDefaultPage(1), from inside the executor's own callback.
            @Override
            public void onQueryDefaultPage() {
                queryDefaultPage(1);
            }

            @Override
            public void onKeyEventTestMode(KeyEventTestMode mode) {
                if (listener != null) {
                    listener.onKeyEventTestMode(mode);
                }
            }

            @Override
            public void onKeyBoardEdition(String edition) {
                if (listener != null) {
                    listener.onKeyBoardEdition(edition);
                }
            }

            @Override
            public void onMacroReceived(byte[] data) {
                if (listener != null) {
                    listener.onMacroReceived(data);
                }
            }
        });
    }

    /**
     * Both handles go to the transceiver. isUsb reports which link it chose, so the caller can
     * decide between close and closeUsb.
     */
    public void setDevice(BluetoothDevice device, UsbDevice usbDevice) {
        transceiver.setDevice(device, usbDevice);
    }

    public boolean isUsb() {
        return transceiver.isUsb();
    }

    /**
     * Order of events: onConnecting fires, then transceiver.connect runs, then onReady reports the
     * outcome with an empty message. A result of 0 means success. Any other value, for example -1,
     * leaves isAvailable false and sends onReady(false, "").
     */
    public void connect() {
        // A second connect while already available returns at once and sends no callbacks at all,
        // not even onReady.
        if (isAvailable) {
            return;
        }
        if (listener != null) {
            listener.onConnecting();
        }
        int result = transceiver.connect();
        isAvailable = (result == 0);
        System.out.println("connect - " + result + ", isAvailable - " + isAvailable);
        listener.onReady(isAvailable, "");
    }

    /**
     * Tears down the link unconditionally and then notifies onDisconnected directly, rather than
     * waiting for the transceiver's own disconnect callback.
     */
    public void close() {
        transceiver.close();
        transceiver = null;
        isAvailable = false;
        listener.onDisconnected();
    }

    /**
     * Same teardown as close, but only when the transceiver reports 0. Any other result makes this
     * return -1 and leaves the transceiver, isAvailable and the listener untouched, so the caller
     * may retry.
     */
    public int closeUsb() {
        int result = transceiver.closeUsb();
        if (result == 0) {
            transceiver = null;
            isAvailable = false;
            listener.onDisconnected();
        } else {
            return -1;
        }
        return 0;
    }

    // 写入数据
    public int write(byte[] data) {
        // A write before a successful connect, or after a disconnect, returns -1 without touching
        // the transceiver.
        if (!isAvailable) {
            return -1;
        }
        int result = transceiver.write(data);
        // Every command frame is logged with a millisecond timestamp, the transceiver's status and
        // the bytes in hex, which makes request and reply timing traceable.
        System.out.println("[" + System.currentTimeMillis() + "] write ret = " + result + ", " + Utils.hexToString(data));
        return result;
    }

    // 写入OTA指令数据
    public int otaWrite(byte[] data) {
        if (!isAvailable) {
            return -1;
        }
        return transceiver.otaWrite(data);
    }

    // 写入OTA传输数据
    public int otaDataWrite(byte[] data) {
        if (!isAvailable) {
            return -1;
        }
        return transceiver.otaDataWrite(data);
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Not guarded by isAvailable; this goes straight to the transceiver.
     */
    public int discoverFirmwareOTAService() {
        return transceiver.discoverFirmwareOTAService();
    }

    /**
     * Unlike the other commands, this one is created with new rather than taken from the command
     * factory. The mode int is passed through unchanged.
     */
    public int setKeyBoardMode(int mode) {
        SetKeyBoardModeCmd cmd = new SetKeyBoardModeCmd();
        cmd.setMode(mode);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * The four mode switches below differ only in which factory command they run; each returns
     * that command's result code after doCmd.
     */
    public int setKeyBoardToNormalMode() {
        SetToNormalModeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetToNormalModeCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    public int setKeyBoardToSettingMode() {
        SetSettingModeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetToSettingModeCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    public int setKeyBoardToTestMode() {
        SetToTestModeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetToTestingModeCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    public int setKeyBoardToMacroMode() {
        SetToMacroModeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetToMacroModeCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置屏幕参数
     *
     * @param orientation screen orientation
     * @param width       screen width
     * @param height      screen height
     * @return the execution result
     */
    public int setScreenSize(int orientation, int width, int height) {
        // Orientation, width and height reach the command unchanged; any encoding happens inside
        // SetScreenSizeCmd.
        SetScreenSizeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetScreenSizeCmd();
        cmd.setScreenSize(orientation, width, height);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * Coordinates are passed whole; the command sends x, y, endX and endY as 16 bits each, high
     * byte first. For example, x = 1080 (0x0438) is sent as 0x04 0x38.
     */
    public int setKeyMapping(long code,
                             int x,
                             int y,
                             int endX,
                             int endY,
                             int range,
                             int sensitivity,
                             int attribute,
                             int page) {
        SetKeyMappingCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetKeyMappingCmd();
        // The command's setter receives range and sensitivity before endX and endY, so the
        // arguments are reordered here. Keep this order in step with SetKeyMappingCmd if either
        // signature changes.
        cmd.setKeyMapping(code,
                x,
                y,
                range,
                sensitivity,
                endX,
                endY,
                attribute,
                page);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    public int EnableOTA() {
        // Set before the command is sent, so upgrade reads 1 even when the command then returns a
        // nonzero result.
        upgrade = 1;
        EnableOTACmd cmd = ApplicationContext.getInstance().getCmdFactory().newEnableOTACmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * Returns -1 when the keyboard is not available, because write checks isAvailable. Otherwise
     * it returns the transceiver's write status.
     */
    public int setKeyMappingEnd(int page, int count) {
        KeyMappingEndCmd cmd = ApplicationContext.getInstance().getCmdFactory().newKeyMappingEndCmd();
        cmd.setMappingEnd(page, count);
        // This frame goes straight through write, not through the executor, so no reply is
        // awaited. The write status is the result.
        return write(cmd.getData());
    }

    /**
     * Also called with value 1 from the executor's onQueryDefaultPage callback.
     */
    public int queryDefaultPage(int value) {
        QueryDefaultPageCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryDefaultPageCmd();
        cmd.queryDefaultPage(value);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * The command's result is not read, so callers get no status from this query.
     */
    public void bluetoothHostStateQuery(int state) {
        BluetoothHostStateQueryCmd cmd = ApplicationContext.getInstance().getCmdFactory().newBluetoothHostStateQueryCmd();
        cmd.bluetoothHostStateQuery(state);
        keyCmdExecutor.doCmd(cmd);
    }

    /**
     * 按键板信息
     *
     * @param state 板状态编号
     * @return the execution result
     */
    public int keyBoardEdition(int state) {
        // Returns only the status code. The edition text, when it arrives, is delivered separately
        // through the listener's onKeyBoardEdition callback.
        KeyBoardEditionCmd cmd = ApplicationContext.getInstance().getCmdFactory().newKeyBoardEditionCmd();
        cmd.keyBoardEdition(state);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 按键板复位
     *
     * @param state 复位类型
     * @return the execution result
     */
    public int resetKeyBoard(int state) {
        ResetKeyBoardCmd cmd = ApplicationContext.getInstance().getCmdFactory().newResetKeyBoardCmd();
        cmd.resetKeyBoard(state);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置宏定义按键
     */
    public int setMacroKey(long keyData,
                           int x,
                           int y,
                           int index,
                           int interval,
                           int during,
                           int attribute,
                           int range,
                           int sensitivity,
                           int opposite) {
        // All ten values go to the command in the order received; the command defines their byte
        // layout.
        SetMacroKeyCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroKeyCmd();
        cmd.setMacroKey(keyData,
                x,
                y, index,
                interval,
                during,
                attribute,
                range,
                sensitivity,
                opposite);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置宏定义按键触发
     */
    public int setMacroKeyTriggerMode(long keyData, int touchType) {
        SetMacroKeyTriggerModeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroKeyTriggerModeCmd();
        cmd.setMacroKeyTriggerMode(keyData, touchType);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置宏定义按键终止
     */
    public int setMacroTerminationKey(long keyData, long endKeyData) {
        SetMacroTerminationKeyCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroTerminationKeyCmd();
        cmd.setMacroTerminationKey(keyData, endKeyData);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 查询固件类型平台
     */
    public QueryDeviceTypePlatformCmd queryDeviceTypePlatform() {
        // Returns the command itself rather than a code, so the caller reads both the result and
        // the reply fields from it once doCmd has returned. queryElectricQuantity, querySleepTime,
        // queryMacroDefinitionDefaultMappingKey and queryPhysicalAppearance work the same way.
        QueryDeviceTypePlatformCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryDeviceTypePlatformCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd;
    }

    /**
     * 查询设备电量
     */
    public QueryElectricQuantityCmd queryElectricQuantity() {
        QueryElectricQuantityCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryElectricQuantityCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd;
    }

    /**
     * 查询休眠时间
     */
    public QuerySleepTimeCmd querySleepTime() {
        QuerySleepTimeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQuerySleepTimeCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd;
    }

    /**
     * 更改休眠时间
     */
    public int setSleepTime(int sleepTime) {
        SetSleepTimeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetSleepTimeCmd();
        cmd.setContent(sleepTime);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 宏配置文件下发完成
     */
    public int setMacroProfileEnd() {
        SetMacroProfileEndCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroProfileEndCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置震动等级
     */
    public int setVibrationLevel(int leftVibration, int rightVibration) {
        SetVibrationLevelCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetVibrationLevelCmd();
        cmd.setContent(leftVibration, rightVibration);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 测试震动力度
     */
    public int testVibrationForce(int leftVibration, int rightVibration, int type) {
        TestVibrationForceCmd cmd = ApplicationContext.getInstance().getCmdFactory().newTestVibrationForceCmd();
        cmd.setContent(leftVibration, rightVibration, type);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置当前宏平台
     */
    public int setMacroPlatform(int page, int platform) {
        SetMacroPlatformCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroPlatformCmd();
        cmd.setContent(page, platform);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置宏连点信息
     */
    public int setMacroBurstRate(int keyValue, boolean auto, int speed) {
        SetMacroBurstRateCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroBurstRateCmd();
        cmd.setContent(keyValue, auto, speed);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 查询当前宏触发信息
     */
    public int queryMacroTrigger() {
        // Unlike the query methods that return their command, this one exposes only the status
        // code.
        QueryMacroTriggerCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryMacroTriggerCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置宏触发信息
     */
    public int setMacroTrigger(MacroTrigger trigger) {
        SetMacroTriggerCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroTriggerCmd();
        // The trigger is unpacked into four values: left minimum, left maximum, right minimum and
        // right maximum. trigger must not be null.
        cmd.setContent(trigger.getLeftMin(), trigger.getLeftMax(), trigger.getRightMin(), trigger.getRightMax());
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 查询宏定义默认映射按键
     */
    public QueryMacroDefinitionDefaultMappingKeyCmd queryMacroDefinitionDefaultMappingKey() {
        QueryMacroDefinitionDefaultMappingKeyCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryMacroDefinitionDefaultMappingKeyCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd;
    }

    /**
     * 设置宏定义默认映射按键
     */
    public int setMacroDefinitionDefaultMappingKey(int slotNumber, int keyValue) {
        SetMacroDefinitionDefaultMappingKeyCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroDefinitionDefaultMappingKeyCmd();
        cmd.setContent(slotNumber, keyValue);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置宏定义子键
     */
    public int setMacroDefinitionSubKeys(int macroKeyValue, int childIndex, boolean cycle, int keepTime, int intervalTime, int[] childKeyValues) {
        // childKeyValues is passed as the same array reference, and its length and contents are
        // handled by the command.
        SetMacroDefinitionSubKeysCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroDefinitionSubKeysCmd();
        cmd.setContent(macroKeyValue, childIndex, cycle, keepTime, intervalTime, childKeyValues);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 宏键映射设置
     */
    public int setMacroKeyMapping(int key, int value) {
        SetMacroKeyMappingCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroKeyMappingCmd();
        cmd.setContent(key, value);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 配置摇杆或线性定义宏
     */
    public int setMacroRockerLinear(MacroRockerLinear linear) {
        // The whole entity goes to the command, which reads the fields it needs.
        SetMacroRockerLinearCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetMacroRockerLinearCmd();
        cmd.setContent(linear);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 发送自校准开始指令
     */
    public int startSelfCalibration() {
        StartSelfCalibrationCmd cmd = ApplicationContext.getInstance().getCmdFactory().newStartSelfCalibrationCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 发送自校准结束指令
     */
    public int endSelfCalibration() {
        EndSelfCalibrationCmd cmd = ApplicationContext.getInstance().getCmdFactory().newEndSelfCalibrationCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 查询设备物理外观
     */
    public QueryPhysicalAppearanceCmd queryPhysicalAppearance() {
        QueryPhysicalAppearanceCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryPhysicalAppearanceCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd;
    }

    /**
     * 开始录制宏
     */
    public int startRecordMacro() {
        StartRecordMacroCmd cmd = ApplicationContext.getInstance().getCmdFactory().newStartRecordMacroCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 结束录制宏
     */
    public int stopRecordMacro(boolean save) {
        StopRecordMacroCmd cmd = ApplicationContext.getInstance().getCmdFactory().newStopRecordMacroCmd();
        // save is passed to the command, so the same stop command either keeps or discards the
        // recording depending on its value.
        cmd.setContent(save);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 查询灯效
     */
    public int queryLightingEffect() {
        QueryLightingEffectCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryLightingEffectCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 设置灯效
     */
    public int setLightingEffect(int mode, int speed, int color, int brightness, int onlyRGB) {
        SetLightingEffectCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetLightingEffectCmd();
        cmd.setContent(mode, speed, color, brightness, onlyRGB);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 查询设备是否准备好升级
     */
    public int queryDeviceOTAWhetherReady(int crc, int length) {
        QueryDeviceOTAWhetherReadyCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryDeviceOTAWhetherReadyCmd();
        // The CRC and length of the firmware image go in one query, so the device can check
        // readiness against that specific image.
        cmd.queryDeviceOTAWhetherReady(crc, length);
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 获取单次发送的字节数，失败时返回错误码
     */
    public int getSendBytesNumber() {
        GetSendBytesNumberCmd cmd = ApplicationContext.getInstance().getCmdFactory().newGetSendBytesNumberCmd();
        keyCmdExecutor.doCmd(cmd);
        // A nonzero status is returned as the error code. Only on status 0 is the byte count
        // returned; for example, status 0 with a count of 20 returns 20.
        int ret = cmd.getResult();
        if (ret != 0)
            return ret;
        return cmd.getBytesNumber();
    }

    /**
     * 升级包传输
     */
    public int setDataSend(byte[] data, boolean wait) {
        SetDataSendCmd cmd = ApplicationContext.getInstance().getCmdFactory().newSetDataSendCmd();
        cmd.setContent(data);
        // With wait true, doCmd runs the command fully before the result is read. With wait false,
        // the caller gets whatever result the command holds when doCmdNoWait returns.
        if (wait) {
            keyCmdExecutor.doCmd(cmd);
        } else {
            keyCmdExecutor.doCmdNoWait(cmd);
        }
        return cmd.getResult();
    }

    /**
     * 查询设备是否完成升级
     */
    public int queryDeviceOTAWhetherComplete() {
        QueryDeviceOTAWhetherCompleteCmd cmd = ApplicationContext.getInstance().getCmdFactory().newQueryDeviceOTAWhetherCompleteCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    /**
     * 进入USB升级模式
     */
    public int usbUpgradeMode() {
        UsbUpgradeModeCmd cmd = ApplicationContext.getInstance().getCmdFactory().newUsbUpgradeModeCmd();
        keyCmdExecutor.doCmd(cmd);
        return cmd.getResult();
    }

    // Transceiver.TransceiverListener 接口方法实现
    @Override
    public void onConnected() {
        // Forwarded as is. isAvailable is not changed here; it is set only by connect.
        this.listener.onConnected();
    }

    @Override
    public void onDisconnected() {
        // The flag is cleared before the listener is told, so a listener that calls isAvailable()
        // or write during the callback already sees the keyboard as unavailable.
        this.isAvailable = false;
        this.listener.onDisconnected();
    }

    @Override
    public void onReceiveData(byte[] data) {
        // Every received frame goes to the executor. Replies, key events and macro data reach the
        // app only through the executor callbacks set up in the constructor.
        this.keyCmdExecutor.handleResponse(data);
    }

    public int updateKeyMappings(List<KeyMapping> keyMappings) {
        return -1;
    }

    /**
     * Implemented by the app to receive connection changes, key events, edition text and macro
     * data from this class. onReady's message is always the empty string when it comes from
     * connect.
     */
    public interface KeyBoardListener {
        void onReady(boolean ready, String message);

        void onKeyEvent(KeyEvent key);

        void onKeyEventTestMode(KeyEventTestMode keyEventTestMode);

        void onConnected();// 设备连接

        void onConnecting();// 设备连接中

        void onDisconnected();

        void onKeyBoardEdition(String value);// 设备信息

        void onMacroReceived(byte[] value);// 宏定义文件接收
    }
}
