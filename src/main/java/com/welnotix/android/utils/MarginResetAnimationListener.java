/*
 * When an animation ends, clears it from the view and holds the final position through the top
 * margin instead, then asks for a new layout.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

final class MarginResetAnimationListener implements Animation.AnimationListener {
    View view;
    ViewGroup.MarginLayoutParams margins;
    boolean up;
    int distance;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        // Up with distance 120 gives a top margin of -120, otherwise 0; the other three margins
        // are always set to 0.
        this.margins.setMargins(0, this.up ? -this.distance : 0, 0, 0);
        this.view.requestLayout();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
