/*
 * Keeps one static set of five tab fragments and switches between them by index, hiding the
 * visible one and adding or showing the requested one in the nav_host_fragment container of the
 * app's fragment manager. initFragments must run first: showFragment returns early while the array
 * is null, and clearCache and onKeyDown index it directly. The visible index is shared state:
 * showFragment sets it, clearCache uses it to redisplay rebuilt tabs, and onKeyDown uses it to
 * route key presses.
 */
package com.talneno.gameplatform.manager;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.GamePlatformApplication;
import com.talneno.gameplatform.fragment.CommunityFragment;
import com.talneno.gameplatform.fragment.GameFragment;
import com.talneno.gameplatform.fragment.MacroFragment;
import com.talneno.gameplatform.fragment.PeripheralManagementFragment;
import com.talneno.gameplatform.fragment.PersonalCenterFragment;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.List;

public class FragmentManager {
    private static Fragment[] mFragments;
    /**
     * Index into mFragments of the visible tab, starting at 0, so a plain showFragment() before
     * any switch shows the peripheral management tab.
     */
    private static int currentFragment = 0;

    public static void initFragments() {
        mFragments = new Fragment[]{new PeripheralManagementFragment()
                , new MacroFragment()//宏
                , new GameFragment()
                , new CommunityFragment()
                , new PersonalCenterFragment()};
    }

    public static void showFragment() {
        showFragment(currentFragment);
    }

    /**
     * index must be 0 to 4, or the array access throws. Each fragment is added under its class
     * name as tag, which is what the hide check below looks up.
     */
    public static void showFragment(int index) {
        if (mFragments == null) return;
        Fragment fragment = mFragments[index];
        Fragment currentFragmentTemp = mFragments[currentFragment];
        androidx.fragment.app.FragmentManager fm = ApplicationContext.getInstance().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hide only when the visible fragment is actually in the manager; on a first call
        // showFragment(0), the fragment is not yet added, so nothing is hidden and it is simply
        // added and shown.
        if (fm.findFragmentByTag(currentFragmentTemp.getClass().getName()) != null) {
            transaction.hide(currentFragmentTemp);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.nav_host_fragment, fragment, fragment.getClass().getName());
        }
        transaction.show(fragment);
        // The commit runs later, but currentFragment changes at once, so callers see the new index
        // before the switch is on screen.
        transaction.commitAllowingStateLoss();
        currentFragment = index;
    }

    public static void removeFragments() {
        androidx.fragment.app.FragmentManager fm = ApplicationContext.getInstance().getFragmentManager();
        if (fm == null) return;
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            ft.remove(fragment);
        }
        // commitNow finishes the removals before initFragments makes new instances;
        // currentFragment is kept, so the next showFragment() adds a fresh copy of the same tab.
        ft.commitNowAllowingStateLoss();
        mFragments = null;
        initFragments();
    }

    public static void clearCache() {
        Utils.clearCache(GamePlatformApplication.getContext());
        // 重新new fragment对象，用于清除内存缓存
        androidx.fragment.app.FragmentManager fm = ApplicationContext.getInstance().getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // Slots 2 and 3 are removed before being replaced, so the old instances do not stay in
            // the container under the same class-name tag.
            if (mFragments[2].isAdded()) ft.remove(mFragments[2]);
            if (mFragments[3].isAdded()) ft.remove(mFragments[3]);
            ft.commitNowAllowingStateLoss();
        }
        mFragments[2] = new GameFragment();
        mFragments[3] = new CommunityFragment();
        // If the visible tab was one of the rebuilt ones, show its new instance so the screen is
        // not left empty.
        if (fm != null && (currentFragment == 2 || currentFragment == 3)) showFragment();
        // 清除H5的内存缓存
        ApplicationContext.getInstance().setCommunityJavascriptInterface(null);
        ApplicationContext.getInstance().setWebJavascriptInterface(null);
    }

    /**
     * Returns true only if the game, macro or community tab handles the key; tabs 0 and 4 always
     * give false.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment == 2) {
            return ((GameFragment) mFragments[2]).onKeyDown(keyCode, event);
        } else if (currentFragment == 1) {
            return ((MacroFragment) mFragments[1]).onKeyDown(keyCode, event);
        } else if (currentFragment == 3) {
            return ((CommunityFragment) mFragments[3]).onKeyDown(keyCode, event);
        }

        return false;
    }

    public static int getCurrentFragment() {
        return currentFragment;
    }

    public static void setCurrentFragment(int currentFragment) {
        FragmentManager.currentFragment = currentFragment;
    }
}
