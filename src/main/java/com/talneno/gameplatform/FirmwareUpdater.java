/*
 * Downloads a firmware image and streams it to the keyboard over its OTA service, reporting
 * progress and the result to a FirmwareUpdaterListener. start builds the image URL on a background
 * thread, then posts to the main looper to show a download dialog. When that dialog's completion
 * callback runs, newOtaUpgrade shows a progress dialog and starts a second thread that runs send.
 * send performs the device handshake, passes the bytes to dataSend in 100-byte chunks, and
 * finishes with a completion query. The volatile isStart flag is shared between stop and the
 * sending loop, so a stop ends the transfer after the current chunk.
 */
package com.talneno.gameplatform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.Firmware;
import com.talneno.gameplatform.util.OkHttpUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.UpgradeUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.HashMap;
import java.util.Map;

public class FirmwareUpdater {
    private Context context;
    private Activity activity;
    private ProgressDialog otaUpgradeProgressDialog;
    private FirmwareUpdaterListener listener;
    /**
     * Minimum percentage step passed to Utils.getPercent. upgradePercents holds the last
     * percentage reported and is never reset, so a second upgrade on the same instance only
     * reports values above the previous run's last one.
     */
    private int perStepPercents = 1;
    private int upgradePercents = 0;
    /**
     * Set true when sending begins and cleared by stop or by onUpgradeDone(-1). It is volatile
     * because the sending thread's loop reads it while another thread may write it.
     */
    private volatile boolean isStart = false;
    /**
     * Bound to the main looper so the dialog work posted from the worker thread in start runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface FirmwareUpdaterListener {
        void onUpgradeStarted(ProgressDialog progressDialog);

        void onUpgradeProgress(int progress);

        void onUpgradeDone(int state);
    }

    public FirmwareUpdater(Context context, FirmwareUpdaterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns at once: the URL is built off the UI thread and the dialog is shown through handler.
     * firmware must be non-null, and its URL is appended to the OSS host.
     */
    public void start(Firmware firmware) {
        new Thread() {
            @Override
            public void run() {
                String firmwareUrl = Utils.getOssHost() + firmware.getUrl();
                String updateFileName = Utils.getReallyFileName(firmwareUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.createFile(updateFileName);
                        // The same path is the download dialog's target and the file newOtaUpgrade
                        // reads back, so the two must stay identical.
                        final String fileName = Constants.UPDATE_DIR + "/" + updateFileName;
                        UpgradeUtil.showDownloadDialog(context, context.getString(R.string.firmware_update), firmware.getDescribe(), firmwareUrl, fileName, null, new Runnable() {
                            @Override
                            public void run() {
                                newOtaUpgrade(fileName);
                            }
                        });
                    }
                });

            }
        }.start();
    }

    /**
     * Only clears the flag. The sending loop sees it after its current chunk and dataSend returns
     * -1, which send reports as a failure if the keyboard is still available.
     */
    public void stop() {
        if (!isStart) {
            return;
        }
        isStart = false;
    }

    private Firmware getFirmware() {
        Device device = ApplicationContext.getInstance().getDevice();
        Firmware firmware = new Firmware();
        firmware.setProject(device.getProjectCoding());
        if (Utils.isMacroProtocol(device.getProtocolVersion())) {
            firmware.setHardwareVersion(device.getHardwareVersion());
        }
        Map<String, String> map = new HashMap<>();
        map.put("custom", JSON.toJSONString(firmware));
        JSONObject jsonObject = JSONObject.parseObject(OkHttpUtil.post(Constants.BASE_URL + "user/firmware/last", JSON.toJSONString(map)));
        int code = (int) jsonObject.get("code");
        if (code != 0) {
            ToastUtil.showToast(context, jsonObject.getString("msg"));
            return null;
        }
        Firmware firmware1 = JSON.parseObject(jsonObject.getString("data"), Firmware.class);

        return firmware1;
    }

    /**
     * The progress dialog is set up on the caller's thread and the transfer runs on a new thread,
     * so the progress and done callbacks arrive on that worker thread.
     */
    private void newOtaUpgrade(String fileName) {
        isStart = true;
        onUpgradeStarted();
        new Thread() {
            @Override
            public void run() {
                send(fileName);
            }
        }.start();
    }

    /**
     * Each handshake step must return 0 before the next one runs; any failure reports -1 and
     * stops. The CRC and total length given to queryDeviceOTAWhetherReady cover the whole file and
     * are computed before any data goes out. getSendBytesNumber supplies the acknowledgment
     * interval used by dataSend.
     */
    private void send(String fileName) {
        byte[] allData = Utils.getFileData(fileName);
        if (allData == null) {
            onUpgradeDone(-1);
            return;
        }
        int allDataLength = allData.length;
        int crcValue = Utils.crc(allData);
        KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
        if (keyBoard == null) {
            onUpgradeDone(-1);
            return;
        }
        int state = keyBoard.discoverFirmwareOTAService();
        if (state != 0) {
            onUpgradeDone(-1);
            Log.e("firmwareUpgrade", "discoverFirmwareOTAService failed");
            return;
        }
        Utils.sleep(100);
        state = keyBoard.queryDeviceOTAWhetherReady(crcValue, allDataLength);
        if (state != 0) {
            onUpgradeDone(-1);
            Log.e("firmwareUpgrade", "queryDeviceOTAWhetherReady failed");
            return;
        }
        int packetNum = keyBoard.getSendBytesNumber();
        if (packetNum < 0) {
            onUpgradeDone(-1);
            return;
        }
        state = dataSend(allData, packetNum);
        if (state != 0) {
            Log.e("firmwareUpgrade", "dataSend failed");
            // When the keyboard has gone away, the method returns without calling onUpgradeDone,
            // so the listener gets no result for that run.
            if (!Utils.isKeyBoardAvailable()) {
                return;
            }
            onUpgradeDone(-1);
            return;
        }
        state = keyBoard.queryDeviceOTAWhetherComplete();
        // The device's completion state is passed through unchanged.
        onUpgradeDone(state);
    }

    /**
     * Splits data into chunks of at most 100 bytes. sentCount grows by 100 per chunk, and a chunk
     * asks for an acknowledgment when sentCount is a multiple of stepbyteNum. For example, with
     * stepbyteNum 400 the 4th and 8th chunks are acknowledged. For 950 bytes there are ten chunks,
     * the last of 50 bytes; sentCount reaches 1000, which is not a multiple of 400, so the last
     * chunk is unacknowledged. Only acknowledged chunks can fail the transfer through
     * setDataSend's return value.
     */
    private int dataSend(byte[] data, int stepbyteNum) {
        KeyBoard mKeyBoard = ApplicationContext.getInstance().getKeyBoard();
        int allLen = data.length, indexLen = 0, sendLen = 100;
        // counts sendLen per packet, used to decide when the device must acknowledge
        int sentCount = 0;
        while (allLen > 0) {
            byte[] dataLinshi;
            int sendLinshi = Math.min(allLen, sendLen);
            allLen -= sendLinshi;
            sentCount += sendLen;
            dataLinshi = new byte[sendLinshi];
            System.arraycopy(data, indexLen, dataLinshi, 0, sendLinshi);
            boolean srcReturn = false;
            final boolean returnflag;
            if (sentCount % stepbyteNum == 0) {
                srcReturn = true;
            }
            returnflag = srcReturn;
            int retState = mKeyBoard.setDataSend(dataLinshi, returnflag);
            if (returnflag) {
                if (retState != 0) {
                    return retState;
                }
            }
            indexLen += sendLinshi;
            int tmpPercent = Utils.getPercent(indexLen, data.length, upgradePercents, perStepPercents);
            if (tmpPercent > upgradePercents) {
                upgradePercents = tmpPercent;
                listener.onUpgradeProgress(upgradePercents);
            }
            if (!returnflag) {
                Utils.sleep(20);
            }
            // Checked after every chunk, so a disconnected keyboard or a stop ends the loop with
            // -1 even when the last acknowledgment succeeded.
            if (!Utils.isKeyBoardAvailable()) {
                return -1;
            }
            if (!isStart) {
                return -1;
            }
        }
        return 0;
    }

    private void showProgressDialog() {

        otaUpgradeProgressDialog = new ProgressDialog(context);
        otaUpgradeProgressDialog.setTitle(R.string.upgrading);
        otaUpgradeProgressDialog.setMessage(context.getString(R.string.please_wait));
        otaUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        otaUpgradeProgressDialog.setMax(100);
        otaUpgradeProgressDialog.setCancelable(false);
        otaUpgradeProgressDialog.show();

    }

    /**
     * The dialog is created before the listener is called, so the listener always receives the
     * instance just shown.
     */
    private void onUpgradeStarted() {
        showProgressDialog();
        listener.onUpgradeStarted(otaUpgradeProgressDialog);
    }

    /**
     * Only -1 clears isStart; any other state, including a non-zero device result, leaves it set.
     */
    private void onUpgradeDone(int state) {
        if (state == -1) {
            isStart = false;
        }
        listener.onUpgradeDone(state);
    }
}
