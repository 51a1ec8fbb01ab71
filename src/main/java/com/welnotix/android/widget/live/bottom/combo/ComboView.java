package com.welnotix.android.widget.live.bottom.combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * A round button with a countdown ring. startRun() fills the ring over the circle duration;
 * while it runs the button can't be clicked. Once the ring is full the button is ready and a
 * click is reported to the ComboClickListener.
 */
public class ComboView extends ImageView {

    private Params params = Params.create();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private ValueAnimator runAnimator;
    private float progress = 1f;
    private boolean running;

    public ComboView(Context context) {
        this(context, null);
    }

    public ComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running && params.clickListener != null) {
                    params.clickListener.onComboClick();
                }
            }
        });
    }

    public void settingMorphParams(Params params) {
        this.params = params;
        if (params.normalWidth > 0 && params.normalHeight > 0 && getLayoutParams() != null) {
            getLayoutParams().width = params.normalWidth;
            getLayoutParams().height = params.normalHeight;
            requestLayout();
        }
        invalidate();
    }

    public long getCircleDuration() {
        return params.circleDuration;
    }

    /**
     * Starts the countdown; the ring goes from empty to full over the circle duration.
     */
    public void startRun() {
        stopAnimator();
        if (params.circleDuration <= 0) {
            return;
        }
        running = true;
        progress = 0f;
        runAnimator = ValueAnimator.ofFloat(0f, 1f);
        runAnimator.setDuration(params.circleDuration);
        runAnimator.setInterpolator(new LinearInterpolator());
        runAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        runAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                progress = 1f;
                invalidate();
            }
        });
        runAnimator.start();
    }

    /**
     * Stops the countdown and leaves the ring empty; the button stays not ready.
     */
    public void stopRun() {
        stopAnimator();
        running = false;
        progress = 0f;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    private void stopAnimator() {
        if (runAnimator != null) {
            runAnimator.removeAllListeners();
            runAnimator.cancel();
            runAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!params.useCircle) {
            return;
        }
        int stroke = Math.max(params.strokeWidth, params.progressStrokeWidth);
        float inset = stroke / 2f + params.offset;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setStrokeWidth(params.strokeWidth);
        ringPaint.setColor(params.backgroundColor);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        if (params.useCountDown) {
            ringPaint.setStrokeWidth(params.progressStrokeWidth);
            ringPaint.setColor(params.progressColor);
            canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
        }
    }

    public interface ComboClickListener {
        void onComboClick();
    }

    public static class Params {
        int normalWidth;
        int normalHeight;
        int pressedWidth;
        int pressedHeight;
        boolean useCircle;
        boolean useCountDown;
        int strokeWidth;
        int progressStrokeWidth;
        int backgroundColor;
        int progressColor;
        long circleDuration;
        float offset;
        ComboClickListener clickListener;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        public Params normalSize(int width, int height) {
            normalWidth = width;
            normalHeight = height;
            return this;
        }

        public Params pressedSize(int width, int height) {
            pressedWidth = width;
            pressedHeight = height;
            return this;
        }

        public Params useCircle() {
            useCircle = true;
            return this;
        }

        public Params useCountDown() {
            useCountDown = true;
            return this;
        }

        /**
         * @param width         the ring's width
         * @param progressWidth the countdown arc's width
         */
        public Params strokeWidth(int width, int progressWidth) {
            strokeWidth = width;
            progressStrokeWidth = progressWidth;
            return this;
        }

        /**
         * @param background the ring's colour
         * @param progress   the countdown arc's colour
         */
        public Params colors(int background, int progress) {
            backgroundColor = background;
            progressColor = progress;
            return this;
        }

        public Params circleDuration(long duration) {
            circleDuration = duration;
            return this;
        }

        public Params offset(float offset) {
            this.offset = offset;
            return this;
        }

        public Params clickListener(ComboClickListener listener) {
            clickListener = listener;
            return this;
        }
    }
}
