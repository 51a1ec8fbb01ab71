/*
 * Wraps one private SharedPreferences file as a lazily created singleton, with typed getters and
 * setters that save each change at once.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnotix.android.framework.base.BaseApplication;

public class PreferenceUtils {

	/**
	 * volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	public static volatile PreferenceUtils instance;

	private SharedPreferences preferences;

	private PreferenceUtils() {
		preferences = BaseApplication.getInstance().getSharedPreferences(
				"Zego_live_demo2",
				Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance() {
		if (instance == null) {
			synchronized (PreferenceUtils.class) {
				if (instance == null) {
					instance = new PreferenceUtils();
				}
			}
		}
		return instance;
	}

	public final void setUserId(String userId) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_id", userId);
		// commit writes synchronously on the calling thread; its result is ignored here and in the
		// other setters.
		editor.commit();
	}

	public final void setUserName(String userName) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_name", userName);
		editor.commit();
	}

	/**
	 * Missing keys give null here and in getString, false in getBoolean and 0 in getLong, so in
	 * the last two an absent key looks like a stored default.
	 */
	public final String getUserId() {
		return preferences.getString("user_id", null);
	}

	public final String getUserName() {
		return preferences.getString("user_name", null);
	}

	public final void putString(String key, String value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public final String getString(String key) {
		return preferences.getString(key, null);
	}

	public final void putBoolean(String key, boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public final boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public final void putLong(String key, long value) {

		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public final long getLong(String key) {
		return preferences.getLong(key, 0);
	}

}
