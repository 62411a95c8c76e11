/*
 * Shows Navigation-component destinations by hiding the fragments on screen and reusing any
 * fragment already added under the destination's class-name tag, instead of replacing it, so each
 * tab keeps its instance. The list-based navigate reads the parent's private savedIds by
 * reflection, runs one transaction per entry and pushes entries onto the navigator state. The
 * single-destination navigate reads the parent's private mBackStack by reflection and names
 * back-stack records "index-destId". Only the list-based path updates mCurrentFragment, and
 * onKeyDown uses that index to forward keys to the game or community fragment. cleanFragment drops
 * those two fragments so the next navigation to them creates new instances.
 */
package com.talneno.gameplatform.navigation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.talneno.gameplatform.fragment.CommunityFragment;
import com.talneno.gameplatform.fragment.GameFragment;
import com.talneno.gameplatform.fragment.MacroFragment;
import com.talneno.gameplatform.fragment.PeripheralManagementFragment;
import com.talneno.gameplatform.fragment.PersonalCenterFragment;
import com.talneno.gameplatform.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.List;

@Navigator.Name("fixFragment")
public class FixFragmentNavigator extends FragmentNavigator {
    private static final String TAG = "FixFragmentNavigator";
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    /**
     * Tab index: 0 peripheral, 1 macro, 2 game, 3 community, 4 personal center. It starts at 0 and
     * is written by setCurrentFragment(Fragment) during list-based navigation or by the public
     * setter.
     */
    private int mCurrentFragment = 0;


    public FixFragmentNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        super(context, fragmentManager, containerId);
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    public int getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Overrides the index without any navigation, and onKeyDown then routes keys by the new value.
     */
    public void setCurrentFragment(int currentFragment) {
        this.mCurrentFragment = currentFragment;
    }

    /**
     * 清理缓存和 Fragment
     */
    public void cleanFragment() {
        // Removal commits synchronously, so findFragmentByTag returns null afterwards and navigate
        // builds fresh instances of both fragments.
        Utils.clearCache();
        removeFragment(CommunityFragment.class.getName());
        removeFragment(GameFragment.class.getName());
    }

    /**
     * 应用内按键分发
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        // Only indices 2 and 3 forward keys, and any other index returns false. The casts hold
        // because navigate adds each fragment with its class name as its tag.
        if (mCurrentFragment == 2) {
            GameFragment gameFragment = (GameFragment) mFragmentManager.findFragmentByTag(GameFragment.class.getName());
            if (gameFragment != null) {
                isProcessed = gameFragment.onKeyDown(keyCode, event);
            }
        } else if (mCurrentFragment == 3) {
            CommunityFragment communityFragment = (CommunityFragment) mFragmentManager.findFragmentByTag(CommunityFragment.class.getName());
            if (communityFragment != null) {
                isProcessed = communityFragment.onKeyDown(keyCode, event);
            }
        }
        return isProcessed;
    }

    /**
     * 逐个导航，隐藏而不是替换已有的 Fragment
     */
    @Override
    public void navigate(List<NavBackStackEntry> entries, NavOptions navOptions, Navigator.Extras extras) {
        // Committing a transaction after state is saved would throw, so the whole batch of entries
        // is dropped.
        if (mFragmentManager.isStateSaved()) {
            Log.i(TAG, "Ignoring navigate() call: FragmentManager has already"
                    + " saved its state");
            return;
        }
        // Entries are handled in order, and each one commits its own transaction.
        for (NavBackStackEntry entry : entries) {
            navigate(entry, navOptions, extras);
        }
    }


