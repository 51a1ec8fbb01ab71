/*
 * Empty class with no fields or methods.
 */
package com.welnotix.android.framework.storage.environment;

public class SharedPreferenceKey {
}
