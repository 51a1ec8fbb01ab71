/*
 * Settings and live animator for one shimmer sweep, read and filled in by
 * ShimmerAnimationRunnable.
 */
package com.welnotix.android.widget.common.shimmer;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class Shimmer {
	ObjectAnimator animator;
	int repeatCount = -1;
	long duration = 1500L;
	long startDelay = 0L;
	int repeatMode = 0;

	Animator.AnimatorListener listener;
}