    private void navigate(NavBackStackEntry entry, NavOptions navOptions, Navigator.Extras navigatorExtras) {
        LinkedHashSet<String> savedIds = null;
        try {
            // If the reflective read fails, the exception is printed, savedIds stays null and the
            // entry is dropped without being shown or pushed.
            Field field = FragmentNavigator.class.getDeclaredField("savedIds");
            field.setAccessible(true);
            savedIds = (LinkedHashSet<String>) field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (savedIds == null) {
            return;
        }
        boolean initialNavigation;
        List<NavBackStackEntry> currentBackStack = getState().getBackStack().getValue();
        initialNavigation = currentBackStack.isEmpty();
        // A restore needs options that ask for it, a non-first navigation, and an id that is in
        // savedIds. remove() both tests the id and consumes it, so a saved id is restored at most
        // once.
        boolean restoreState = (navOptions != null && !initialNavigation
                && navOptions.shouldRestoreState()
                && savedIds.remove(entry.getId()));
        if (restoreState) {
            // Restore back stack does all the work to restore the entry
            mFragmentManager.restoreBackStack(entry.getId());
            getState().push(entry);
            return;
        }

        Destination destination = (Destination) entry.getDestination();
        Bundle args = entry.getArguments();
        String className = destination.getClassName();
        // A relative name such as ".fragment.X" gets the app package prepended. The full name is
        // also the fragment's tag.
        if (className.charAt(0) == '.') {
            className = mContext.getPackageName() + className;
        }

        // An existing fragment with this tag is reused, so switching back to a tab keeps its
        // instance. A new one is created only when none exists.
        Fragment frag = mFragmentManager.findFragmentByTag(className);
        if (frag == null) {
            frag = mFragmentManager.getFragmentFactory().instantiate(
                    mContext.getClassLoader(),
                    className);
        }
        frag.setArguments(args);
        final FragmentTransaction ft = mFragmentManager.beginTransaction();

        // -1 means unset. If any of the four is set, the unset ones become 0 (no animation),
        // because setCustomAnimations takes all four; for example an enter of a and the rest -1
        // gives (a, 0, 0, 0).
        int enterAnim = navOptions != null ? navOptions.getEnterAnim() : -1;
        int exitAnim = navOptions != null ? navOptions.getExitAnim() : -1;
        int popEnterAnim = navOptions != null ? navOptions.getPopEnterAnim() : -1;
        int popExitAnim = navOptions != null ? navOptions.getPopExitAnim() : -1;
        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            enterAnim = enterAnim != -1 ? enterAnim : 0;
            exitAnim = exitAnim != -1 ? exitAnim : 0;
            popEnterAnim = popEnterAnim != -1 ? popEnterAnim : 0;
            popExitAnim = popExitAnim != -1 ? popExitAnim : 0;
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }

        List<Fragment> fragments = mFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            // Only added, visible fragments are hidden. NavHostFragment is skipped so the host
            // itself stays visible.
            if (fragment.isAdded() && fragment.isVisible() && !(fragment instanceof NavHostFragment)) {
                ft.hide(fragment);
            }
        }
        // The fragment is added only the first time, and show() reveals a reused instance hidden
        // by an earlier navigation.
        if (!frag.isAdded()) {
            ft.add(mContainerId, frag, className);
        }
        ft.show(frag);
        ft.setPrimaryNavigationFragment(frag);

        // 设置当前
        setCurrentFragment(frag);

        final int destId = destination.getId();
        final boolean initialNavigation0 = initialNavigation;
        // The top state entry's destination is only looked up when the back stack is non-empty,
        // which !initialNavigation0 guarantees.
        boolean isSingleTopReplacement = navOptions != null && !initialNavigation0
                && navOptions.shouldLaunchSingleTop()
                && currentBackStack.get(currentBackStack.size() - 1)
                .getDestination().getId() == destId;
        boolean isAdded = false;

