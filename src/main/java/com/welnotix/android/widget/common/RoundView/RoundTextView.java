/*
 * A TextView whose rounded, stroked background and optional pressed text color come from a
 * RoundViewDelegate built from the XML attributes. onMeasure can force equal sides from the last
 * laid-out size, and onLayout refreshes the background once the height is known. The stroke-width
 * setters forward to the delegate, which converts dp to pixels and redraws.
 */
package com.welnotix.android.widget.common.RoundView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角TextView
 *
 */
public class RoundTextView extends TextView {
    private RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // On the first measure getWidth and getHeight are still 0, so the normal specs are used; a
        // later 90x40 text view then becomes an exact 90x90.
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
        if (delegate.isHalfHeightRadius()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.updateBackground();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        delegate.setStrokeWidth(strokeWidth);
    }

    public void setStrokeWidth(float strokeWidth) {
        delegate.setStrokeWidth(strokeWidth);
    }
}
