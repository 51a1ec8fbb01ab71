package com.welnotix.android.framework.utils;

import android.view.animation.Interpolator;

/**
 * Maps input to 1 - input over 0..1 (0.25 gives 0.75), so an animation using it plays in reverse.
 */
final class AnimationUtils$2 implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return Math.abs(input - 1);
    }
}
