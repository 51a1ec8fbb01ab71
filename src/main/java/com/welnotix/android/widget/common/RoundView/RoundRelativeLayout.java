/*
 * A RelativeLayout that draws its rounded, stroked background through a RoundViewDelegate
 * configured from the same XML attributes. Measuring can force equal sides, and every layout pass
 * refreshes the background once the size is known.
 */
package com.welnotix.android.widget.common.RoundView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆角RelativeLayout
 *
 */
public class RoundRelativeLayout extends RelativeLayout {
    private RoundViewDelegate delegate;



    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height come from the previous layout, so the first measure skips this branch;
        // later the larger side becomes an exact spec for both, e.g. 200x120 becomes 200x200.
        if (delegate.isSquare() && getWidth() > 0 && getHeight() > 0) {
            int measuredSize = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(measuredSize, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Half-height mode passes half the current height to setCornerRadius, which also rebuilds
        // the background.
        if (delegate.isHalfHeightRadius()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.updateBackground();
        }
    }

}
