/*
 * Robolectric test that starts the main screen through AppHost and checks its startup state and
 * its bottom-bar navigation. shownTab reads the nav host's child fragments to find the visible
 * tab. The test compares that tab, and Utils.getCurrentFragment, with the TABS entry for each bar
 * index.
 */
package com.talneno.gameplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.fragment.CommunityFragment;
import com.talneno.gameplatform.fragment.GameFragment;
import com.talneno.gameplatform.fragment.MacroFragment;
import com.talneno.gameplatform.fragment.PeripheralManagementFragment;
import com.talneno.gameplatform.fragment.PersonalCenterFragment;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tab fragment classes in bottom-bar order: clicking bar item i must show an instance of
     * TABS[i].
     */
    private static final Class<?>[] TABS = {PeripheralManagementFragment.class, MacroFragment.class,
            GameFragment.class, CommunityFragment.class, PersonalCenterFragment.class};

    /**
     * Returns the last child fragment of the nav host that is not hidden, or null when every one
     * is hidden; with several visible, the later one in the list wins.
     */
    private static Fragment shownTab(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments();
        Fragment shown = null;
        for (Fragment fragment : fragments) {
            if (!fragment.isHidden()) {
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void startsOnPeripheralTabWithServiceBoundAndEachItemOpensItsTab() {
        MainActivity activity = AppHost.startMain().get();
        assertNotNull(ApplicationContext.getInstance().getKeyBoardService());
        // Exactly one bound service connection is expected after startup.
        assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(shownTab(activity) instanceof PeripheralManagementFragment);
        // At startup a dialog holding btn_allow_all is expected to be on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow_all));

        ViewGroup bar = activity.findViewById(R.id.nav_view);
        // Walks the bar from the last item down: the app starts on index 0, so every click changes
        // the shown tab, and index 0 is checked last after switching back to it.
        for (int i = TABS.length - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            // Lets the click's fragment transaction run before the shown tab is read.
            AppHost.idle();
            assertSame(TABS[i], shownTab(activity).getClass());
            assertEquals(i, Utils.getCurrentFragment());
        }
    }
}
