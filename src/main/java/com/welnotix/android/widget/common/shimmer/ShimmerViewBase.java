/*
 * Lets the shimmer runnable switch a view's shimmering flag on and off.
 */
package com.welnotix.android.widget.common.shimmer;

public interface ShimmerViewBase {
    public void setShimmering(boolean isShimmering);
    
}
