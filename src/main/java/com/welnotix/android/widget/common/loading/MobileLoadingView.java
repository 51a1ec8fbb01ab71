/*
 * Draws one of four decoded icons bobbing above a white hint string. An infinitely repeating
 * animator, built after inflation, writes its 0 to 1 to 0 value into progress and invalidates.
 * onDraw then turns that value into a vertical offset for the icon. The animator is cancelled on
 * detach and restarted on reattach.
 */
package com.welnotix.android.widget.common.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Loading view showing a bouncing icon above a hint text.
 */
public class MobileLoadingView extends View {

    float progress;
    boolean cycleComplete;
    private final int bitmapCount = 4;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>(bitmapCount);
    private Paint paint;
    private final int bitmapWidth = DisplayUtils.dpToPx(32);
    private final int bitmapHeight = DisplayUtils.dpToPx(32);
    /**
     * Index 0 to 3 into the four bitmaps added in the constructor; it is assigned only here, so a
     * view keeps one icon for its lifetime.
     */
    private int currentIndex = new Random().nextInt(4);
    private Rect textBounds;
    private String hintText;
    private ValueAnimator valueAnimator;

    public MobileLoadingView(Context context) {
        this(context, null);
    }

    public MobileLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cycleComplete = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmaps.add(loadBitmap(R.drawable.mobile_load_car));
        this.bitmaps.add(loadBitmap(R.drawable.mobile_load_beer));
        this.bitmaps.add(loadBitmap(R.drawable.mobile_load_lobster));
        this.bitmaps.add(loadBitmap(R.drawable.mobile_load_mic));

        this.textBounds = new Rect();
        this.hintText = getResources().getString(R.string.mobile_loading_hint);
        paint.setTextSize(getResources().getDimension(R.dimen.micro_text_size));
        paint.getTextBounds(hintText, 0, hintText.length(), textBounds);

    }

    private Bitmap loadBitmap(int drawableId) {
        return BitmapUtils.decodeResourceScaled(getResources(), drawableId, bitmapWidth, bitmapHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fractional part of progress; for values from 0 to 1 this equals progress except at
        // exactly 1.0, where it drops to 0.
        float percent = progress - (int) progress;
        // Above 0.8 the offset is pinned at the full drop, which also covers the 1.0 peak, so the
        // icon holds at its lowest point through the top of each cycle.
        if (progress > 0.8f) {
            percent = 1.0f;
            this.cycleComplete = true;
        }
        Bitmap bitmap = bitmaps.get(currentIndex);

        float left = getWidth() / 2 - bitmapWidth / 2;
        float top = getHeight() / 2 - bitmapHeight * 2.2f;

        // At percent 1 the icon is drawn half its own height (16dp) below its resting top, which
        // sits 2.2 icon heights above the vertical centre.
        canvas.drawBitmap(bitmap, left, top + percent * bitmapHeight / 2, paint);
        paint.setARGB(255,0,0,0);
        paint.setColor(Color.WHITE);
        canvas.drawText(hintText, getMeasuredWidth() / 2 - textBounds.width() / 2 + DisplayUtils.dpToPx(4), getHeight() / 2 + DisplayUtils.dpToPx(8), paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Values run 0 to 1 and back to 0 within each 1000 ms cycle, so RESTART repeats loop
        // without a jump.
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MobileLoadingView.this.progress = (Float) animation.getAnimatedValue();
                MobileLoadingView.this.invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                MobileLoadingView.this.cycleComplete = false;
            }
        });
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check covers views created in code, where onFinishInflate never runs and no
        // animator exists; isStarted avoids restarting an animation already running since
        // inflation.
        if (valueAnimator != null && !valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
