/*
 * When an animation ends, clears it from the view and places the view directly with layout(),
 * shifting its top by the distance and setting the bottom margin to match the direction.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

final class MarginShiftAnimationListener implements Animation.AnimationListener {
    View view;
    boolean up;
    int distance;
    ViewGroup.MarginLayoutParams margins;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        // Up moves the top down by distance, otherwise up: top 0 with distance 120 gives 120 when
        // up and -120 when not.
        int top = this.view.getTop() + (this.up ? this.distance : -this.distance);
        this.margins.setMargins(0, 0, 0, this.up ? -this.distance : 0);
        // The height stays at the measured height, so only the vertical position changes.
        this.view.layout(this.view.getLeft(), top, this.view.getRight(), this.view.getMeasuredHeight() + top);
        this.view.invalidate();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
