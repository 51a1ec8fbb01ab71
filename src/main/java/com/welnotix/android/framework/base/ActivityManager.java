/*
 * Tracks the app's activities in one process-wide instance: BaseActivity's lifecycle callbacks
 * report created, resumed, paused and destroyed events, and other code reads the current activity
 * or the full set. It keeps four pieces of shared state: the set of live activities, the resumed
 * one, the last created-or-resumed one, and the last paused one. The on* methods update this
 * state, and finishAll also empties the set. Queries return whatever those calls last set, so
 * results are only as current as the callbacks made into it.
 */
package com.welnotix.android.framework.base;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity管理类
 */
public final class ActivityManager {
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static ActivityManager instance;

    /**
     * 当前Activity列表
     */
    private Set<Activity> activities = new HashSet<Activity>();

    /**
     * 当前位于前台(Resumed)的Activity，若无则是null
     */
    private Activity resumedActivity = null;

    /**
     * 最近一次创建或获得前台的Activity，销毁后为null
     */
    private Activity topActivity = null;

    /**
     * 最近一次失去前台的Activity(Paused)，若无则是null
     */
    private Activity pausedActivity = null;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 表示Activity被创建(Created)
     */
    public final void onActivityCreated(Activity activity) {
        // A HashSet ignores a second add of the same activity, so repeated created events keep one
        // entry.
        activities.add(activity);
        topActivity = activity;
    }

    public final Activity getTopActivity() {
        return topActivity;
    }

    /**
     * 表示Activity实例被销毁(Destroyed)
     */
    public final void onActivityDestroyed(Activity activity) {
        // Clears the slots that point at the dying activity so the getters stop returning it after
        // destruction.
        if (this.pausedActivity == activity) {
            this.pausedActivity = null;
        }
        if (topActivity == activity) {
            topActivity = null;
        }
        activities.remove(activity);
    }

    public final void finishAll() {
        // Each finish() only requests destruction; the set is cleared right after, so later
        // destroyed callbacks find nothing left to remove.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 表示Activity获得焦点(Resumed)
     */
    public final void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        topActivity = activity;
    }

    /**
     * 表示Activity失去焦点(Paused)
     */
    public final void onActivityPaused(Activity activity) {
        // Clears the resumed slot no matter which activity paused; topActivity still holds the
        // paused one, so getCurrentActivity keeps returning it.
        resumedActivity = null;
        pausedActivity = activity;
    }

    /**
     * The resumed activity, or the one last created or resumed when none is in front.
     */
    public final Activity getCurrentActivity() {
        // Example: after A resumes and then pauses, resumedActivity is null, so this returns A
        // through topActivity.
        return resumedActivity != null ? resumedActivity : topActivity;
    }

    public final Activity getResumedActivity() {
        return resumedActivity;
    }

    public final boolean isResumedActivity(Activity activity) {
        return resumedActivity == activity;
    }

    public final Set<Activity> getActivities() {
        // Returns the live set itself, not a copy, so callers see later changes, and changes made
        // through it alter the tracked state.
        return activities;
    }
}
