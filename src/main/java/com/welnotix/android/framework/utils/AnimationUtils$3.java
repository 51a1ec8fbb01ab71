package com.welnotix.android.framework.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Fields must be set before this listener is attached; they are read only when the first animation
 * ends.
 */
final class AnimationUtils$3 implements Animation.AnimationListener {
    int fullWidth;
    int partWidth;
    long duration;
    Interpolator interpolator;
    View hideView;
    View showView;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        hideView.setVisibility(View.GONE);
        Animation shrinkFadeAnimation = AnimationUtils.createShrinkFadeAnimation(fullWidth, partWidth, duration);
        shrinkFadeAnimation.setInterpolator(interpolator);
        // The view is made visible before starting, since a GONE view isn't drawn and its
        // animation won't advance.
        showView.setVisibility(View.VISIBLE);
        showView.startAnimation(shrinkFadeAnimation);
        // Attaching the listener after startAnimation still catches the end, because the animation
        // only begins on the next draw.
        shrinkFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation expandFadeAnimation =
                        AnimationUtils.createExpandFadeAnimation(fullWidth, partWidth, duration);
                expandFadeAnimation.setInterpolator(interpolator);
                // The expand runs with no listener and no fill, so the view returns to its
                // untransformed state afterwards.
                showView.startAnimation(expandFadeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
