/*
 * Draws a label on a drawable box in place of the spanned text, sized to that text plus padding.
 * getSize and draw both use measureWidth, so the reserved space and the box width agree.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.welnotix.android.framework.utils.DisplayUtils;

public class TagImageSpan extends ImageSpan {

    private String label;
    private int textColor;
    private int boxHeight;
    /**
     * Padding on each side, so the width is the text width plus 6 dp.
     */
    private int horizontalPadding = DisplayUtils.dpToPx(3);
    private int textSize = DisplayUtils.dpToPx(10);

    public TagImageSpan(Drawable d, String label, int textColor, int defaultTextSize) {
        super(d);
        this.textColor = textColor;
        // Box height is the given text size plus 2 dp above and below. Where 2 dp is 6 px, a 30 px
        // size gives 42 px.
        this.boxHeight = defaultTextSize + DisplayUtils.dpToPx(2) * 2;
        this.label = label;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Measured before the text size changes below, so it uses the incoming paint, as getSize
        // does.
        int width = measureWidth(text,start,end,paint);

        Drawable d = getDrawable();
        d.setBounds(0, 0, width, boxHeight );

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative and fm.bottom positive, so subtracting half their sum from the center
        // puts the middle of the glyph box at the line's vertical center.
        final float fontTotalHeight = fm.top + fm.bottom;
        final int offY = (int) ((bottom + top) / 2 - fontTotalHeight / 2);


        canvas.save();

        // Centers the box vertically: a line from 0 to 40 with a 24 px box leaves 8 px above and
        // below.
        final int drawableTopPadding = (bottom-top-d.getBounds().bottom)/2;
        canvas.translate(x, top + drawableTopPadding);
        d.draw(canvas);
        canvas.restore();

        // The label is drawn, not the spanned text, at 10dp, centered in the box.
        // The width comes from the spanned text.
        canvas.drawText(label,x + width/2,offY,paint);

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        return measureWidth(text, start, end, paint);
    }

    private int measureWidth(CharSequence text, int start, int end, Paint paint) {
        return Math.round(paint.measureText(text, start, end)) + horizontalPadding * 2;
    }

}
