package com.welnotix.android;

import android.content.Context;

import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * Java side of the native SWF player that draws gift and mount effects (loaded by
 * Application.loadNativeLibs). Without the native library the calls only log, so the screens
 * work without the effects.
 */
public final class JniSwf {

    private static final String TAG = "JniSwf";

    private JniSwf() {
    }

    private static boolean available() {
        if (!Application.areNativeLibsLoaded()) {
            LogUtils.debug(TAG, "native SWF player not loaded");
            return false;
        }
        return true;
    }

    /**
     * Prepares the player; call before the effect views are created.
     */
    public static void init(Context context) {
        if (available()) {
            nativeInit(context);
        }
    }

    /**
     * Plays the SWF file once on the effect layer; tag tells the kind of effect (gift, room
     * entry, preview).
     */
    public static void playSwf(String path, int tag) {
        if (available()) {
            nativePlaySwf(path, tag);
        }
    }

    public static void stopAllSwf() {
        if (available()) {
            nativeStopAllSwf();
        }
    }

    private static native void nativeInit(Context context);

    private static native void nativePlaySwf(String path, int tag);

    private static native void nativeStopAllSwf();
}
