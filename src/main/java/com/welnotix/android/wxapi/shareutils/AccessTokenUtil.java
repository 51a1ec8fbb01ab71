/*
 * Declares an empty class with no fields or methods, holding no state.
 */
package com.welnotix.android.wxapi.shareutils;

public class AccessTokenUtil {
}
