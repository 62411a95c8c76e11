/*
 * Starts KeyBoardService with the Bluetooth StubDevice plugged in and waits for the device's
 * answers to fill the shared Device held by ApplicationContext. Every expected value comes from
 * the stub's fields: its edition string, type, platform list, battery percent and the sleep time
 * it reports when none was set. Appearance is set to 1 so that its arrival can serve as the signal
 * to stop waiting.
 */
package com.talneno.gameplatform.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.stub.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class KeyBoardServiceTest {

    /** The started service finds the bonded adapter, connects over BLE and learns its edition, type, battery, sleep time and look. */
    @Test
    public void connectsToTheBondedDeviceAndLearnsWhatItIs() throws InterruptedException {
        StubDevice stub = StubDevice.bluetooth();
        // The stub reports appearance 0 by default, so 1 makes its arrival visible to the wait
        // loop.
        stub.appearance = 1;
        ServiceController<KeyBoardService> service = Robolectric.buildService(KeyBoardService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 15000;
        // Replies are produced on the stub's own thread and reach the app through the main looper.
        // The loop therefore idles the looper and sleeps until appearance is 1 or 15 s have
        // passed. On a timeout the loop simply falls through to the assertions, which then fail.
        while (ApplicationContext.getInstance().getDevice().getPhysicalAppearance() != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Device device = ApplicationContext.getInstance().getDevice();
        // The stub's edition 950350 030000 010000 010000 is split into four six-digit codes:
        // project, protocol, firmware and hardware.
        assertEquals("950350", device.getProjectCoding());
        assertEquals("010000", device.getFirmwareVersion());
        assertEquals("010000", device.getHardwareVersion());
        assertEquals(1, device.getType());
        assertEquals(List.of(1, 2, 3), device.getPlatforms());
        assertEquals(80, device.getElectricity());
        // 10 is what the stub answers for sleep time when the app has stored none.
        assertEquals(10, device.getSleepTime());
        assertEquals(1, device.getPhysicalAppearance());
        service.destroy();
    }
}
