package com.welnotix.android.widget.live.bottom;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * This listener handles the end of a countdown run. A run that completes makes the view clickable
 * and starts the ready animation. A cancelled run resets the view instead.
 */
final class FreeGiftRingView$2 extends AnimatorListenerAdapter {
    final FreeGiftRingView view;
    boolean cancelled = false;

    FreeGiftRingView$2(FreeGiftRingView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator anim) {
        // Android animators report end after cancel, so this flag lets onAnimationEnd tell the two
        // cases apart.
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator anim) {
        if (!this.cancelled) {
            this.view.setClickable(true);
            this.view.setIconAlpha(255);
            // The ring is emptied once the countdown completes.
            this.view.setPercent(0);
            // The pulse set is built once and kept on the view. Later countdowns only restart it.
            if (view.animatorSet == null) {
                // The whole view pops from 0.8 to full size over 300 ms with a bounce.
                final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.8f, 1.0f});
                final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.8f, 1.0f});
                scaleX.setInterpolator(new BounceInterpolator());
                scaleY.setInterpolator(new BounceInterpolator());
                // After a 200 ms delay, the icon pulses from 1.0 to 1.5 and back every 1100 ms,
                // repeating until the set is ended.
                final ObjectAnimator iconAnimatorX = ObjectAnimator.ofFloat(view.giftIcon, "scaleX", new float[]{1.0f, 1.5f, 1.0f});
                final ObjectAnimator iconAnimatorY = ObjectAnimator.ofFloat(view.giftIcon, "scaleY", new float[]{1.0f, 1.5f, 1.0f});
                iconAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
                iconAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
                iconAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                iconAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleX.setDuration(300);
                scaleY.setDuration(300);
                iconAnimatorX.setDuration(1100);
                iconAnimatorY.setDuration(1100);
                iconAnimatorX.setStartDelay(200);
                iconAnimatorY.setStartDelay(200);

                this.view.animatorSet = new AnimatorSet();
                this.view.animatorSet.play(scaleX).with(scaleY).before(iconAnimatorX).before(iconAnimatorY);
                this.view.animatorSet.setInterpolator(new DecelerateInterpolator());
            }
            this.view.animatorSet.start();
        } else {
            this.view.resetState();
        }
        // The flag is cleared so the same listener instance treats its next run as uncancelled.
        this.cancelled = false;
    }
}
