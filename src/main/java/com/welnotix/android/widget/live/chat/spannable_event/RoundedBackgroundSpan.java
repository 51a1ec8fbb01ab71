/*
 * Replaces its text with a grey rounded pill (corner radius 20) exactly as wide as the text, and
 * redraws the text in white on top.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float startX, int top, int y, int bottom, Paint paint) {
        // The pill covers the full line from top to bottom, with no horizontal padding.
        RectF rect = new RectF(startX, top, startX + paint.measureText(text, start, end), bottom);
        paint.setColor(Color.parseColor("#cccccc"));
        canvas.drawRoundRect(rect, 20, 20, paint);
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawText(text, start, end, startX, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Only the width is returned and fm is left unchanged, so line height comes from the
        // surrounding text.
        return Math.round(paint.measureText(text, start, end));
    }
}
