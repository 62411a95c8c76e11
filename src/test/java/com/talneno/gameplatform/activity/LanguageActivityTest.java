/*
 * Picks zh_CN on LanguageActivity and checks that the MainActivity it starts opens on the personal
 * centre tab with its titles in Chinese.
 */
package com.talneno.gameplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.adapter.LanguageAdapter;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void choosingALanguageRecreatesMainOnPersonalCentreInThatLanguage() {
        AppHost.startMain();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = language.findViewById(R.id.lv_language);
        LanguageAdapter adapter = (LanguageAdapter) list.getAdapter();
        int chinese = 0;
        // The adapter is searched for zh_CN by index, so the test does not depend on where that
        // language sits in the list.
        while (!"zh_CN".equals(adapter.getLanguage(chinese))) {
            chinese++;
        }
        shadowOf(list).performItemClick(chinese);

        // Choosing a language starts MainActivity, and building it from that intent carries along
        // the intent's extras.
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.idle();
        // Current fragment 4 is checked together with the personal-centre titles below, which is
        // the tab main opens on.
        assertEquals(4, Utils.getCurrentFragment());
        BottomNavigationView bar = main.findViewById(R.id.nav_view);
        assertEquals("个人中心", bar.getMenu().findItem(R.id.navigation_personal_center).getTitle().toString());
        // The title bar is checked as well as the bottom tab, and both show the personal-centre
        // title in Chinese.
        assertEquals("个人中心", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }
}
