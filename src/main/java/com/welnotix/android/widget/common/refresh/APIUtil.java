package com.welnotix.android.widget.common.refresh;

import android.os.Build;

/**
 * 系统版本判断。
 */
final class APIUtil {

    private APIUtil() {
    }

    static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
