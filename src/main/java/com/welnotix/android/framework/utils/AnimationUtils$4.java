package com.welnotix.android.framework.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Fields must be set before this listener fires; when it does, both views animate at the same
 * time.
 */
final class AnimationUtils$4 implements Animation.AnimationListener {
    int fullWidth;
    int partWidth;
    int partHeight;
    long duration;
    View shrinkView;
    View growView;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Animation shrinkFadeAnimation = AnimationUtils.createShrinkFadeAnimation(fullWidth, partWidth, duration);
        shrinkView.startAnimation(shrinkFadeAnimation);
        shrinkFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space, unlike GONE.
                shrinkView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // partWidth is passed as the full width, so the view grows from the center of a partWidth
        // by partHeight area.
        Animation growFadeInAnimation =
                AnimationUtils.createGrowFadeInAnimation(partWidth, partHeight, duration);
        growView.setVisibility(View.VISIBLE);
        growView.startAnimation(growFadeInAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
