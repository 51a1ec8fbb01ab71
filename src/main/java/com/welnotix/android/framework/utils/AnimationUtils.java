/*
 * Builds Android view animations (translate, fade, rotate, scale and combined sets) and chains
 * them into short transitions. Public factories return configured animations, and callers start
 * them on their own views. animateViewAlongPath temporarily attaches a view to the resumed
 * activity's decor view, moves it between two screen points together with a caller-supplied set,
 * and detaches it when the set ends. The two listener classes carry their widths, duration and
 * views in package-visible fields, which must be assigned before the listener receives its first
 * end callback, because onAnimationEnd dereferences them to start the next stage.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.welnotix.android.framework.base.ActivityManager;

/**
 * <p/>
 * 动画工具类
 *
 */
public final class AnimationUtils {
    /**
     * Holds the X scale at partWidth/fullWidth (400 and 100 give 0.25), the Y scale at 0, and the
     * X offset at fullWidth - partWidth (300) for half the duration, while alpha falls from 0.5 to
     * 0. The float cast avoids integer division, which would give 0 here; a fullWidth of 0 divides
     * to infinity or NaN.
     */
    static Animation createShrinkFadeAnimation(int fullWidth, int partWidth, long duration) {
        // Passing true makes the children share the interpolator set on the whole AnimationSet,
        // which the listeners rely on when they call setInterpolator on the returned set.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation shrinkAnimation = new ScaleAnimation(((float) partWidth) / fullWidth, ((float) partWidth) / fullWidth, 0, 0);
        shrinkAnimation.setDuration(duration / 2);

        TranslateAnimation translateAnimation = new TranslateAnimation(fullWidth - partWidth, fullWidth - partWidth, 0, 0);
        translateAnimation.setDuration(duration / 2);

        AlphaAnimation alphaOutAnimation = new AlphaAnimation(0.5f, 0.0f);
        alphaOutAnimation.setDuration(duration / 2);

        animationSet.addAnimation(shrinkAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaOutAnimation);
        return animationSet;
    }

    /**
     * Takes X scale from 1 down to partWidth/fullWidth while sliding from 0 to fullWidth -
     * partWidth pixels and fading from 1.0 to 0.5, all in half the duration.
     * HideThenShrinkExpandListener runs it right after createShrinkFadeAnimation on the same view.
     */
    static Animation createExpandFadeAnimation(int fullWidth, int partWidth, long duration) {
        AnimationSet expandFadeAnimationSet = new AnimationSet(true);
        ScaleAnimation expandAnimation = new ScaleAnimation(1, ((float) partWidth)
                / fullWidth, 1, 1);
        expandAnimation.setDuration(duration / 2);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, fullWidth - partWidth, 0, 0);
        translateAnimation.setDuration(duration / 2);

        AlphaAnimation alphaOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaOutAnimation.setDuration(duration / 2);

