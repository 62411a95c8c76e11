package com.talneno.gameplatform.manager;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in start order; web screens are also kept apart so they can be closed
 * together.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activityList = new ArrayList<>();

    private final List<Activity> webActivityList = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
        webActivityList.remove(activity);
    }

    public synchronized void addWebActivity(Activity activity) {
        webActivityList.add(activity);
    }

    public synchronized void finishWebActivity() {
        for (Activity activity : webActivityList) {
            activity.finish();
        }
        webActivityList.clear();
    }

    /**
     * Finishes every activity that is not of the given class.
     */
    public synchronized void finishOtherActivity(Class<?> cls) {
        for (Activity activity : activityList) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /**
     * The most recently started activity that is still open, or null.
     */
    public synchronized ComponentActivity getActivity() {
        return activityList.isEmpty() ? null : (ComponentActivity) activityList.get(activityList.size() - 1);
    }

    public synchronized Activity getActivity(Class<?> cls) {
        for (Activity activity : activityList) {
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }
}
