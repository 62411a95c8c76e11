package com.talneno.gameplatform.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

/** The hardware menu of a connected device and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class, StubDevice.Usb.class})
public class HardwareInformationActivityTest {

    private StubDevice stub;

    /** Starts the app with the bonded device, or with none and plugs it in over USB, and opens the menu once the tab names the device. */
    private HardwareInformationActivity open() {
        Activity main = AppHost.startMain().get();
        if (stub == null) {
            stub = StubDevice.usb();
        }
        TextView project = main.findViewById(R.id.tv_pm_connection);
        AppHost.await(() -> "950350".equals(project.getText().toString()));
        return Robolectric.buildActivity(HardwareInformationActivity.class).setup().get();
    }

    /** Firmware only for other hardware: a toast. Then the device's is downloaded and sent over BLE; the device checks length and CRC. */
    @Test
    public void firmwareUpdateSendsTheDownloadedImageWhole() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        stub = StubDevice.bluetooth();
        stub.edition = "950350" + "030000" + "010000" + "020000";
        HardwareInformationActivity info = open();
        StubServer.addFirmware("950350", "010000", "Other hardware", new byte[1]);
        info.findViewById(R.id.ll_firmware_upgrade).performClick();
        AppHost.await(() -> toast().equals(info.getString(R.string.empty_upgrade_package)));

        byte[] image = new byte[2450];
        new Random(7).nextBytes(image);
        StubServer.addFirmware("950350", "020000", "Faster", image);
        info.findViewById(R.id.ll_firmware_upgrade).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        AppHost.await(() -> toast().equals(info.getString(R.string.successful_upgrade)));
        assertArrayEquals(image, stub.image());
        assertTrue(info.isFinishing());
    }

    @Test
    public void resetIsSentAndConfirmed() {
        stub = StubDevice.bluetooth();
        HardwareInformationActivity info = open();
        info.findViewById(R.id.ll_reset_keyboard).performClick();
        assertEquals(1, stub.stored(0x05).size());
        assertEquals(info.getString(R.string.successful_reset), toast());
    }

    /** The slider writes the sleep time on release; calibration ends when the device reports done. */
    @Test
    public void settingsSetTheSleepTimeAndCalibrateUntilTheDeviceIsDone() throws InterruptedException {
        stub = StubDevice.bluetooth();
        HardwareSettingActivity screen = next(open(), HardwareSettingActivity.class, R.id.ll_hardware_setting).get();
        TextView label = screen.findViewById(R.id.tv_sleep_time);
        assertEquals("10" + screen.getString(R.string.min), label.getText().toString());
        SeekBar bar = screen.findViewById(R.id.sb_sleep_time);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("30" + screen.getString(R.string.min), label.getText().toString());
        AppHost.await(() -> stub.stored(0x33).size() == 1);
        assertEquals(30, stub.stored(0x33).get(0)[0]);

        screen.findViewById(R.id.tv_turn_on_calibration).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Real time only: the screen's own 5 s fallback would also close the dialog, but by ending calibration (42).
        for (int i = 0; i < 300 && !stub.calibrating; i++) {
            Thread.sleep(10);
        }
        assertTrue(stub.calibrating);
        stub.calibrate();
        for (int i = 0; i < 300 && loading.isShowing(); i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertFalse(loading.isShowing());
        assertTrue(stub.stored(0x42).isEmpty());
    }

    /** A pad with swapped face labels: reports light a key by its own label and move sticks and triggers; the vibration bar sends a test; back restores normal mode. */
    @Test
    public void keyTestFollowsReportsVibratesAndBackRestoresNormalMode() {
        stub = StubDevice.bluetooth();
        stub.appearance = 1;
        HardwareInformationActivity info = open();
        AppHost.await(() -> ApplicationContext.getInstance().getDevice().getPhysicalAppearance() == 1);
        KeyTestActivity screen = next(info, KeyTestActivity.class, R.id.ll_test_activity).get();
        assertEquals(2, stub.mode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView a = screen.findViewById(R.id.tv_a), b = screen.findViewById(R.id.tv_b);
        assertEquals("B", a.getText().toString());

        // Left stick full right, right stick full up, key A, L2 at 200.
        stub.send(0x07, 255, 127, 127, 0, 1, 0, 0, 0, 200, 0);
        View left = screen.findViewById(R.id.iv_left_rocker);
        AppHost.await(() -> left.getX() == 58 + 70);
        assertEquals(58 - 70, screen.findViewById(R.id.iv_right_rocker).getY(), 0);
        assertEquals(screen.getColor(R.color.a), b.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.white), a.getCurrentTextColor());
        assertEquals(200, ((ProgressBar) screen.findViewById(R.id.pb_lt)).getProgress());

        screen.findViewById(R.id.iv_vibration).performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        SeekBar leftLevel = (SeekBar) ((ViewGroup) rows.getChildAt(0)).getChildAt(2);
        leftLevel.setProgress(100);
        shadowOf(leftLevel).getOnSeekBarChangeListener().onStopTrackingTouch(leftLevel);
        AppHost.await(() -> stub.stored(0x45).size() == 1);
        assertArrayEquals(new byte[]{100, (byte) 255, 1}, stub.stored(0x45).get(0));

        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(0, stub.mode());
        assertTrue(screen.isFinishing());
    }

    /** A keyboard-mouse adapter: reports name the keys, light the buttons and move the track; leaving the screen restores normal mode. */
    @Test
    public void keyMouseTestFollowsReportsAndLeavingRestoresNormalMode() {
        stub = StubDevice.bluetooth();
        stub.type = 2;
        HardwareInformationActivity info = open();
        AppHost.await(() -> ApplicationContext.getInstance().getDevice().getType() == 2);
        ActivityController<KeyMouseTestActivity> controller = next(info, KeyMouseTestActivity.class, R.id.ll_test_activity);
        KeyMouseTestActivity screen = controller.get();

        // Moved right by 0x1000 and down by 0x2000 of 0x7FFF, wheel up, left button, left shift with A and B.
        stub.send(0x17, 0x10, 0, 0x20, 0, 1, 1, 0x02, 0x04, 0x05, 0, 0, 0, 0, 0);
        TextView keys = screen.findViewById(R.id.text_key);
        AppHost.await(() -> keys.getText().length() > 0);
        assertEquals("A,B,LTSht", keys.getText().toString());
        assertEquals(R.mipmap.mouse_left_button_select, shadowOf(screen.findViewById(R.id.image_mouse_left_button).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.mouse_up_select, shadowOf(screen.findViewById(R.id.iv_up).getBackground()).getCreatedFromResId());
        View decor = screen.getWindow().getDecorView(), track = screen.findViewById(R.id.image_mouse_track);
        assertEquals(decor.getWidth() / 8f, track.getX(), 1);
        assertEquals(decor.getHeight() / 4f, track.getY(), 1);
        // The left button with extra mouse key one (0x20): only that key's indicator shows.
        stub.send(0x17, 0x10, 0, 0x20, 0, 1, 0x21, 0x02, 0x04, 0x05, 0, 0, 0, 0, 0);
        AppHost.await(() -> screen.findViewById(R.id.image_key_mouse_one).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.image_key_mouse_three).getVisibility());

        controller.pause().stop().destroy();
        assertEquals(0, stub.mode());
    }

    /** Plugged in over USB it connects; the upgrade restarts it as the JieLi bootloader, which receives the bundled image. */
    @Test
    public void usbConnectsAndUpgradesThroughTheBootloader() throws Exception {
        HardwareInformationActivity info = open();
        StubServer.addFirmware("950350", "010000", "Faster", new byte[1]);
        info.findViewById(R.id.ll_firmware_upgrade).performClick();
        byte[] image = info.getAssets().open("jl_isd.bin").readAllBytes();
        AppHost.await(() -> Arrays.equals(image, stub.image()));
        assertNull(ApplicationContext.getInstance().getUsbUpgradeData());
    }

    /** A Bluetooth broadcast while the device is plugged in over USB leaves the USB keyboard in place. */
    @Test
    public void bluetoothBroadcastKeepsTheUsbKeyboard() {
        open();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        AppHost.idle();
        assertTrue(Utils.isKeyBoardAvailable());
    }

    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type, int row) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