        expandFadeAnimationSet.addAnimation(expandAnimation);
        expandFadeAnimationSet.addAnimation(translateAnimation);
        expandFadeAnimationSet.addAnimation(alphaOutAnimation);
        return expandFadeAnimationSet;
    }

    /**
     * Scales from 0 to 1 over the full duration and slides in from an offset of half the given
     * width and height. The halves use integer division, so a width of 101 starts 50 pixels right.
     * Alpha rises from 0.5 to 1.
     */
    static Animation createGrowFadeInAnimation(int fullWidth, int partHeight, long duration) {
        AnimationSet growFadeAnimationSet = new AnimationSet(true);
        // pivot given in absolute pixels
        ScaleAnimation growAnimation = new ScaleAnimation(0, 1, 0, 1, 0.5F, 0.5F);
        growAnimation.setDuration(duration);

        TranslateAnimation translateAnimation = new TranslateAnimation(fullWidth / 2, 0, partHeight / 2, 0);
        translateAnimation.setDuration(duration);

        AlphaAnimation alphaOutAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaOutAnimation.setDuration(duration);

        growFadeAnimationSet.addAnimation(growAnimation);
        growFadeAnimationSet.addAnimation(translateAnimation);
        growFadeAnimationSet.addAnimation(alphaOutAnimation);
        return growFadeAnimationSet;
    }

    private AnimationUtils() {

    }

    /**
     * Deltas are absolute pixels from the view's laid-out position, and fillAfter is false, so the
     * view snaps back when the animation ends.
     */
    public static TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY, float toY, long durationMillis) {
        return buildTranslateAnimation(fromX, toX, fromY, toY, durationMillis, false);
    }

    /**
     * The end X is fixed at 0, so horizontally the view always travels from fromX back to its own
     * position; fillAfter is left to the caller.
     */
    public static TranslateAnimation createSingleAxisTranslateAnimation(float fromX, float fromY, float toY, long durationMillis, boolean animFillAfter) {
        return buildTranslateAnimation(fromX, 0f, fromY, toY, durationMillis, animFillAfter);
    }

    private static TranslateAnimation buildTranslateAnimation(float fromX, float toX, float fromY, float toY, long durationMillis, boolean animFillAfter) {
        TranslateAnimation translateAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, fromX,
                TranslateAnimation.ABSOLUTE, toX,
                TranslateAnimation.ABSOLUTE, fromY,
                TranslateAnimation.ABSOLUTE, toY);
        translateAnim.setDuration(durationMillis);
        translateAnim.setFillAfter(animFillAfter);
        return translateAnim;
    }

    /**
     * One-second fade from opaque to transparent with fill disabled. The view shows fully opaque
     * again after the animation ends unless the caller changes its visibility.
     */
    public static AlphaAnimation createFadeOutAnimation() {
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
        alphaAnim.setFillEnabled(false);
        alphaAnim.setFillAfter(false);
        alphaAnim.setDuration(1000L);
        return alphaAnim;
    }

    /**
     * Pivots at the view's own centre and keeps the final angle through fillAfter. This suits
     * toggles such as an arrow flipping by 180 degrees in 200 ms.
     */
    public static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees, Interpolator interpolator) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(200);
        return rotateAnimation;
    }

    /**
     * Grows from 80% to 150% of the view's size around its centre, starting immediately.
     */
    public static ScaleAnimation createScaleAnimation(long durationMillis) {
        return buildScaleAnimation(0.8F, 1.5F, 0.8F, 1.5F, durationMillis, 0L);
    }

    /**
     * Pivot constants come from RotateAnimation, but they are the same Animation.RELATIVE_TO_SELF
     * value, so the 0.5 pivots mean the view's centre.
     */
    public static ScaleAnimation buildScaleAnimation(float fromX, float toX, float fromY, float toY, long durationMillis, long startOffsetMillis) {
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(durationMillis);
        anim.setStartOffset(startOffsetMillis);
        return anim;
    }

    /**
     * Animations are added in argument order and share the set's interpolator. With no arguments,
     * the set is empty.
     */
    public static AnimationSet createAnimationSet(Animation... animations) {
        AnimationSet animSet = new AnimationSet(true);
        for (Animation anim : animations) {
            animSet.addAnimation(anim);
        }
        return animSet;
    }

    /**
     * start and end are expected as two-element screen coordinates ([x, y]). If no activity is
     * resumed, the method returns before touching animView, so the view is neither attached nor
     * animated.
     */
    public static void animateViewAlongPath(final View animView, final int[] start, final int[] end, AnimationSet animationSet) {
        Activity activity = ActivityManager.getInstance().getResumedActivity();
        if (activity == null) {
            return;
        }

        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Attaching to the decor view lets the view move over the whole window, not only inside
        // the caller's layout.
        decorView.addView(animView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        int[] imageViewLocationArray = new int[2];
        // The view's current screen position is subtracted from the target points to turn them
        // into deltas relative to the view, as the ABSOLUTE translate mode expects.
        animView.getLocationOnScreen(imageViewLocationArray);
        final int endAnimImageOffset = DisplayUtils.dpToPx(4);

        // The end point is nudged by the dp offset: 2 offsets left and 4 offsets down. If
        // dpToPx(4) returned 8, the view would stop 16 px left of and 32 px below end.
        TranslateAnimation translateAnimation = createTranslateAnimation(
                start[0] - imageViewLocationArray[0], end[0] - imageViewLocationArray[0] - endAnimImageOffset * 2,
                start[1] - imageViewLocationArray[1], end[1] - imageViewLocationArray[1] + endAnimImageOffset * 4,
                1000L);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(translateAnimation);
        // The caller's set runs in parallel with the path translation, and both take the outer
        // set's interpolator because shareInterpolator is true.
        animSet.addAnimation(animationSet);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            final Animation.AnimationListener listener = null;

            @Override
            public final void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // Removal is posted to a later pass of the message loop rather than done inside
                // the animation callback, so the view leaves the hierarchy after the current frame
                // work finishes.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(animView);
                    }
                });

                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animView.startAnimation(animSet);
    }

    /**
     * Maps input x to |x - 1|, which on the usual 0 to 1 range plays an animation backwards; for
     * example, 0.25 becomes 0.75.
     */
    static final class ReverseInterpolator implements Interpolator {
        @Override
        public final float getInterpolation(float input) {
            return Math.abs(input - 1);
        }
    }

    /**
     * On the end of whatever animation it is attached to, it hides hideView with GONE (freeing its
     * layout space) and runs shrink-fade then expand-fade on showView. The stages share this
     * listener's interpolator, and each one lasts half of duration.
     */
    static final class HideThenShrinkExpandListener implements Animation.AnimationListener {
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
            showView.setVisibility(View.VISIBLE);
            showView.startAnimation(shrinkFadeAnimation);
            shrinkFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A new expand animation is built per run, so repeated triggers don't share
                    // state between starts.
                    Animation expandFadeAnimation =
                            AnimationUtils.createExpandFadeAnimation(fullWidth, partWidth, duration);
                    expandFadeAnimation.setInterpolator(interpolator);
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

    /**
     * When the triggering animation ends, shrinkView shrink-fades while growView is made visible
     * and grows in at the same time.
     */
    static final class ShrinkAndGrowListener implements Animation.AnimationListener {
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
                    // INVISIBLE rather than GONE keeps shrinkView's layout space, so growView's
                    // neighbours don't shift.
                    shrinkView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // partWidth is passed as the width argument, so the grow starts offset by partWidth/2
            // horizontally and partHeight/2 vertically.
            Animation growFadeInAnimation =
                    AnimationUtils.createGrowFadeInAnimation(partWidth, partHeight, duration);
            growView.setVisibility(View.VISIBLE);
            growView.startAnimation(growFadeInAnimation);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }
}
