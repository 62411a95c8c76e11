/*
 * Hosts a device hub screen whose six rows are dispatched in onClick to device info, hardware
 * settings, a firmware check, test mode, a keyboard reset or a product web page. The activity
 * registers with the keyboard service in onCreate and unregisters in onDestroy. Of the service
 * callbacks, it acts only on a disconnect, which closes any open upgrade progress dialog. A
 * firmware check posts the device's project coding, plus the hardware version for macro-protocol
 * devices, to the server. The returned firmware then goes either to a USB path that stages a
 * bundled binary or to a FirmwareUpdater path that drives a progress dialog held in a field shared
 * with onDestroy.
 */
package com.talneno.gameplatform.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.FirmwareUpdater;
import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.Firmware;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class HardwareInformationActivity extends BaseActivity implements View.OnClickListener, KeyBoardService.KeyBoardServiceListener {
    /**
     * Set through the updater's onUpgradeStarted callback and null until an upgrade begins, which
     * is why onDestroy and onKeyBoardDisconnected check it before dismissing.
     */
    private ProgressDialog otaUpgradeProgressDialog;
    /**
     * Created only in newFirmwareUpgrade and kept so onDestroy can stop an update that is still
     * running.
     */
    private FirmwareUpdater firmwareUpdater;

    @Override
    protected int getContentView() {
        return R.layout.activity_hardware_information;
    }

    @Override
    protected int getTitleBar() {
        return R.string.web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_device_info).setOnClickListener(this);
        findViewById(R.id.ll_hardware_setting).setOnClickListener(this);
        findViewById(R.id.ll_firmware_upgrade).setOnClickListener(this);
        findViewById(R.id.ll_test_activity).setOnClickListener(this);
        findViewById(R.id.ll_reset_keyboard).setOnClickListener(this);
        findViewById(R.id.ll_product_description).setOnClickListener(this);

        String projectCoding = ApplicationContext.getInstance().getDevice().getProjectCoding();
        // Falls back to an empty title when the device has no project coding.
        setTitle(Utils.isEmptyString(projectCoding) ? "" : projectCoding);
        // Paired with removeListener in onDestroy, so this activity receives service callbacks
        // only between creation and destruction.
        ApplicationContext.getInstance().getKeyBoardService().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 固定屏幕为竖屏方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationContext.getInstance().getKeyBoardService().removeListener(this);

        // Closing the dialog and stopping the updater here ends an upgrade started from this
        // screen once the screen is destroyed.
        if (otaUpgradeProgressDialog != null) {
            otaUpgradeProgressDialog.dismiss();
        }

        if (firmwareUpdater != null) {
            firmwareUpdater.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_device_info: {
                Utils.showDeviceInfo(this);
                break;
            }
            case R.id.ll_firmware_upgrade:
                upgrade();
                break;
            case R.id.ll_hardware_setting:
                startActivity(new Intent(this, HardwareSettingActivity.class));
                break;
            case R.id.ll_product_description:
                toWebsite();
                break;
            case R.id.ll_reset_keyboard:
                Utils.resetKeyBoard(this);
                break;
            case R.id.ll_test_activity: {
                Utils.testMode(this);
                break;
            }
        }
    }


    @Override
    public void onKeyBoardConnecting() {

    }

    @Override
    public void onKeyBoardConnected() {

    }

    @Override
    public void onKeyBoardDisconnected() {
        // 断开连接时关闭升级进度框
        if (otaUpgradeProgressDialog != null) {
            otaUpgradeProgressDialog.dismiss();
        }
    }

    @Override
    public void onKeyBoardFirmwareVersion(String firmwareVersion) {

    }

    @Override
    public void onKeyBoardEdition(String edition) {

    }

    @Override
    public void onKeyBoardEvent(KeyEvent keyEvent) {

    }

    @Override
    public void onKeyBoardTestMode(KeyEventTestMode keyEventTestMode) {

    }

    @Override
    public void onMacroReceived(byte[] macroBytes) {

    }

    @Override
    public void onScreenRestore() {

    }

    @Override
    public void onSystemConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Builds a JSON body whose single "custom" field holds the Firmware already serialized to JSON
     * text, so the Firmware is encoded twice, giving {"custom":"<firmware JSON as a string>"}.
     */
    private void upgrade() {
        Device device = ApplicationContext.getInstance().getDevice();

        Firmware firmware = new Firmware();
        firmware.setProject(device.getProjectCoding());
        // Only devices whose protocol version passes isMacroProtocol send a hardware version, and
        // all others send just the project.
        if (Utils.isMacroProtocol(device.getProtocolVersion())) {
            firmware.setHardwareVersion(device.getHardwareVersion());
        }


        Map<String, String> map = new HashMap<>();
        map.put("custom", JSON.toJSONString(firmware));
        String s = JSON.toJSONString(map);
        RequestBody requestBody = RequestBody.create(s, Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi()
                .lastFirmware(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // Any nonzero code stops here, shows the server's message as it is, and starts
                    // no upgrade.
                    if (bean.getCode() != 0) {
                        ToastUtils.show(bean.getMsg());
                        return;
                    }
                    Firmware firmwareData = bean.getData();
                    if (firmwareData == null) {
                        ToastUtils.show(getString(R.string.empty_upgrade_package));
                        return;
                    }

                    KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
                    // With no keyboard object the response is dropped without any toast.
                    if (keyBoard == null) {
                        return;
                    }
                    // A USB keyboard takes the bundled-binary path, and every other keyboard goes
                    // through FirmwareUpdater.
                    if (keyBoard.isUsb()) {
                        usbUpgrade(bean.getData());
                    } else {
                        newFirmwareUpgrade(bean.getData());
                    }
                }, throwable -> {
                    // Every error delivered to this handler produces the same generic failure
                    // toast, with no detail shown.
                    ToastUtils.show(getString(R.string.upgrade_failure));
                });


    }

    /**
     * 蓝牙升级方式
     *
     * @param firmwareData
     */
    private void newFirmwareUpgrade(Firmware firmwareData) {
        // Captured so the anonymous listener can hand the activity to ToastUtil.
        HardwareInformationActivity context = this;
        // Each call replaces the updater in the field, so onDestroy stops only the most recent
        // one.
        firmwareUpdater = new FirmwareUpdater(this, new FirmwareUpdater.FirmwareUpdaterListener() {
            @Override
            public void onUpgradeStarted(ProgressDialog progressDialog) {
                otaUpgradeProgressDialog = progressDialog;
            }

            @Override
            public void onUpgradeProgress(int progress) {
                // Relies on onUpgradeStarted having stored the dialog first, because progress and
                // completion use the field directly.
                otaUpgradeProgressDialog.setProgress(progress);
            }

            @Override
            public void onUpgradeDone(int result) {
                otaUpgradeProgressDialog.dismiss();
                ToastUtil.upgradeToast(context, result);
                // The screen closes after every finished upgrade, whatever the result code.
                finish();
            }
        });
        firmwareUpdater.start(firmwareData);
    }


    /**
     * USB升级模式
     *
     * @param firmwareData
     */
    private void usbUpgrade(Firmware firmwareData) {
        KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
        int state = keyBoard.usbUpgradeMode();
        // Any nonzero status from usbUpgradeMode aborts before the binary is read.
        if (state != 0) {
            return;
        }
        // 获取的程序文件
        byte[] data = readBin(this);
        if (data == null) {
            return;
        }
        // 关闭USB
        int i = keyBoard.closeUsb();
        // The binary is staged in the application context only when closeUsb returns 0, and null
        // is stored otherwise.
        ApplicationContext.getInstance().setUsbUpgradeData(i == 0 ? data : null);

    }

    /**
     * Reads the asset jl_isd.bin into one array sized by available() and returns null on any
     * exception, which usbUpgrade treats as a reason to stop.
     */
    public byte[] readBin(Context mContext) {
        try (InputStream is = mContext.getAssets().open("jl_isd.bin")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void toWebsite() {

        String host = ApplicationContext.getInstance().getConfig("WEBSITE_HOST");
        Device device = ApplicationContext.getInstance().getDevice();
        String projectCoding = device.getProjectCoding();
        // Appends the project coding directly to the configured host, so the host must already end
        // with any separator it needs; for example, host H/ and project P give H/P, and a null
        // coding appends the text null.
        String url = host + projectCoding;

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);

    }
}
