/*
 * Floats a view through a container along a path. animate adds the view, runs a scale animation
 * and a FloatAnimation together linearly over config.duration, and removes the view once they end.
 * FloatAnimation places the view on the path built by buildPath, rotates it, makes it pop in size
 * and fades it out. runningCount tracks how many animations are in flight and is handed to
 * buildPath.
 */
package com.welnotix.android.widget.live.bottom;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.welnotix.android.framework.utils.AnimationUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class PathAnimator extends AbstractPathAnimator {
    /**
     * Incremented at each animation's start and decremented at its end; it is atomic because the
     * count is read and changed through callbacks.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once from config and shared by every view this animator adds.
     */
    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(config.width, config.height);

    /**
     * Linearly maps value from [fromLow, fromHigh] onto [toLow, toHigh].
     */
    private static float mapRange(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        // For example, mapRange(5, 0, 10, 0, 100) returns 50.
        return (float) ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow) + toLow);
    }

    public PathAnimator(Config config) {
        super(config);
    }

    @Override
    public final void animate(final View heart, final ViewGroup container) {
        container.addView(heart, layoutParams);
        Animation scale = AnimationUtils.createScaleAnimation(config.duration);
        Animation float_ =new FloatAnimation(buildPath(runningCount, container), randomOffset(), container, heart);
        AnimationSet as = AnimationUtils.createAnimationSet(scale, float_);
        as.setDuration(config.duration);
        as.setInterpolator(new LinearInterpolator());
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Counted at start rather than in animate, so buildPath sees only animations that
                // have actually begun.
                runningCount.incrementAndGet();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Defers the removal to the next main-looper turn instead of removing the view
                // inside its own end callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(heart);
                    }
                });

                runningCount.decrementAndGet();

            }
        });
        heart.startAnimation(as);
    }

    static class FloatAnimation extends Animation {
        private PathMeasure pathMeasure;
        private float pathLength;
        private View animatedView;
        private float rotationAngle;

        public FloatAnimation(Path path, float rotationAngle, View container, View v) {
            pathMeasure = new PathMeasure(path, false);
            pathLength = pathMeasure.getLength();
            this.animatedView = v;
            this.rotationAngle = rotationAngle;
            // Puts the container on a hardware layer while the views animate.
            container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            // Moves the view to the point interpolatedTime of the way along the path; for example,
            // 0.5 lands at half the path's length.
            pathMeasure.getMatrix(pathLength * interpolatedTime, matrix, PathMeasure.POSITION_MATRIX_FLAG);

            //Rotate
            animatedView.setRotation(rotationAngle * interpolatedTime);

            //Curve
            float scale;
            // Scale uses fixed breakpoints at 200/3000 and 300/3000 of progress. For example, t =
            // 0.05 gives 150 and a scale of 0.2 + 0.75 * 0.9 = 0.875. Alpha falls linearly from 1
            // to 0.
            float timeElapsed = 3000f * interpolatedTime;
            if (timeElapsed < 200f) {
                scale = mapRange(interpolatedTime, 0.0, 200f / 3000f, 0.2f, 1.1f);
            } else if (timeElapsed < 300f) {
                scale = mapRange(interpolatedTime, 200f / 3000f, 300f / 3000f, 1.1f, 1.0);
            } else {
                scale = 1f;
            }

            animatedView.setScaleX(scale);
            animatedView.setScaleY(scale);

            //Alpha
            t.setAlpha(1 - interpolatedTime);
        }


    }
}
