/*
 * Robolectric test of the peripheral tab's connection panel: its device text, project name, icon
 * and battery level. StubDevice shadows Bluetooth, and RxJavaPlugins routes the computation
 * scheduler to a TestScheduler. As a result the tab's battery polls run only when the test
 * triggers them or advances the clock.
 */
package com.talneno.gameplatform.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class PeripheralManagementFragmentTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** With no device the tab says so; the bonded pad connects, the tab names its project, draws a pad, shows the battery at once and at each poll the last level read; a recreated tab still shows the pad. */
    @Test
    public void showsTheConnectedDeviceAndItsPolledBattery() {
        TestScheduler clock = new TestScheduler();
        // Set before MainActivity starts, so the tab's polling is scheduled on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Activity main = AppHost.startMain().get();
        // No StubDevice exists yet, so the tab reports no connection.
        assertEquals(main.getString(R.string.not_connected), text(main, R.id.tv_pm_connection_device));
        assertEquals(main.getString(R.string.connect), text(main, R.id.tv_pm_device_detail));

        StubDevice stub = StubDevice.bluetooth();
        // A second MainActivity is started once the stub exists, and its tab connects to the
        // bonded pad.
        main = AppHost.startMain().get();
        TextView level = main.findViewById(R.id.tv_electricity);
        AppHost.await(() -> {
            // Runs any due actions on each pass until the first reading, 80%, is shown.
            clock.triggerActions();
            return "80%".equals(level.getText().toString());
        });
        assertEquals("950350", text(main, R.id.tv_pm_connection));
        assertEquals(R.mipmap.gamepad, shadowOf(main.findViewById(R.id.iv_pm_device_icon).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.iv_charge).getVisibility());
        // At 80% the charge icon is hidden and the level uses the primary text colour.
        assertEquals(main.getColor(R.color.textColorPrimary), level.getCurrentTextColor());

        // The stub's battery answer changes, so a later poll reads 15%.
        stub.battery = new int[]{1, 1, 1, 15, 1};
        AppHost.await(() -> {
            // Advances six minutes per pass, so the wait holds whatever the poll period is until a
            // poll reads the new level.
            clock.advanceTimeBy(6, TimeUnit.MINUTES);
            return "15%".equals(level.getText().toString());
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_charge).getVisibility());
        // At 15% the charge icon shows and the level turns red.
        assertEquals(main.getColor(R.color.color_FF0000), level.getCurrentTextColor());

        // as a language switch recreates it
        assertEquals("950350", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tv_pm_connection));
    }
}
