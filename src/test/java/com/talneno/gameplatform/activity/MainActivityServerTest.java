package com.talneno.gameplatform.activity;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServerTest {

    @Test
    public void unreadBadgeFollowsServerAndOpeningIsRecorded() {
        var controller = AppHost.startMain();
        AppHost.await(() -> !StubServer.records().isEmpty());
        assertEquals(3, (int) StubServer.records().get(0).getInteger("type"));

        String phone = "13800000001";
        AppHost.login(phone);
        StubServer.setUnread(phone, 1, 2);
        controller.pause().resume();
        AppHost.await(() -> ApplicationContext.getInstance().isMessageRemind());
        Menu menu = ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        assertEquals(R.drawable.tab_personal_center_remind_selector,
                Shadows.shadowOf(menu.findItem(R.id.navigation_personal_center).getIcon()).getCreatedFromResId());

        StubServer.setUnread(phone, 1, 0);
        controller.pause().resume();
        AppHost.await(() -> !ApplicationContext.getInstance().isMessageRemind());
        assertEquals(R.drawable.tab_personal_center_selector,
                Shadows.shadowOf(menu.findItem(R.id.navigation_personal_center).getIcon()).getCreatedFromResId());
    }
}
