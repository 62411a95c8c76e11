package com.talneno.gameplatform.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talneno.gameplatform.AppHost;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class PeripheralManagementFragmentTest {

    /** The bonded pad connects at start; the tab names its project, draws a pad, and each battery poll shows the last level read. */
    @Test
    public void showsTheConnectedDeviceAndItsPolledBattery() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        StubDevice stub = StubDevice.bluetooth();
        Activity main = AppHost.startMain().get();
        TextView project = main.findViewById(R.id.tv_pm_connection), level = main.findViewById(R.id.tv_electricity);
        AppHost.await(() -> {
            clock.advanceTimeBy(6, TimeUnit.MINUTES);
            return "80%".equals(level.getText().toString());
        });
        assertEquals("950350", project.getText().toString());
        assertEquals(R.mipmap.gamepad, shadowOf(main.findViewById(R.id.iv_pm_device_icon).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.iv_charge).getVisibility());
        assertEquals(main.getColor(R.color.textColorPrimary), level.getCurrentTextColor());

        stub.battery = new int[]{1, 1, 1, 15, 1};
        AppHost.await(() -> {
            clock.advanceTimeBy(6, TimeUnit.MINUTES);
            return "15%".equals(level.getText().toString());
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_charge).getVisibility());
        assertEquals(main.getColor(R.color.color_FF0000), level.getCurrentTextColor());
    }
}
