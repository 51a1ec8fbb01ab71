/*
 * Declares an interface that has no methods for implementers to provide.
 */
package com.welnotix.android.helper;

public interface OnLoginFinishListener {
}
