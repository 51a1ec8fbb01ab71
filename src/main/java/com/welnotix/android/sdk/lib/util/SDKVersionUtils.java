package com.welnotix.android.sdk.lib.util;

import android.os.Build;

/**
 * Checks of the Android version the app runs on. The live features (video, gift and mount
 * effects, camera preview into a texture) need at least MIN_SUPPORTED_SDK; the many "supported"
 * names below are that one check.
 */
public class SDKVersionUtils {

    /** Android 4.0 (TextureView, the GL effects). */
    public static final int MIN_SUPPORTED_SDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean hasHoneycomb() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean hasHoneycombMr1() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    public static boolean hasLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * A camera preview can go into a SurfaceTexture.
     */
    public static boolean supportsPreviewTexture() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isSupportedVersion() {
        return atLeast(MIN_SUPPORTED_SDK);
    }

    public static boolean isVersionSupported() {
        return isSupportedVersion();
    }

    public static boolean isSdkSupported() {
        return isSupportedVersion();
    }

    public static boolean isSdkVersionSupported() {
        return isSupportedVersion();
    }

    public static boolean hasRequiredSdkVersion() {
        return isSupportedVersion();
    }

    public static boolean meetsMinimumVersion() {
        return isSupportedVersion();
    }

    public static boolean checkVersion() {
        return isSupportedVersion();
    }

    public static boolean isNewSdk() {
        return isSupportedVersion();
    }

    public static boolean isModernSdk() {
        return isSupportedVersion();
    }

    public static boolean isAnimationSupported() {
        return isSupportedVersion();
    }

    /**
     * Gift effects are on by default where the version supports them.
     */
    public static boolean isDefaultGiftEffectOn() {
        return isSupportedVersion();
    }
}
