/*
 * Shows the view as soon as its animation starts, so a hiding animation is still seen, then leaves
 * it VISIBLE or INVISIBLE at the end according to visible.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
    View view;
    boolean visible;

    @Override
    public final void onAnimationStart(Animation animation) {
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        this.view.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
