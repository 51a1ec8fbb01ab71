package com.welnotix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.ModuleManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.sdk.core.exception.ExceptionReporter;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.MessageNotifyUtils;

/**
 * The app's process. On start it sets up, in order, what the framework and the modules read:
 * environment and preferences (BaseApplication), server settings (ShowConfig), screen metrics,
 * prompts, fonts, the object and image caches and the message notifier; ModuleManager is touched
 * on the main thread so its timeout handler lives there.
 */
public class Application extends BaseApplication {

    private static final String TAG = "Application";

    /** The native libraries the gift effects (JniSwf) and the streaming need. */
    private static final String[] NATIVE_LIBS = {"jniswf"};

    private static boolean initialized = false;

    private static boolean nativeLibsLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    public static Application getInstance() {
        return (Application) instance;
    }

    /**
     * Sets up the framework once; later calls do nothing.
     */
    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ExceptionReporter.getInstance().register(appContext);
        ShowConfig.init(appContext);
        DisplayUtils.init(appContext);
        PromptUtils.init(appContext);
        TypefaceUtils.init(appContext);
        Cache.init(appContext);
        ImageCacheUtils.init();
        MessageNotifyUtils.initialize(appContext);
        ModuleManager.getInstance();
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Loads the native libraries once. A library that can't be loaded (as on a machine without
     * them) leaves areNativeLibsLoaded() false, and the features using it stay off.
     */
    public static synchronized void loadNativeLibs() {
        if (nativeLibsLoaded) {
            return;
        }
        try {
            for (String lib : NATIVE_LIBS) {
                System.loadLibrary(lib);
            }
            nativeLibsLoaded = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            LogUtils.error(TAG, "native libraries not loaded: %s", e.toString());
        }
    }

    public static boolean areNativeLibsLoaded() {
        return nativeLibsLoaded;
    }

    /**
     * True when the package has no launcher entry, so the app can only be reached from inside
     * (a shortcut, a notification); screens then don't return to the main screen on close.
     */
    public static boolean isLauncherIconMissing() {
        Context context = getAppContext();
        if (context == null) {
            return true;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null;
    }

    /**
     * Closes every screen, releases the process's resources and ends the process (status is
     * logged; Android ends an app process by killing it).
     */
    public static void exit(int status) {
        ActivityManager.getInstance().finishAll();
        if (instance != null) {
            instance.releaseResources();
        }
        ShowConfig.release();
        LogUtils.debug(TAG, "exit(%d)", status);
        Process.killProcess(Process.myPid());
    }

    @Override
    public void releaseResources() {
        ImageCacheUtils.release();
        Cache.clear();
        initialized = false;
    }
}
