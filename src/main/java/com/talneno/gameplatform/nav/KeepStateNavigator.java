/*
 * Navigates by hiding and showing fragments instead of replacing them, so each destination keeps
 * one fragment instance and its view state. navigate adds a fragment the first time, using the
 * destination id as its tag, and shows it on later visits. It also records the fragment's class
 * name against that tag in fragmentMap and stores a tab code for the visible fragment in
 * currentFragment. onKeyDown uses the tab code and the map to pass key events to the visible
 * fragment. The remove methods use the same map to find fragments and drop them.
 */
package com.talneno.gameplatform.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import com.talneno.gameplatform.fragment.CommunityFragment;
import com.talneno.gameplatform.fragment.GameFragment;
import com.talneno.gameplatform.fragment.MacroFragment;
import com.talneno.gameplatform.fragment.PersonalCenterFragment;
import com.talneno.gameplatform.util.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("RestrictedApi")
@Navigator.Name("keep_state_fragment")
public class KeepStateNavigator extends FragmentNavigator {

    /**
     * Tab codes held in currentFragment. PERSONAL is recorded, but it has no tag lookup and gets
     * no key forwarding.
     */
    private static final int EMPTY = 0;
    private static final int MACRO = 1;
    private static final int GAME = 2;
    private static final int COMMUNITY = 3;
    private static final int PERSONAL = 4;

    private Context context;
    private FragmentManager manager;
    private int containerId;
    private int currentFragment = EMPTY;
    /**
     * Maps a fragment class name to its tag, which is the destination id written as a string.
     * navigate fills it and getFragmentTag reads it.
     */
    private Map<String, String> fragmentMap = new HashMap<>();

    public KeepStateNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        super(context, manager, containerId);
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
    }

    /**
     * Removes the game and community fragments if navigate has recorded tags for them, then clears
     * the cache through Utils. The map entries and the tab code are left as they are.
     */
    public void cleanFragment() {
        removeGameFragment();
        removeCommunityFragment();
        Utils.clearCache();
    }

    /**
     * Removes every recorded fragment, then empties the map and resets the tab to EMPTY, so
     * onKeyDown forwards nothing until the next navigate.
     */
    public void removeFragment() {
        for (String tag : fragmentMap.values()) {
            this.removeFragment(tag);
        }
        fragmentMap.clear();
        currentFragment = EMPTY;
    }

    /**
     * Passes the key to the fragment of the current tab and returns its result. For PERSONAL or
     * EMPTY it returns false without forwarding anything.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean onKeyDown = false;
        if (currentFragment == MACRO) {
            Fragment fragment = getFragment(MACRO);
            onKeyDown = ((MacroFragment) fragment).onKeyDown(keyCode, keyEvent);
        } else if (currentFragment == GAME) {
            Fragment fragment = getFragment(GAME);
            onKeyDown = ((GameFragment) fragment).onKeyDown(keyCode, keyEvent);
        }
        // This is a separate if rather than an else-if, but currentFragment holds a single value,
        // so at most one branch runs.
        if (currentFragment == COMMUNITY) {
            Fragment fragment = getFragment(COMMUNITY);
            onKeyDown = ((CommunityFragment) fragment).onKeyDown(keyCode, keyEvent);
        }

        return onKeyDown;
    }

    public int getCurrentFragment() {
        return this.currentFragment;
    }

    public void setCurrentFragment(int currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        // The tag is the destination id in decimal, so id 2131 becomes the tag "2131".
        int id = destination.getId();
        String tag = String.valueOf(id);

        final FragmentTransaction ft = manager.beginTransaction();
        // The primary navigation fragment is the one now visible. It is hidden, not removed, so
        // its state survives the switch.
        Fragment currentFragment = manager.getPrimaryNavigationFragment();
        boolean initialNavigate = false;
        if (currentFragment != null) {
            ft.hide(currentFragment);
        } else {
            initialNavigate = true;
        }

        // If a fragment with this tag already exists, it is shown again instead of being created a
        // second time.
        Fragment frag = manager.findFragmentByTag(tag);
        if (frag == null) {
            final String className = destination.getClassName();
            frag = manager.getFragmentFactory().instantiate(context.getClassLoader(), className);
            ft.add(containerId, frag, tag);
        } else {
            ft.show(frag);
        }
        // Updates the tab code before the commit, which onKeyDown relies on.
        setCurrentFragment(frag);
        ft.setPrimaryNavigationFragment(frag);

        // This is true only when there was no primary fragment yet, which means the first
        // navigation.
        final boolean isAdded = initialNavigate;

        ft.setReorderingAllowed(true);
        // commitNow applies the transaction at once, so findFragmentByTag finds the fragment as
        // soon as this method returns.
        ft.commitNow(); // 同步
        // Keyed by class, so two destinations that use the same fragment class share one entry,
        // and the later tag overwrites the earlier one.
        String key = frag.getClass().getName();
        fragmentMap.put(key, tag);
        // Only the first navigation returns the destination. Every later call returns null, which
        // Navigator treats as adding no back-stack entry.
        return !isAdded ? null : destination;
    }

    /**
     * Does nothing if no fragment has this tag. The commit allows state loss, so it can run even
     * after the manager has saved its state.
     */
    private void removeFragment(String tag) {
        Fragment frag = manager.findFragmentByTag(tag);
        if (null == frag) return;
        final FragmentTransaction ft = manager.beginTransaction();
        ft.remove(frag);
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Only MACRO, GAME and COMMUNITY resolve to a tag; every other value gives null.
     */
    private String getFragmentTag(int tab) {
        if (tab == MACRO) {
            String key = MacroFragment.class.getName();
            return fragmentMap.get(key);
        } else if (tab == GAME) {
            String key = GameFragment.class.getName();
            return fragmentMap.get(key);
        } else if (tab == COMMUNITY) {
            String key = CommunityFragment.class.getName();
            return fragmentMap.get(key);
        }

        return null;
    }

    /**
     * Returns null when no tag is recorded for the tab or when no fragment with that tag remains.
     */
    private Fragment getFragment(int tab) {
        Fragment fragment;
        String tag = getFragmentTag(tab);
        if (Utils.isEmptyString(tag)) {
            return null;
        }
        fragment = manager.findFragmentByTag(tag);
        return fragment;
    }

    private void removeGameFragment() {
        String tag = getFragmentTag(GAME);
        if (Utils.isEmptyString(tag)) {
            return;
        }
        removeFragment(tag);
    }

    private void removeCommunityFragment() {
        String tag = getFragmentTag(COMMUNITY);
        if (Utils.isEmptyString(tag)) {
            return;
        }
        removeFragment(tag);
    }

    /**
     * Turns the fragment's class into a tab code. Any class not listed gives EMPTY.
     */
    private void setCurrentFragment(Fragment frag) {
        int tab = EMPTY;
        if (frag instanceof MacroFragment) {
            tab = MACRO;
        } else if (frag instanceof GameFragment) {
            tab = GAME;
        } else if (frag instanceof CommunityFragment) {
            tab = COMMUNITY;
        } else if (frag instanceof PersonalCenterFragment) {
            tab = PERSONAL;
        } else {
            tab = EMPTY;
        }
        setCurrentFragment(tab);
    }
}
