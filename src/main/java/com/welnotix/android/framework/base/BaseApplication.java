/*
 * Application base class that publishes itself through a static instance once onCreate runs, after
 * which it initialises environment utilities and preferences. It also adds up usage time in
 * preferences and offers a delayed shutdown that finishes all activities and releases data and
 * subclass resources. On low memory it clears caches. The static accessors return null until
 * onCreate has set the instance.
 */
package com.welnotix.android.framework.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

public abstract class BaseApplication extends Application {

    protected static BaseApplication instance;

    /**
     * Start of the usage time not yet saved by saveUsageTime.
     */
    private long usageStartTime = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so getInstance already works while EnvironmentUtils and
        // Preferences initialise.
        instance = this;
        EnvironmentUtils.init(this);
        Preferences.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Adds the time since the last save (or since start) to the stored total usage time.
     */
    public void saveUsageTime() {
        long now = System.currentTimeMillis();
        // Example: a stored total of 60000 ms and a start 5000 ms ago give 65000; resetting the
        // start to now keeps the next call from counting those 5000 ms again.
        long total = Preferences.getLongPref("app_usage_time", 0L) + (now - usageStartTime);
        Preferences.edit().putLong("app_usage_time", total).apply();
        usageStartTime = now;
    }

    /**
     * 延迟一段时间后释放资源
     */
    public static void clearAllDelayed(long delayedMills) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public final void run() {
                BaseApplication app = BaseApplication.getInstance();
                // Activities are finished first, then the data store is closed, then subclass
                // resources and ShowConfig are released.
                ActivityManager.getInstance().finishAll();
                AppDataManager.getInstance(app).close();
                app.releaseResources();
                ShowConfig.release();
            }
        }, delayedMills);
    }

    // 子类重载:释放所有这个进程中的资源,内存,文件句柄,服务等,当进程退出时.
    public abstract void releaseResources();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Failures while clearing caches are ignored, so the low-memory callback never throws.
        try {
            Cache.clear();
            ImageCacheUtils.getCache().clearMemory();
        } catch (Exception e) {
        }
    }
}
