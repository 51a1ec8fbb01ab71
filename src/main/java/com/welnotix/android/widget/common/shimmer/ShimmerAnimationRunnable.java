/*
 * Starts a shimmer sweep on a view that also implements ShimmerViewBase. It sets the view's
 * shimmering flag and animates the view's "gradientX" property across the view's width, using the
 * Shimmer's settings. When the sweep ends, it clears the flag, requests a redraw and drops the
 * animator.
 */
package com.welnotix.android.widget.common.shimmer;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

class ShimmerAnimationRunnable implements Runnable {
	View view;
	Shimmer shimmer;

	@Override
	public void run() {
		float fromX = 0;
		((ShimmerViewBase) view).setShimmering(true);
		float toX = view.getWidth();
		// Repeat mode 1 runs the sweep right to left; for a width of 300 it goes from 300 to 0.
		if (shimmer.repeatMode == 1) {
			fromX = view.getWidth();
			toX = 0;
		}

		shimmer.animator = ObjectAnimator.ofFloat(view, "gradientX", fromX, toX);
		shimmer.animator.setRepeatCount(shimmer.repeatCount);
		shimmer.animator.setDuration(shimmer.duration);
		shimmer.animator.setStartDelay(shimmer.startDelay);

		shimmer.animator.addListener(new Animator.AnimatorListener() {
			@Override
			public final void onAnimationStart(Animator arg0) {
			}

			@Override
			public final void onAnimationEnd(Animator arg0) {
				((ShimmerViewBase) view).setShimmering(false);
				// postInvalidateOnAnimation needs Jelly Bean, so older versions fall back to
				// postInvalidate.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					view.postInvalidate();
				else
					view.postInvalidateOnAnimation();
				shimmer.animator = null;
			}

			@Override
			public final void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public final void onAnimationCancel(Animator arg0) {
			}

		});

		if (shimmer.listener != null) {
			shimmer.animator.addListener(shimmer.listener);
		}
		shimmer.animator.start();
	}

}
