/*
 * Flips a view's visibility once an animation ends: INVISIBLE becomes VISIBLE, and any other
 * state, VISIBLE or GONE, becomes INVISIBLE.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.animation.Animation;

final class ToggleVisibilityAnimationListener implements Animation.AnimationListener {
    View view;
    int state;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        this.view.setVisibility(this.state == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
