/*
 * Looks up the public no-argument apply method of SharedPreferences.Editor by reflection, once at
 * class load, and keeps it in a static field.
 */
package com.welnotix.android.sdk.lib.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * <p/>
 * 描述 ：SharedPreferences保存工具类
 */
public class SharedPreferencesUtils {

    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        Method method=null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // On lookup failure the error is printed and the field stays null.
            e.printStackTrace();
        }
        return method;
    }

}
