package com.talneno.gameplatform.view;

import static com.talneno.gameplatform.view.KeySettingLayoutTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.util.Utils;
import com.talneno.stub.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** A class of its own: the floating button is made once per process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class FloatingButtonTest {

    /** The floating button over a game opens the editor in setting mode with its menu; cancel gives the game back. */
    @Test
    public void floatingButtonOpensEditorAndCancelReturnsToGame() {
        ShadowSettings.setCanDrawOverlays(true);
        StubDevice device = StubDevice.bluetooth();
        AppHost.startMain();
        AppHost.await(() -> Utils.isKeyBoardAvailable() && ApplicationContext.getInstance().getDevice().getProtocolVersion() != null);
        View button = window(OnScreenMovableView.class);
        touch(button, 5, 5, 0, 0);
        KeySettingLayout layout = window(KeySettingLayout.class);
        assertEquals(1, device.mode());
        assertNull(window(OnScreenMovableView.class));

        cell(find(layout, KeyMapSettingMenu.class).get(0), 6, 7);
        assertEquals(0, device.mode());
        assertNull(window(KeySettingLayout.class));
        assertNull(window(KeyDisplayLayout.class));
        assertSame(button, window(OnScreenMovableView.class));
    }
}
