package com.welnotix.android.widget.live.bottom.combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * The gift panel's combo send button. The first click morphs it from its start shape to its end
 * shape (size, corner radius, colours, padding, stroke) and reports onFirstClick; every click
 * within COMBO_TIME after that reports onComboClick and restarts the countdown ring. When the
 * countdown runs out, or stopRun() is called, it morphs back and reports onComboEnd.
 */
public class GiveComboView extends TextView {

    private static final long COMBO_TIME = 3000;
    private static final long MORPH_TIME = 200;

    private Params params = Params.create();
    private StrokeGradientDrawable drawable;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private ValueAnimator morphAnimator;
    private ValueAnimator countDownAnimator;
    private float countDownProgress;
    private boolean comboing;

    public GiveComboView(Context context) {
        this(context, null);
    }

    public GiveComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        drawable = new StrokeGradientDrawable(new GradientDrawable());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton();
            }
        });
    }

    public void settingMorphParams(Params params) {
        this.params = params;
        setText(params.text);
        setTextColor(params.textColor);
        if (params.defaultTextStyle) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTypeface(Typeface.DEFAULT_BOLD);
        }
        applyMorph(0f, false);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            setBackground(drawable.getGradientDrawable());
        } else {
            setBackgroundDrawable(drawable.getGradientDrawable());
        }
    }

    /**
     * A click on the button: starts the combo, or continues it while the countdown runs.
     */
    public void onClickButton() {
        if (!comboing) {
            comboing = true;
            morph(0f, 1f);
            if (params.comboClickListener != null) {
                params.comboClickListener.onFirstClick();
            }
        } else if (params.comboClickListener != null) {
            params.comboClickListener.onComboClick();
        }
        startCountDown();
    }

    /**
     * Ends a running combo at once.
     */
    public void stopRun() {
        if (countDownAnimator != null) {
            countDownAnimator.removeAllListeners();
            countDownAnimator.cancel();
            countDownAnimator = null;
        }
        if (comboing) {
            endCombo();
        }
    }

    private void endCombo() {
        comboing = false;
        countDownProgress = 0f;
        morph(1f, 0f);
        if (params.comboClickListener != null) {
            params.comboClickListener.onComboEnd();
        }
    }

    private void startCountDown() {
        if (countDownAnimator != null) {
            countDownAnimator.removeAllListeners();
            countDownAnimator.cancel();
        }
        countDownAnimator = ValueAnimator.ofFloat(1f, 0f);
        countDownAnimator.setDuration(COMBO_TIME);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                countDownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        countDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                countDownAnimator = null;
                endCombo();
            }
        });
        countDownAnimator.start();
    }

    private void morph(float from, float to) {
        if (morphAnimator != null) {
            morphAnimator.cancel();
        }
        morphAnimator = ValueAnimator.ofFloat(from, to);
        morphAnimator.setDuration(MORPH_TIME);
        morphAnimator.setInterpolator(params.interpolator);
        morphAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyMorph((Float) animation.getAnimatedValue(), isPressed());
            }
        });
        morphAnimator.start();
    }

    /**
     * Sets the shape at fraction (0 the start shape, 1 the end shape).
     */
    private void applyMorph(float fraction, boolean pressed) {
        ArgbEvaluator argb = new ArgbEvaluator();
        int[] background = pressed ? params.pressedBackgroundColor : params.backgroundColor;
        drawable.setColor((Integer) argb.evaluate(fraction, background[0], background[1]));
        drawable.setCornerRadius(between(params.cornerRadius, fraction));
        if (params.useStroke) {
            drawable.getGradientDrawable().setStroke(params.strokeWidth,
                    params.strokeGradient ? (Integer) argb.evaluate(fraction, params.strokeColor[0], params.strokeColor[1])
                            : params.strokeColor[1]);
        }
        int padding = (int) between(params.padding, fraction);
        setPadding(padding, padding, padding, padding);
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = (int) between(params.width, fraction);
        int height = (int) between(params.height, fraction);
        if (lp != null && width > 0 && height > 0 && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
        invalidate();
    }

    private static float between(int[] values, float fraction) {
        return values[0] + (values[1] - values[0]) * fraction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            applyMorph(comboing ? 1f : 0f, action == MotionEvent.ACTION_DOWN);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (comboing && countDownProgress > 0 && params.strokeWidth > 0) {
            float inset = params.strokeWidth / 2f;
            ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            ringPaint.setStrokeWidth(params.strokeWidth);
            ringPaint.setColor(params.textColor);
            canvas.drawArc(ringRect, -90, 360 * countDownProgress, false, ringPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRun();
        super.onDetachedFromWindow();
    }

    public interface ComboClickListener {
        void onFirstClick();

        void onComboClick();

        void onComboEnd();
    }

    /**
     * Start and end values of the morph; each pair is (start, end).
     */
    public static class Params {
        int[] cornerRadius = new int[2];
        int[] width = new int[2];
        int[] height = new int[2];
        int[] padding = new int[2];
        int[] backgroundColor = new int[2];
        int[] pressedBackgroundColor = new int[2];
        int[] strokeColor = new int[2];
        int strokeWidth;
        boolean useStroke;
        boolean strokeGradient;
        boolean defaultTextStyle;
        String text;
        int textColor;
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        ComboClickListener comboClickListener;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        public Params cornerRadius(int start, int end) {
            cornerRadius = new int[]{start, end};
            return this;
        }

        public Params width(int start, int end) {
            width = new int[]{start, end};
            return this;
        }

        public Params height(int start, int end) {
            height = new int[]{start, end};
            return this;
        }

        public Params defaultInterpolator() {
            interpolator = new AccelerateDecelerateInterpolator();
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }

        public Params defaultTextStyle() {
            defaultTextStyle = true;
            return this;
        }

        public Params backgroundColor(int start, int end) {
            backgroundColor = new int[]{start, end};
            return this;
        }

        public Params pressedBackgroundColor(int start, int end) {
            pressedBackgroundColor = new int[]{start, end};
            return this;
        }

        public Params padding(int start, int end) {
            padding = new int[]{start, end};
            return this;
        }

        public Params strokeColor(int start, int end) {
            strokeColor = new int[]{start, end};
            return this;
        }

        public Params strokeGradient() {
            strokeGradient = true;
            return this;
        }

        public Params strokeWidth(int width) {
            strokeWidth = width;
            return this;
        }

        public Params useStroke() {
            useStroke = true;
            return this;
        }

        public Params textColor(int color) {
            textColor = color;
            return this;
        }

        public Params comboClickListener(ComboClickListener listener) {
            comboClickListener = listener;
            return this;
        }
    }
}