        // The first destination is pushed to state but not to the FragmentManager back stack, so
        // it has no record to pop and acts as the root.
        if (initialNavigation0) {
            isAdded = true;
        } else if (isSingleTopReplacement) {
            // Single Top means we only want one instance on the back stack
            if (currentBackStack.size() > 1) {
                // The record named by this entry's id is popped inclusive and re-added under the
                // same name. isAdded stays false, so state is not pushed twice. With a single
                // entry, the transaction commits with no back-stack record.
                mFragmentManager.popBackStack(
                        entry.getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                );
                ft.addToBackStack(entry.getId());
            }
        } else {
            ft.addToBackStack(entry.getId());
            isAdded = true;
        }
        ft.setReorderingAllowed(true);
        ft.commit();
        // The commit succeeded, update our view of the world
        if (isAdded) {
            // State is pushed only after commit, so the navigator state follows the committed
            // fragment change.
            getState().push(entry);
        }
    }

    /**
     * Returns the destination only when it is appended to mBackStack. It returns null when
     * navigation is ignored, on a single-top replacement, or when reflection fails. Unlike the
     * list path, it hides every fragment and leaves mCurrentFragment unchanged.
     */
    @Override
    public NavDestination navigate(Destination destination, Bundle args, NavOptions navOptions, Navigator.Extras navigatorExtras) {
        if (mFragmentManager.isStateSaved()) {
            Log.i(TAG, "Ignoring navigate() call: FragmentManager has already"
                    + " saved its state");
            return null;
        }
        String className = destination.getClassName();
        if (className.charAt(0) == '.') {
            className = mContext.getPackageName() + className;
        }

        Fragment frag = mFragmentManager.findFragmentByTag(className);
        if (frag == null) {
            frag = mFragmentManager.getFragmentFactory().instantiate(
                    mContext.getClassLoader(),
                    className);
        }

        frag.setArguments(args);
        final FragmentTransaction ft = mFragmentManager.beginTransaction();

        int enterAnim = navOptions != null ? navOptions.getEnterAnim() : -1;
        int exitAnim = navOptions != null ? navOptions.getExitAnim() : -1;
        int popEnterAnim = navOptions != null ? navOptions.getPopEnterAnim() : -1;
        int popExitAnim = navOptions != null ? navOptions.getPopExitAnim() : -1;
        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            enterAnim = enterAnim != -1 ? enterAnim : 0;
            exitAnim = exitAnim != -1 ? exitAnim : 0;
            popEnterAnim = popEnterAnim != -1 ? popEnterAnim : 0;
            popExitAnim = popExitAnim != -1 ? popExitAnim : 0;
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }

        List<Fragment> list = mFragmentManager.getFragments();
        // Every fragment in the manager is hidden, with none of the visibility or NavHostFragment
        // checks used by the list path.
        for (Fragment fragment : list) {
            ft.hide(fragment);
        }
        if (!frag.isAdded()) {
            ft.add(mContainerId, frag, className);
        }

        ft.show(frag);

        ft.setPrimaryNavigationFragment(frag);

        final int destId = destination.getId();
        ArrayDeque<Integer> backStack = null;
        try {
            Field field = FragmentNavigator.class.getDeclaredField("mBackStack");
            field.setAccessible(true);
            backStack = (ArrayDeque<Integer>) field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            // The transaction was begun but never committed, so on failure nothing on screen
            // changes.
            return null;
        }
        boolean initialNavigation0 = backStack.isEmpty();
        boolean isSingleTopReplacement = navOptions != null && !initialNavigation0
                && navOptions.shouldLaunchSingleTop()
                && backStack.peekLast() == destId;
        boolean isAdded = false;

        if (!initialNavigation0) {
            // Single Top means we only want one instance on the back stack
            if (isSingleTopReplacement) {
                if (backStack.size() > 1) {
                    // With mBackStack [10, 20], a single-top navigation to 20 pops "2-20"
                    // inclusive and re-adds "2-20". A normal navigation to 30 instead names its
                    // record "3-30" and appends 30.
                    mFragmentManager.popBackStack(
                            generateBackStackName(backStack.size(), backStack.peekLast()),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                    );
                    ft.addToBackStack(generateBackStackName(backStack.size(), destId));
                }
            } else {
                ft.addToBackStack(generateBackStackName(backStack.size() + 1, destId));
                isAdded = true;
            }
        } else {
            isAdded = true;
        }
        ft.setReorderingAllowed(true);
        ft.commit();
        // The commit succeeded, update our view of the world
        final boolean initialNavigation = isAdded;
        if (initialNavigation) {
            backStack.add(destId);
            return destination;
        } else {
            return null;
        }

    }

    private String generateBackStackName(int backStackIndex, int destId) {
        // Builds a record name, for example (3, 42) gives "3-42".
        return backStackIndex + "-" + destId;
    }

    /**
     * An unmatched fragment type leaves the previous index in place. PersonalCenterFragment is
     * tested in a separate if, after the chain.
     */
    private void setCurrentFragment(Fragment currentFragment) {
        if (currentFragment instanceof PeripheralManagementFragment) {
            mCurrentFragment = 0;
        } else if (currentFragment instanceof MacroFragment) {
            mCurrentFragment = 1;
        } else if (currentFragment instanceof GameFragment) {
            mCurrentFragment = 2;
        } else if (currentFragment instanceof CommunityFragment) {
            mCurrentFragment = 3;
        }
        if (currentFragment instanceof PersonalCenterFragment) {
            mCurrentFragment = 4;
        }
    }


    /**
     * 移除 Fragment
     *
     * @param className 类名
     */
    private void removeFragment(String className) {
        // The call is a no-op when no fragment has the tag. commitNowAllowingStateLoss applies the
        // removal immediately, even after state is saved.
        Fragment fragment = mFragmentManager.findFragmentByTag(className);
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commitNowAllowingStateLoss();
    }
}
