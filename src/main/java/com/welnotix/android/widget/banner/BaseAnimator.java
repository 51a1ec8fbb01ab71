/*
 * Runs a property animation on a view through an AnimatorSet that subclasses can fill through the
 * protected field. start first resets the view's alpha, scale, translation and rotation, so each
 * run begins from the same untransformed state. It then applies the duration, plus the
 * interpolator and start delay when they are set, before starting the set.
 */
package com.welnotix.android.widget.banner;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {
    /**
     * Each instance owns one set, so one animator instance serves one target view.
     */
    protected AnimatorSet animatorSet=new AnimatorSet();

    private AnimatorListener listener;
    
    private Interpolator interpolator;
    
    /**
     * Milliseconds; start applies it to the whole set, which overrides any durations set on its
     * child animations.
     */
    protected long duration=500;

    private long delay;

    /**
     * Returns this so that calls can be chained.
     */
    public final BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator=interpolator;
        return this;
    }

    public final void start(View target){
        // reset the target view's properties before animating
        ViewHelper.setAlpha(target, 1);
        ViewHelper.setScaleX(target, 1);
        ViewHelper.setScaleY(target, 1);
        ViewHelper.setTranslationX(target, 0);
        ViewHelper.setTranslationY(target, 0.0F);
        ViewHelper.setRotation(target, 0);
        ViewHelper.setRotationY(target, 0);
        ViewHelper.setRotationX(target, 0);
        animatorSet.setDuration(duration);
        // With no interpolator set, the set keeps its default timing.
        if(interpolator!=null){
            animatorSet.setInterpolator(interpolator);
        }
        // A delay of zero or less leaves the set's start delay untouched.
        if(delay>0){
            animatorSet.setStartDelay(delay);
        }
        if(listener!=null){
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                }
                
                @Override
                public final void onAnimationRepeat(Animator animation) {
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                }
            });
        }
        animatorSet.start();
    }

    public interface AnimatorListener{
    }
}
