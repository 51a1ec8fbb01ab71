package com.welnotix.android.widget.banner;

import android.view.View;
import android.view.animation.Interpolator;

import com.welnotix.android.widget.common.nineoldandroids.animation.Animator;
import com.welnotix.android.widget.common.nineoldandroids.animation.AnimatorSet;
import com.welnotix.android.widget.common.nineoldandroids.view.ViewHelper;

/**
 * Subclasses configure the protected animatorSet. start resets the target view, then applies
 * timing and runs the set.
 */
public abstract class BaseAnimator {
    /**
     * One set per instance, reused on every start.
     */
    protected AnimatorSet animatorSet=new AnimatorSet();

    private AnimatorListener listener;
    
    private Interpolator interpolator;
    
    protected long duration=500;

    private long delay;

    /**
     * Returns this so setters can be chained.
     */
    public final BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator=interpolator;
        return this;
    }

    public final void start(View target){
        // reset the target view's properties before animating
        ViewHelper.a(target);
        ViewHelper.e(target);
        ViewHelper.f(target);
        ViewHelper.g(target);
        ViewHelper.a(target, 0.0F);
        ViewHelper.b(target);
        ViewHelper.d(target);
        ViewHelper.c(target);
        animatorSet.c(duration);
        // A null interpolator leaves the set's own interpolator in place.
        if(interpolator!=null){
            animatorSet.setInterpolator(interpolator);
        }
        // A delay of zero or less is never passed on.
        if(delay>0){
            animatorSet.b(delay);
        }
        if(listener!=null){
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public final void a(Animator animation) {
                }
                
                @Override
                public final void b(Animator animation) {
                }

                @Override
                public final void c(Animator animation) {
                }

                @Override
                public final void d(Animator animation) {
                }
            });
        }
        animatorSet.a();
    }

    public interface AnimatorListener{
    }
}
