/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.welnotix.android.sdk.lib.util;

public class NetUtils {

}
