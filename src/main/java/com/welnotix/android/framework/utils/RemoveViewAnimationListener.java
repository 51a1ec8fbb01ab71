/*
 * Animation listener that removes a view from its container when the animation ends; the caller
 * must set both fields before the end callback runs.
 */
package com.welnotix.android.framework.utils;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

final class RemoveViewAnimationListener
        implements Animation.AnimationListener
    {
        ViewGroup decorView;

        ImageView featherView;

        public final void onAnimationStart(Animation animation)
        {

        }

        public final void onAnimationRepeat(Animation animation)
        {

        }

        public final void onAnimationEnd(Animation animation)
        {
            // Posting defers the removal until this callback has returned, so the hierarchy is not
            // changed from inside animation dispatch.
            decorView.post(new Runnable()
            {

                @Override
                public void run()
                {
                    decorView.removeView(featherView);
                }
            });
        }
    }
