/*
 * Holds one process-wide default SharedPreferences instance behind static methods, so any code can
 * read values, get an editor or register listeners without passing a Context around. init must run
 * before every other method, because each one reads the static field, and that field stays null
 * until init sets it. Writes go through the editor from edit().
 */
package com.welnotix.android.framework.storage.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    /**
     * Shared by every method. A second init call replaces it with the default preferences of the
     * new context.
     */
    private static SharedPreferences preferences;

    public static void init(final Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(final String key, final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static int getIntPref(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static long getLongPref(final String key, final long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static boolean getBooleanPref(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static boolean containsKey(final String key) {
        return preferences.contains(key);
    }

    /**
     * Nothing written through the returned editor is stored until the caller calls commit or apply
     * on it.
     */
    public static SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public static void registerChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
