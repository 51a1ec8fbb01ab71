package com.welnotix.android.sdk.lib.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Thin layer over android.util.Log that can be switched off (EnvironmentUtils.Config's log
 * setting). Messages given with arguments are built with String.format; a message without
 * arguments is logged as it is.
 */
public class LogUtils {

    private static Boolean enabled;

    /**
     * Turns logging on or off; until called, the setting of EnvironmentUtils.Config is used.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        if (enabled == null) {
            return EnvironmentUtils.Config.isLogEnabled();
        }
        return enabled;
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(message);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    public static void verbose(String tag, String message, Object... args) {
        if (isEnabled()) {
            Log.v(tag, format(message, args));
        }
    }

    public static void debug(String tag, String message, Object... args) {
        if (isEnabled()) {
            Log.d(tag, format(message, args));
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void info(String tag, String message, Object... args) {
        if (isEnabled()) {
            Log.i(tag, format(message, args));
        }
    }

    public static void log(String tag, String message, Object... args) {
        debug(tag, message, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void warn(String tag, String message, Object... args) {
        if (isEnabled()) {
            Log.w(tag, format(message, args));
        }
    }

    public static void error(String tag, String message, Object... args) {
        if (isEnabled()) {
            Log.e(tag, format(message, args));
        }
    }

    public static void errorFormat(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void error(String tag, Throwable throwable) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (isEnabled()) {
            Log.e(tag, message, throwable);
        }
    }
}
