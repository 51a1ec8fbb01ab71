/*
 * Animation listener that sets a view group to GONE when its slide-out animation finishes.
 * MobileLiveBottomArea.animateGroup attaches one to each group it animates and passes its appear
 * flag as visible.
 */
package com.welnotix.android.widget.live.bottom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Hides a group once its slide-out ends; slide-ins and groups that are already hidden are left
 * alone.
 */
class GroupVisibilityListener implements Animation.AnimationListener {

    final MobileLiveBottomArea area;
    final boolean visible;
    final ViewGroup group;

    GroupVisibilityListener(MobileLiveBottomArea area, boolean visible, ViewGroup group) {
        this.area = area;
        this.visible = visible;
        this.group = group;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The VISIBLE check skips a group that is already INVISIBLE or GONE when the animation
        // ends. A visible flag of true means a slide-in, which leaves the group as it is.
        if (!visible && group.getVisibility() == View.VISIBLE) {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
