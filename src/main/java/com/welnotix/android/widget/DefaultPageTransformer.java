/*
 * Fades ViewPager pages by their offset: pages more than one page from centre are hidden, and
 * others get alpha 1.2 minus the offset, e.g. 0.7 at offset 0.5.
 */
package com.welnotix.android.widget;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultPageTransformer implements ViewPager.PageTransformer {

    @TargetApi(11)
    @Override
    public void transformPage(View view, float position) {
        if (!(position >= -1) || position > 1) {
            view.setAlpha(0);
        } else {
            view.setAlpha(1-Math.abs(position)+.2f);
        }
    }
}
