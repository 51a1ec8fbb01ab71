/*
 * Declares one no-argument callback, slidingUp, for implementers to handle.
 */
package com.welnotix.android.helper;

public interface OnSlidingUpListener {
    public void slidingUp();
}
