/*
 * Holds the shape settings for one view and turns them into that view's background. The
 * constructor reads the RoundView attributes, and each setter stores a value and calls
 * updateBackground. updateBackground fills the shared GradientDrawables through applyDrawable,
 * installs either a RippleDrawable or a StateListDrawable, and can swap in a pressed text color.
 * Integer.MAX_VALUE in a color field means unset, and the normal fill or stroke color is then
 * reused.
 */
package com.welnotix.android.widget.common.RoundView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;

public class RoundViewDelegate {
    private View view;
    private Context context;
    /**
     * Both drawables are reused by every rebuild; only the wrapping state list or ripple is
     * created anew each time.
     */
    private GradientDrawable normalDrawable = new GradientDrawable();
    private GradientDrawable pressedDrawable = new GradientDrawable();

    private int cornerRadius;
    /**
     * Reused buffer of four x/y pairs in GradientDrawable order: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] cornerRadii = new float[8];
    private int radiusTopLeft, radiusTopRight, radiusBottomLeft, radiusBottomRight;

    private int strokeWidth, strokeColor, pressedStrokeColor;
    private int solidColor, pressedColor, pressedTextColor;
    private boolean halfHeightEnabled;
    private boolean squareEnabled;
    private boolean rippleEnabled;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        solidColor = typedArray.getColor(R.styleable.RoundView_rv_solidColor, 0);
        // Integer.MAX_VALUE marks a pressed color as absent, so the pressed state later falls back
        // to the normal colors or is not added at all.
        pressedColor = typedArray.getColor(R.styleable.RoundView_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.RoundView_rv_strokeColor, 0);
        pressedStrokeColor = typedArray.getColor(R.styleable.RoundView_rv_strokePressColor, Integer.MAX_VALUE);
        pressedTextColor = typedArray.getColor(R.styleable.RoundView_rv_textPressColor, Integer.MAX_VALUE);
        halfHeightEnabled = typedArray.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        squareEnabled = typedArray.getBoolean(R.styleable.RoundView_rv_isWidthHeightEqual, false);

        radiusTopLeft = typedArray.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TL, 0);
        radiusTopRight = typedArray.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TR, 0);
        radiusBottomLeft = typedArray.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BL, 0);
        radiusBottomRight = typedArray.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BR, 0);
        rippleEnabled = typedArray.getBoolean(R.styleable.RoundView_rv_isRippleEnable, false);
        typedArray.recycle();
    }

    public final void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        updateBackground();
    }

    public final void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
        updateBackground();
    }

    /**
     * Takes dp, not pixels: the value is scaled by screen density before it is stored, while the
     * XML value was already read in pixels.
     */
    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = dpToPx(cornerRadius);
        updateBackground();
    }

    /**
     * Same dp-to-pixel conversion as the corner radius; the float overload allows fractional
     * widths such as 0.5dp.
     */
    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = dpToPx(strokeWidth);
        updateBackground();
    }

    public final void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = dpToPx(strokeWidth);
        updateBackground();
    }

    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public final void setPressedStrokeColor(int pressedStrokeColor) {
        this.pressedStrokeColor = pressedStrokeColor;
        updateBackground();
    }

    public final void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
        updateBackground();
    }

    /** Same as {@link #setCornerRadius(int)}. */
    public final void setCorners(int cornerRadius) {
        setCornerRadius(cornerRadius);
    }

    /** Same as {@link #setSolidColor(int)}. */
    public final void setBackgroundColor(int color) {
        setSolidColor(color);
    }

    /** Same as {@link #setSolidColor(int)}. */
    public final void setNormalBackgroundColor(int color) {
        setSolidColor(color);
    }

    /** Same as {@link #setPressedColor(int)}. */
    public final void setBackgroundPressColor(int color) {
        setPressedColor(color);
    }

    /** Same as {@link #setStrokeColor(int)}. */
    public final void setNormalBorderColor(int color) {
        setStrokeColor(color);
    }

    /** Same as {@link #setPressedStrokeColor(int)}. */
    public final void setStrokePressColor(int color) {
        setPressedStrokeColor(color);
    }

    /** Same as {@link #setPressedTextColor(int)}. */
    public final void setTextPressColor(int color) {
        setPressedTextColor(color);
    }

    public final boolean isHalfHeightRadius() {
        return halfHeightEnabled;
    }

    public final boolean isSquare() {
        return squareEnabled;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: at density 3.0, 2.5dp gives 7.5
     * + 0.5 = 8px.
     */
    private int dpToPx(float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Writes fill, corners and stroke onto the given drawable; the normal drawable gets this on
     * every rebuild, the pressed one only when a pressed color is set.
     */
    private void applyDrawable(GradientDrawable drawable,
                               int fillColor, int borderColor) {
        drawable.setColor(fillColor);
        // A positive per-corner radius makes all four per-corner values replace cornerRadius, e.g.
        // TL=8 with the rest 0 rounds only the top-left corner.
        if (radiusTopLeft > 0 || radiusTopRight > 0 || radiusBottomRight > 0 || radiusBottomLeft > 0) {
            cornerRadii[0] = radiusTopLeft;
            cornerRadii[1] = radiusTopLeft;
            cornerRadii[2] = radiusTopRight;
            cornerRadii[3] = radiusTopRight;
            cornerRadii[4] = radiusBottomRight;
            cornerRadii[5] = radiusBottomRight;
            cornerRadii[6] = radiusBottomLeft;
            cornerRadii[7] = radiusBottomLeft;
            drawable.setCornerRadii(cornerRadii);
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        drawable.setStroke(strokeWidth, borderColor);
    }

    /**
     * Rebuilds the background from the current fields; it runs after every setter and on every
     * layout pass of the host views.
     */
    public final void updateBackground() {
        StateListDrawable bg = new StateListDrawable();
        // Ripples need API 21; on this path only the pressed fill color feeds the ripple, and the
        // pressed GradientDrawable and pressed stroke color are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnabled) {
            applyDrawable(normalDrawable, solidColor, strokeColor);
            int currentPressedColor = pressedColor == Integer.MAX_VALUE ? solidColor : pressedColor;
            // States are matched in order, so pressed, focused and activated take the pressed
            // color and the empty set gives the solid color for everything else.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_activated},
                            new int[]{}
                    },
                    new int[]{
                            currentPressedColor,
                            currentPressedColor,
                            currentPressedColor,
                            solidColor
                    }
            );

            // normalDrawable is the ripple's content; with a null mask the ripple is bounded by
            // that content.
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, normalDrawable, null);
            view.setBackground(rippleDrawable);
        } else {
            applyDrawable(normalDrawable, solidColor, strokeColor);
            // StateListDrawable picks the first matching state set, so the empty set added last
            // acts only as the fallback.
            bg.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

            // The pressed drawable is added only if a pressed fill or stroke color was set; each
            // unset one falls back to its normal color, so a pressed stroke alone keeps the solid
            // fill.
            if (pressedColor != Integer.MAX_VALUE || pressedStrokeColor != Integer.MAX_VALUE) {

                applyDrawable(pressedDrawable,
                        pressedColor == Integer.MAX_VALUE ? solidColor : pressedColor,
                        pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor
                );
                bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            bg.addState(new int[]{}, normalDrawable);

            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(bg);
            } else {
                view.setBackgroundDrawable(bg);
            }
        }

        // Only a TextView with a pressed text color gets a new color list; its non-pressed color
        // is taken from the view's current default text color.
        if (view instanceof TextView && pressedTextColor != Integer.MAX_VALUE) {
            ColorStateList textColors = ((TextView) view).getTextColors();
            ColorStateList textColorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            textColors.getDefaultColor(),
                            pressedTextColor
                    }
            );
            ((TextView) view).setTextColor(textColorStateList);
        }
    }
}
