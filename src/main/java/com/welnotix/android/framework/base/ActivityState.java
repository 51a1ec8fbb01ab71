package com.welnotix.android.framework.base;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

/**
 * Questions about the state of the app's activities, answered from what ActivityManager tracks.
 */
public final class ActivityState {

    private static ActivityState instance;

    private ActivityState() {
    }

    public static synchronized ActivityState getInstance() {
        if (instance == null) {
            instance = new ActivityState();
        }
        return instance;
    }

    /**
     * Created, not destroyed and not finishing.
     */
    public boolean isAlive(Activity activity) {
        return activity != null && ActivityManager.getInstance().getActivities().contains(activity)
                && !activity.isFinishing();
    }

    /**
     * The activity last created or brought to the front.
     */
    public boolean isTop(Activity activity) {
        return activity != null && ActivityManager.getInstance().getTopActivity() == activity;
    }

    /**
     * The context is the activity now in front.
     */
    public boolean isCurrentActivity(Context context) {
        return context != null && ActivityManager.getInstance().getCurrentActivity() == context;
    }

    public Activity getTopActivity() {
        return ActivityManager.getInstance().getTopActivity();
    }

    public Set<Activity> getActivities() {
        return ActivityManager.getInstance().getActivities();
    }
}
