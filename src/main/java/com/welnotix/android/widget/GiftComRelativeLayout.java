/*
 * Draws a combo count as a row of images: the x image first, then one image per decimal digit, in
 * a big or a small style. setNumber turns the number into digit drawables, picks dp sizes for the
 * style and calls layoutDigits. layoutDigits rebuilds the children, chaining each digit to the
 * right of the one before. playScaleAnimation runs a grow and then a shrink animation on the whole
 * row and reports the end to a listener.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;

public class GiftComRelativeLayout extends RelativeLayout {
    private Context context;
    private List<Integer> digitDrawables;
    private long number;
    private boolean big;
    private int firstWidth;
    private int firstHeight;
    /**
     * Digit sizes in dp, set by setNumber and read only by layoutDigits; all are 0 until setNumber
     * runs.
     */
    private int digitWidth;
    private int digitHeight;

    public GiftComRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public GiftComRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GiftComRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * A negative number gives an empty digit list, and 0 gives none either because the loop below
     * never runs, so in both cases only the x image is shown.
     */
    public final void setNumber(long number, boolean big) {
        this.number = number;
        this.big = big;
        if (number < 0) {
            digitDrawables = new ArrayList<>();
        } else {
            if (digitDrawables == null) {
                digitDrawables = new ArrayList<>();
            } else {
                digitDrawables.clear();
            }

            // 从低位到高位取出每一位数字对应的图片
            while (number != 0) {
                // Digits come out lowest first and are reversed below. Example: 305 yields 5, 0,
                // 3, then 3, 0, 5.
                int digit = (int) number % 10;
                digitDrawables.add(this.big ? BigDigit(digit) : SmallDigit(digit));
                number /= 10;
            }
            Collections.reverse(digitDrawables);
        }
        if (this.big) {
            firstWidth = 26;
            firstHeight = 24;
            digitWidth = 25;
            digitHeight = 38;
        } else {
            firstWidth = 12;
            firstHeight = 13;
            digitWidth = 12;
            digitHeight = 17;
        }
        layoutDigits();
    }

    /**
     * Maps 0 to 9 to the big digit drawables; any other value falls back to the 0 image.
     */
    private static int BigDigit(int number) {
        switch (number) {
            case 0:
                return R.drawable.gift_combo_big_0;
            case 1:
                return R.drawable.gift_combo_big_1;
            case 2:
                return R.drawable.gift_combo_big_2;
            case 3:
                return R.drawable.gift_combo_big_3;
            case 4:
                return R.drawable.gift_combo_big_4;
            case 5:
                return R.drawable.gift_combo_big_5;
            case 6:
                return R.drawable.gift_combo_big_6;
            case 7:
                return R.drawable.gift_combo_big_7;
            case 8:
                return R.drawable.gift_combo_big_8;
            case 9:
                return R.drawable.gift_combo_big_9;
            default:
                return R.drawable.gift_combo_big_0;
        }
    }

    /**
     * Same mapping for the small digit drawables, also falling back to 0.
     */
    private static int SmallDigit(int number) {
        switch (number) {
            case 0:
                return R.drawable.gift_combo_small_0;
            case 1:
                return R.drawable.gift_combo_small_1;
            case 2:
                return R.drawable.gift_combo_small_2;
            case 3:
                return R.drawable.gift_combo_small_3;
            case 4:
                return R.drawable.gift_combo_small_4;
            case 5:
                return R.drawable.gift_combo_small_5;
            case 6:
                return R.drawable.gift_combo_small_6;
            case 7:
                return R.drawable.gift_combo_small_7;
            case 8:
                return R.drawable.gift_combo_small_8;
            case 9:
                return R.drawable.gift_combo_small_9;
            default:
                return R.drawable.gift_combo_small_0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The x image gets id 1 and each digit the next id from 2. Each digit is placed RIGHT_OF the
     * previous view's id, so these ids must stay distinct among the children for the
     * RelativeLayout rules to resolve. After the first digit is added, the x image is
     * bottom-aligned to it. With no digits the x image has no alignment rule.
     */
    private void layoutDigits() {
        // 清空所有View
        removeAllViews();
        ImageView preView;
        View tail = preView = new ImageView(context);
        preView.setImageResource(this.big ? R.drawable.gift_combo_big_x : R.drawable.gift_combo_small_x);
        LayoutParams layoutParams =
                new LayoutParams(DisplayUtils.dpToPx(firstWidth), DisplayUtils.dpToPx(firstHeight));
        preView.setId(1);
        preView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(preView, layoutParams);
        int preViewId = preView.getId();
        boolean firstLayoutGifView = false;
        int viewId = 2;
        for (Integer digitDrawable : digitDrawables) {
            preView = new ImageView(context);
            preView.setImageResource(digitDrawable);
            layoutParams =
                    new LayoutParams(DisplayUtils.dpToPx(digitWidth), DisplayUtils.dpToPx(digitHeight));
            layoutParams.addRule(RIGHT_OF, preViewId);
            preView.setId(viewId++);
            // FIT_END scales the digit inside its box and pins it to the end and bottom, while the
            // x image uses FIT_XY and is stretched to fill.
            preView.setScaleType(ImageView.ScaleType.FIT_END);
            addView(preView, layoutParams);
            preViewId = preView.getId();

            // 让x图片与第一个数字的底部对齐
            if (!firstLayoutGifView) {
                // tail keeps the x image because preView is reassigned for every digit.
                LayoutParams lp = (LayoutParams) tail.getLayoutParams();
                lp.addRule(ALIGN_BOTTOM, preViewId);
                tail.setLayoutParams(lp);
                firstLayoutGifView = true;
            }
        }
    }

    /**
     * Starts gift_digit_scale_to_big. When it ends, gift_digit_scale_to_normal replaces it on this
     * view and starts. listener.onAnimationCompleted is called with 0 only when that second
     * animation ends, and a null listener just skips the call.
     */
    public final void playScaleAnimation(final AnimationListener listener) {
        Animation scaleAnimation2 =
                AnimationUtils.loadAnimation(context, R.anim.gift_digit_scale_to_big);
        final Animation scaleAnimation =
                AnimationUtils.loadAnimation(context, R.anim.gift_digit_scale_to_normal);
        this.setAnimation(scaleAnimation2);
        scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GiftComRelativeLayout.this.setAnimation(scaleAnimation);
                scaleAnimation.start();
            }
        });
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationCompleted(0);
                }
            }
        });
        scaleAnimation2.start();
    }
}
