/*
 * Slides a view vertically between two positions, animating the move and then committing it to the
 * view's top margin and layout so the view stays there after the animation is cleared.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.DisplayUtils;

public class ToggleAnimationUtils {

    public static void toggleSlide(final View view, int offset) {
        // Only the size of the offset is used: -120 and 120 behave the same, and 0 returns without
        // animating.
        final int distance = Math.abs(offset);
        final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (margins == null || distance == 0) {
            return;
        }
        // A view whose top is 0 is moved up; any other top moves it down, so repeated calls toggle
        // between the two positions.
        final boolean up = (view.getTop() == 0);
        TranslateAnimation animation = AnimationUtils.createSingleAxisTranslateAnimation(0f, 0f, up ? -distance : distance, 250, false);
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation2) {
            }

            @Override
            public final void onAnimationEnd(Animation animation2) {
                // Clearing first keeps the animation's translation from being added on top of the
                // new layout position.
                view.clearAnimation();
                // Trace with top 0 and offset 120: up is true, the new top is -120, the top margin
                // becomes -120, and the bottom is -120 plus the screen height.
                int top = view.getTop() + (up ? -distance : distance);
                margins.setMargins(0, up ? -distance : 0, 0, 0);
                view.layout(view.getLeft(), top, view.getRight(), top + DisplayUtils.getScreenHeight());
                view.invalidate();
            }

            @Override
            public final void onAnimationRepeat(Animation animation2) {
            }
        });
        view.startAnimation(animation);
    }
}
