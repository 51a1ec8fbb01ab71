package com.welnotix.android.utils;

/**
 * 屏幕工具类
 *
 */
public class ScreenUtils {
}
