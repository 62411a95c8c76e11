/*
 * Checks what MainActivity reports to StubServer and how it follows server state. The first test
 * checks that opening main posts a record of type 3, and that the personal-centre tab icon follows
 * the logged-in user's unread count each time main is resumed. The second test creates a profile,
 * opens it in the key-setting window, gets one key from a device report, saves in landscape and
 * expects type 8 records with buttonType 1 to 5.
 */
package com.talneno.gameplatform.activity;

import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.KeySettingLayout;
import com.talneno.gameplatform.view.KeySettingLayoutTest;
import com.talneno.gameplatform.view.config.SaveProfileMessageBox;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class MainActivityServerTest {

    @Test
    public void unreadBadgeFollowsServerAndOpeningIsRecorded() {
        var controller = AppHost.startMain();
        // Records reach the server asynchronously after main starts, so the test waits until the
        // first one arrives.
        AppHost.await(() -> !StubServer.records().isEmpty());
        assertEquals(3, (int) StubServer.records().get(0).getInteger("type"));

        String phone = "13800000001";
        AppHost.login(phone);
        // This sets the logged-in user's unread count on the server. Main only picks it up when it
        // asks again, which pause and resume trigger here.
        StubServer.setUnread(phone, 1, 2);
        controller.pause().resume();
        AppHost.await(() -> ApplicationContext.getInstance().isMessageRemind());
        Menu menu = ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        // Unread messages switch the tab icon to the remind selector, and clearing them below
        // switches it back.
        assertEquals(R.drawable.tab_personal_center_remind_selector,
                Shadows.shadowOf(menu.findItem(R.id.navigation_personal_center).getIcon()).getCreatedFromResId());

        StubServer.setUnread(phone, 1, 0);
        controller.pause().resume();
        AppHost.await(() -> !ApplicationContext.getInstance().isMessageRemind());
        assertEquals(R.drawable.tab_personal_center_selector,
                Shadows.shadowOf(menu.findItem(R.id.navigation_personal_center).getIcon()).getCreatedFromResId());
    }

    /** One new configuration added, named, opened in the editor, given a key and saved (in landscape) reports button types 1 to 5. */
    @Test
    public void eachStepOfANewConfigurationIsRecorded() {
        // Drawing over other apps is allowed here, and showSettingView is asserted below to return
        // 0 under that setting.
        ShadowSettings.setCanDrawOverlays(true);
        StubDevice device = StubDevice.bluetooth();
        MainActivity main = AppHost.startMain().get();
        // The wait covers the device's protocol version being known as well as the keyboard being
        // available.
        AppHost.await(() -> Utils.isKeyBoardAvailable() && ApplicationContext.getInstance().getDevice().getProtocolVersion() != null);
        main.findViewById(R.id.ll_pm_add_configuration).performClick();
        // The add-configuration click is followed by building the naming screen directly, and the
        // profile it saves as "Steps" is what the editor opens.
        ConfigurationNameActivity name = Robolectric.buildActivity(ConfigurationNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.et_configuration_name)).setText("Steps");
        name.findViewById(R.id.tv_save).performClick();
        assertEquals(0, Utils.showSettingView(main, main, ApplicationContext.getInstance().getKeyMappingProfileManager().getProfile("Steps")));
        KeySettingLayout layout = KeySettingLayoutTest.window(KeySettingLayout.class);
        // One report from the device adds one key to the open layout, which the wait below
        // confirms.
        device.send(0x03, 0, 0, 1);
        AppHost.await(() -> layout.getKeyViewList().size() == 1);
        // The landscape qualifier is set before saving, so the save happens with landscape
        // configuration.
        RuntimeEnvironment.setQualifiers("+land");
        layout.onSaveCurrentProfile();
        // The save goes through only after the confirm button of the save message box is pressed.
        KeySettingLayoutTest.click(KeySettingLayoutTest.window(SaveProfileMessageBox.class), R.id.btn_determine);
        // The count is awaited rather than checked once because records reach the server
        // asynchronously; the buttonType values are sorted before comparing, so the order they
        // arrive in does not matter.
        AppHost.await(() -> StubServer.records().stream().filter(r -> r.getInteger("type") == 8).count() == 5);
        assertEquals(List.of(1, 2, 3, 4, 5), StubServer.records().stream().filter(r -> r.getInteger("type") == 8)
                .map(r -> r.getInteger("buttonType")).sorted().collect(Collectors.toList()));
    }
}
