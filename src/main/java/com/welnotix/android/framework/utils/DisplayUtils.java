/*
 * Caches display metrics and resources from a context in static fields and serves screen sizes,
 * density, status bar height and dp-to-pixel conversions from them. init must run before any other
 * method, since until then metrics and resources are null. It stores width and height in portrait
 * order and sets ShowConfig's large-screen flag.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

import java.lang.reflect.Field;

public class DisplayUtils {

    private static DisplayMetrics metrics;
    private static Resources resources;

    private static int screenHeight;
    private static int screenWidth;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        resources = context.getResources();

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Swapping keeps screenWidth the shorter side, so a 1920x1080 landscape reading is stored
        // as width 1080 and height 1920.
        if (screenWidth > screenHeight) {
            // 纠正屏幕宽高
            int t;
            t = screenHeight;
            screenHeight = screenWidth;
            screenWidth = t;
        }
        // Uses the raw, unswapped width. 1080 px at density 3 is 360 dp and not large; the
        // decision rests on the width in dp alone.
        ShowConfig.setLargeScreen(metrics.widthPixels / metrics.density >= 480);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Reads the system status bar dimension through reflection on the internal dimen class, and
     * any failure keeps the fallback. The result is doubled when EnvironmentUtils reports a
     * doubled status bar.
     */
    public static int getStatusBarHeight() {
        // fallback when the system dimension cannot be read
        int statusBarHeight = DisplayUtils.dpToPx(19);
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = resources.getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EnvironmentUtils.isStatusBarDoubled()) {
            statusBarHeight *= 2;
        }
        return statusBarHeight;
    }

    public static float getDensity() {
        return metrics.density;
    }

    /**
     * Rounds to the nearest pixel: 19 dp at density 3 is 57 + 0.5 = 57.5, truncated to 57. At
     * density 2.75 it is 52.25 + 0.5 = 52.75, giving 52.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * metrics.density + 0.5f);
    }

    public static float dpToPx(float dp) {
        return (float) (dp * metrics.density + 0.5f);
    }

    public static int getDimensionPixelSize(int id) {
        return resources.getDimensionPixelSize(id);
    }
}
