/*
 * Draws an optional background bitmap and a centred "current/max" counter. onMeasure stores the
 * chosen size in fields that onDraw uses to centre the text, so drawing relies on a measure pass
 * having run first. Nothing in the class changes the progress values, so the text reads
 * "900/1000".
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.R;

public class LiveFestivalProgress extends View {
    private Paint paint;
    Bitmap background;
    private int measuredWidth;
    private int measuredHeight;
    //进度最大值
    private float maxProgress = 1000f;
    //进度当前值
    private float currentProgress = 900f;

    public LiveFestivalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFestivalProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setAntiAlias(true);
        if (background != null) {
            //绘制背景
            canvas.drawBitmap(background, 0, 0, paint);
        }
        // 绘制文字
        RectF rect2 = new RectF(0, 0, measuredWidth, measuredHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        // The size is 14 scaled pixels, so the counter follows the user's font-size setting.
        paint.setTextSize(14 * getContext().getResources().getDisplayMetrics().scaledDensity);
        String text = (int) currentProgress + "/" + (int) maxProgress;
        paint.setColor(getResources().getColor(R.color.live_festival_progress_text));
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Example: a height of 60 with font metrics top -15 and bottom 4 gives a baseline of (60 -
        // 4 + 15) / 2 = 35.5.
        float baseline = (rect2.bottom + rect2.top - fontMetrics.bottom - fontMetrics.top) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect2.centerX(), baseline, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        //宽
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthSpecSize;
        } else {
            measuredWidth = 0;
        }
        //高
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // The default height is 20 dp, rounded to the nearest pixel. Example: a density of 3
            // gives 60.
            measuredHeight = (int) (20 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        } else {
            measuredHeight = heightSpecSize;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
