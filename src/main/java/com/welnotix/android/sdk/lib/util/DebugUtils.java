/*
 * Declares a public utility class whose body holds no members.
 */
package com.welnotix.android.sdk.lib.util;

public class DebugUtils {

}
