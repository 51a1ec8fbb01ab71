package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 把一张图片按视图宽度缩放后竖直循环滚动的背景。
 */
public class ImageScrollView extends View {

    /** 每帧滚动的像素。 */
    private static final int STEP = 1;

    private Bitmap image;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private int offset;
    private boolean scrolling;
    /** 反向时图片向下滚动。 */
    private boolean reverse;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            offset += reverse ? -STEP : STEP;
            invalidate();
            postOnAnimation(this);
        }
    };

    public ImageScrollView(Context context) {
        super(context);
    }

    public ImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollImage(int resId) {
        image = BitmapFactory.decodeResource(getResources(), resId);
        offset = 0;
        invalidate();
    }

    /** 改为向下滚动。 */
    public void setReverse() {
        reverse = true;
    }

    public void startScroll() {
        if (!scrolling) {
            scrolling = true;
            postOnAnimation(scrollRunnable);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || image.getWidth() == 0) {
            return;
        }
        int scaledHeight = image.getHeight() * getWidth() / image.getWidth();
        if (scaledHeight <= 0) {
            return;
        }
        int top = -(((offset % scaledHeight) + scaledHeight) % scaledHeight);
        src.set(0, 0, image.getWidth(), image.getHeight());
        while (top < getHeight()) {
            dst.set(0, top, getWidth(), top + scaledHeight);
            canvas.drawBitmap(image, src, dst, null);
            top += scaledHeight;
        }
    }
}
