package com.taldador.huaweibranch.activityManager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game's activity and the SDK's screens in the order they were added.
 */
public class huaweiBranchActivityManager {
    private static final huaweiBranchActivityManager instance = new huaweiBranchActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static huaweiBranchActivityManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.removeIf(a -> a == activity || a.isDestroyed());
        activities.add(activity);
    }

    /**
     * The newest added activity that is neither finishing nor destroyed, or null.
     */
    public synchronized Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity added, the game's included.
     */
    public synchronized void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
