package com.welnotix.android.widget.common.shimmer;

/**
 * Runs the stored runnable when the helper first sets up its gradient. The runnable must be set
 * before that.
 */
class ShimmerSetupCallback implements ShimmerViewHelper.AnimationSetupCallback {

    /**
     * Runnable that starts the shimmer animation
     */
    Runnable runnable;

    @Override
    public final void onAnimationSetup() {
        runnable.run();
    }

}
