/*
 * Draws a sliding on/off switch to the right of a compound button's label and lets the user toggle
 * it by tapping or by dragging the thumb. Measuring builds the on and off text layouts and sizes
 * the track and thumb from them. Layout places the switch rectangle according to gravity, and
 * drawing paints the track, the thumb at thumbPosition and the label for the side the thumb is
 * nearer. Touch handling moves thumbPosition during a drag and, on release, picks the new state
 * from fling velocity or thumb position; setChecked then snaps the thumb to the matching end.
 */
package com.welnotix.android.framework.widget.switcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.welnotix.android.framework.R;

/**
 * 
 * <b>功能描述：</b><br>
 * 开关.
 * 
 */
public class Switch extends CompoundButton {
    /**
     * Added to the drawable state when checked, so the thumb and track selectors can show the
     * checked look.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    /**
     * Space on each side of the label inside the thumb, and added above and below in the track
     * height.
     */
    private final int thumbTextPadding;
    private final int switchMinWidth;
    private final int switchMinHeight;
    private final int switchPadding;
    private CharSequence textOn;
    private CharSequence textOff;
    private Layout onTextLayout;
    private Layout offTextLayout;
    private final TextPaint textPaint;
    /**
     * Null unless a switch text appearance is given; when set, the label colour is picked from it
     * for each drawable state.
     */
    private ColorStateList textColors;
    /**
     * Switch rectangle in view coordinates, set by onLayout and read by touch hit-testing and
     * drawing.
     */
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;
    /**
     * Size of the whole track from onMeasure, never below the minimum sizes.
     */
    private int switchWidth;
    private int switchHeight;
    /**
     * Visible thumb width without the thumb drawable's own padding: the widest label plus
     * thumbTextPadding on both sides.
     */
    private int thumbWidth;
    private final int touchSlop;
    private float touchX;
    private float touchY;
    private final VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    /**
     * Thumb offset in pixels from the track's inner left edge, kept between 0 and
     * getThumbScrollRange(); 0 is off and the full range is on.
     */
    private float thumbPosition;
    /**
     * 0 is idle, 1 means the finger went down on the thumb but has not yet passed the touch slop,
     * and 2 means the thumb is being dragged.
     */
    private int touchMode;
    /**
     * Scratch rectangle shared by every getPadding call. It holds the track or the thumb padding
     * depending on which was read last, so each use reads it again first.
     */
    private final Rect padding;
    
    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.meme_switchStyle);
    }
    
    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.velocityTracker = VelocityTracker.obtain();
        this.padding = new Rect();
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
        this.thumbDrawable = a.getDrawable(R.styleable.Switch_thumb);
        // A transparent ColorDrawable is used when the style gives none, so the measure, draw and
        // state code never meet a null drawable.
        if (this.thumbDrawable == null) {
            this.thumbDrawable = new ColorDrawable(0);
        }
        this.trackDrawable = a.getDrawable(R.styleable.Switch_memeTrack);
        if (this.trackDrawable == null) {
            this.trackDrawable = new ColorDrawable(0);
        }
        this.textOn = a.getText(R.styleable.Switch_textOn);
        this.textOff = a.getText(R.styleable.Switch_textOff);
        this.thumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_memeThumbTextPadding, 0);
        this.switchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_memeSwitchMinWidth, 0);
        this.switchMinHeight = a.getDimensionPixelSize(R.styleable.Switch_switchMinHeight, 0);
        this.switchPadding = a.getDimensionPixelSize(R.styleable.Switch_memeSwitchPadding, 0);
        int appearance = a.getResourceId(R.styleable.Switch_memeSwitchTextAppearance, 0);
        if (appearance != 0) {
            TypedArray appearanceAttrs = context.obtainStyledAttributes(appearance, R.styleable.Android);
            // If the appearance has no colour, the button's own text colours are used.
            ColorStateList textColor = appearanceAttrs.getColorStateList(R.styleable.Android_android_textColor);
            if (textColor != null) {
                this.textColors = textColor;
            } else {
                this.textColors = getTextColors();
            }
            int textSize = appearanceAttrs.getDimensionPixelSize(R.styleable.Android_android_textSize, 0);
            // Only a non-zero size that differs from the paint's current size is applied.
            if ((textSize != 0) && (textSize != this.textPaint.getTextSize())) {
                this.textPaint.setTextSize(textSize);
                requestLayout();
            }
            int typefaceIndex = appearanceAttrs.getInt(R.styleable.Android_android_typeface, -1);
            int styleIndex = appearanceAttrs.getInt(R.styleable.Android_android_textStyle, -1);
            Typeface tf = null;
            // Typeface indices 1, 2 and 3 pick sans serif, serif and monospace; any other value
            // leaves tf null, which means the default face.
            switch (typefaceIndex) {
                case 1:
                    tf = Typeface.SANS_SERIF;
                    break;
                case 2:
                    tf = Typeface.SERIF;
                    break;
                case 3:
                    tf = Typeface.MONOSPACE;
            }
            if (styleIndex > 0) {
                Typeface font;
                if (tf == null) {
                    font = Typeface.defaultFromStyle(styleIndex);
                } else {
                    font = Typeface.create(tf, styleIndex);
                }
                setSwitchTypeface(font);
                int typefaceStyle = font != null ? font.getStyle() : 0;
                // XOR with 0xFFFFFFFF is a bitwise NOT, so need holds the requested style bits the
                // font lacks. A missing bold is faked with fake-bold text and a missing italic
                // with a -0.25 skew.
                int need = styleIndex & (typefaceStyle ^ 0xFFFFFFFF);
                this.textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
                this.textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
            } else {
                this.textPaint.setFakeBoldText(false);
                this.textPaint.setTextSkewX(0.0F);
                // With no style requested, fake bold and skew are cleared and only the face chosen
                // from the index is set.
                setSwitchTypeface(tf);
            }
            
            appearanceAttrs.recycle();
        }
        a.recycle();
        ViewConfiguration config = ViewConfiguration.get(context);
        this.touchSlop = config.getScaledTouchSlop();
        this.minFlingVelocity = config.getScaledMinimumFlingVelocity();
        refreshDrawableState();
        // Re-applies the current checked state now that the drawables and sizes exist, placing the
        // thumb at the matching end.
        setChecked(isChecked());
    }
    
    public Switch(Context context) {
        this(context, null);
    }
    
    /**
     * Only a different typeface triggers a new layout and a redraw.
     */
    private void setSwitchTypeface(Typeface tf) {
        if (this.textPaint.getTypeface() != tf) {
            this.textPaint.setTypeface(tf);
            
            requestLayout();
            invalidate();
        }
    }
    
    public final void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        // Dropping the cached layout makes the next onMeasure rebuild it from the new text.
        this.onTextLayout = null;
        requestLayout();
    }
    
    public final void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        this.offTextLayout = null;
        requestLayout();
    }
    
    @Override
    @SuppressLint("NewApi")
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text layouts are built lazily here and kept until setTextOn or setTextOff clears them.
        if (this.onTextLayout == null) {
            this.onTextLayout = makeLayout(this.textOn);
        }
        if (this.offTextLayout == null) {
            this.offTextLayout = makeLayout(this.textOff);
        }
        
        this.trackDrawable.getPadding(this.padding);
        
        int maxTextWidth = Math.max(this.onTextLayout.getWidth(), this.offTextLayout.getWidth());
        // The track holds both labels side by side, each with thumbTextPadding on both sides, plus
        // the track padding. Example: a widest label of 40, thumbTextPadding 5 and track padding 2
        // per side give max(min width, 80 + 20 + 4) = 104, a thumb of 50 and a scroll range of 104
        // - 50 - 4 = 50.
        int switchWidth = Math.max(this.switchMinWidth, maxTextWidth * 2 + this.thumbTextPadding * 4 + this.padding.left + this.padding.right);
        int switchHeight = Math.max(this.switchMinHeight, this.trackDrawable.getIntrinsicHeight() + this.thumbTextPadding * 2);
        this.thumbWidth = (maxTextWidth + this.thumbTextPadding * 2);
        // Set before super.onMeasure because the base measure reads getCompoundPaddingRight, which
        // adds switchWidth to reserve room for the switch.
        this.switchWidth = switchWidth;
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int switchInternalSpecWidth = 0;
        int switchInternalSpecHeight = 0;
        // 1073741824 equals MeasureSpec.EXACTLY; only an exact spec can make the switch wider or
        // taller than its content needs.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            switchInternalSpecWidth = getDefaultSize(0, widthMeasureSpec);
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == 1073741824) {
            switchInternalSpecHeight = getDefaultSize(0, heightMeasureSpec);
        }
        this.switchWidth = Math.max(switchWidth, switchInternalSpecWidth);
        this.switchHeight = Math.max(switchHeight, switchInternalSpecHeight);
        
        // The measured width comes from super, which includes the padding, the button's own label
        // and the switch through getCompoundPaddingRight.
        setMeasuredDimension(getMeasuredWidth(), this.switchHeight);
        if (getMeasuredHeight() < switchHeight) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setMeasuredDimension(getMeasuredWidth(), switchHeight);
            } else {
                setMeasuredDimension(getMeasuredWidthAndState(), switchHeight);
            }
        }
    }
    
    /**
     * A null text becomes an empty layout; the layout is exactly as wide as the text's single-line
     * desired width, rounded up.
     */
    private Layout makeLayout(CharSequence text) {
        if (text == null) {
            text = "";
        }
        return new StaticLayout(text, this.textPaint, (int) Math.ceil(Layout.getDesiredWidth(text, this.textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
    }
    
    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is fed to the velocity tracker so a release can measure the fling speed.
        this.velocityTracker.addMovement(ev);
        // Platforms older than Froyo lack getActionMasked, so the raw action is used there.
        switch (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? ev.getAction() : ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                if (isEnabled()) {
                    this.thumbDrawable.getPadding(this.padding);
                    
                    // Hit area for the thumb: the top and bottom reach touchSlop beyond the
                    // switch, and the left edge starts touchSlop before the thumb's drawn
                    // position.
                    int thumbTop = this.switchTop - this.touchSlop;
                    int thumbLeft = this.switchLeft + (int) (this.thumbPosition + 0.5F) - this.touchSlop;
                    
                    int thumbRight = thumbLeft + this.thumbWidth + this.padding.left + this.padding.right + this.touchSlop;
                    
                    int thumbBottom = this.switchBottom + this.touchSlop;
                    if ((x > thumbLeft) && (x < thumbRight) && (y > thumbTop) && (y < thumbBottom)) {
                        // The drag does not start yet; touchX and touchY are kept so the slop can
                        // be measured from them.
                        this.touchMode = 1;
                        this.touchX = x;
                        this.touchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (this.touchMode) {
                    case 1:
                        float dx = ev.getX();
                        float dy = ev.getY();
                        // Movement past touchSlop on either axis starts a drag. The parent is then
                        // told not to intercept, so a scrolling container cannot take the gesture,
                        // and the reference point moves to the finger.
                        if ((Math.abs(dx - this.touchX) > this.touchSlop) || (Math.abs(dy - this.touchY) > this.touchSlop)) {
                            this.touchMode = 2;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            this.touchX = dx;
                            this.touchY = dy;
                            return true;
                        }
                        break;
                    case 2:
                        float newX = ev.getX();
                        // The thumb follows the finger, clamped between 0 and the scroll range.
                        // touchX moves only when the thumb does. With a range of 50 and the thumb
                        // at 50, a finger that goes 20 px further right and then back 5 px still
                        // leaves the thumb at 50 until it returns to where it met the edge.
                        float newPos = Math.max(0.0F, Math.min(this.thumbPosition + newX - this.touchX, getThumbScrollRange()));
                        if (newPos != this.thumbPosition) {
                            this.thumbPosition = newPos;
                            this.touchX = newX;
                            invalidate();
                        }
                        return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.touchMode == 2) {
                    this.touchMode = 0;
                    // A cancel, or a disabled switch, discards the drag and snaps the thumb back
                    // to the current state.
                    boolean commitChange = (ev.getAction() == MotionEvent.ACTION_UP) && (isEnabled());
                    
                    // A cancel copy lets the base class end its pressed state without treating
                    // this release as a click, which would toggle the switch a second time.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (commitChange) {
                        // Velocity is in pixels per second. Above the minimum fling speed the
                        // direction decides, with rightward meaning checked; below it, the thumb's
                        // side of the midpoint decides.
                        this.velocityTracker.computeCurrentVelocity(1000);
                        float xvel = this.velocityTracker.getXVelocity();
                        boolean newState;
                        if (Math.abs(xvel) > this.minFlingVelocity) {
                            newState = xvel > 0.0F;
                        } else {
                            newState = isTargetChecked();
                        }
                        setChecked(newState);
                    } else {
                        setChecked(isChecked());
                    }
                    return true;
                }
                // A release without a drag resets the mode and the tracker, then leaves the base
                // class to handle it as a click.
                this.touchMode = 0;
                this.velocityTracker.clear();
        }
        
        return super.onTouchEvent(ev);
    }
    
    private boolean isTargetChecked() {
        // Integer halving: with a range of 50, a position of 25 or more counts as checked, and a
        // range of 51 also uses 25.
        return this.thumbPosition >= getThumbScrollRange() / 2;
    }
    
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Any drag position is replaced by the end that matches the new state.
        this.thumbPosition = (checked ? getThumbScrollRange() : 0.0F);
        invalidate();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed here because onMeasure may have changed switchWidth, and with it the scroll
        // range.
        this.thumbPosition = (isChecked() ? getThumbScrollRange() : 0.0F);
        // The switch sits at the right, inside the right padding, with the width and height from
        // onMeasure.
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - this.switchWidth;
        int switchTop;
        int switchBottom;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Centred between the paddings. Example: top and bottom padding 10, height 100 and
                // switch height 30 give a top of (10 + 90) / 2 - 15 = 35 and a bottom of 65.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - this.switchHeight / 2;
                switchBottom = switchTop + this.switchHeight;
                break;
            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - this.switchHeight;
                break;
            // Top gravity, and any other vertical gravity, places the switch at the top padding.
            case Gravity.TOP:
            default:
                switchTop = getPaddingTop();
                switchBottom = switchTop + this.switchHeight;
        }
        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int switchLeft = this.switchLeft;
        int switchTop = this.switchTop;
        int switchRight = this.switchRight;
        int switchBottom = this.switchBottom;
        // The track covers the whole switch rectangle, while the thumb and text are clipped to its
        // inner horizontal bounds.
        this.trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        this.trackDrawable.draw(canvas);
        
        canvas.save();
        
        this.trackDrawable.getPadding(this.padding);
        int switchInnerLeft = switchLeft + this.padding.left;
        int switchInnerTop = switchTop + this.padding.top;
        int switchInnerRight = switchRight - this.padding.right;
        int switchInnerBottom = switchBottom - this.padding.bottom;
        // Clips horizontally to the track's padded interior but keeps the full height, so the
        // thumb never covers the track's side edges.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);
        this.thumbDrawable.getPadding(this.padding);
        int thumbPos = (int) (this.thumbPosition + 0.5F);
        // The thumb drawable is widened by its own padding on both sides, so its visible part,
        // thumbWidth wide, starts at thumbPos.
        int thumbLeft = switchInnerLeft - this.padding.left + thumbPos;
        int thumbRight = switchInnerLeft + thumbPos + this.thumbWidth + this.padding.right;
        
        this.thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        this.thumbDrawable.draw(canvas);
        if (this.textColors != null) {
            // The label colour follows the drawable state and falls back to the list's default
            // colour.
            this.textPaint.setColor(this.textColors.getColorForState(getDrawableState(), this.textColors.getDefaultColor()));
        }
        this.textPaint.drawableState = getDrawableState();
        
        // The label is chosen by the thumb's side rather than by isChecked, so it changes as the
        // thumb crosses the midpoint during a drag. It is centred on the thumb horizontally and on
        // the track's padded interior vertically.
        Layout switchText = isTargetChecked() ? this.onTextLayout : this.offTextLayout;
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2, (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        
        switchText.draw(canvas);
        canvas.restore();
    }
    
    @Override
    public int getCompoundPaddingRight() {
        // Reserves the switch width on the right so the button's own label is laid out beside it;
        // the switchPadding gap is added only when there is a label.
        int padding = super.getCompoundPaddingRight() + this.switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += this.switchPadding;
        }
        return padding;
    }
    
    private int getThumbScrollRange() {
        // The base constructor may call the overridden setChecked before trackDrawable is
        // assigned. Returning 0 then keeps the thumb at 0 until the constructor calls setChecked
        // again.
        if (this.trackDrawable == null) {
            return 0;
        }
        this.trackDrawable.getPadding(this.padding);
        
        return this.switchWidth - this.thumbWidth - this.padding.left - this.padding.right;
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot makes room for state_checked when it is merged in.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        
        int[] myDrawableState = getDrawableState();
        // Pushes the current state into the thumb and track so their selectors update, then
        // redraws.
        if (this.thumbDrawable != null) {
            this.thumbDrawable.setState(myDrawableState);
        }
        if (this.trackDrawable != null) {
            this.trackDrawable.setState(myDrawableState);
        }
        invalidate();
    }
    
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts invalidation from the thumb and track drawables as well as from the base class's
        // own drawables.
        return super.verifyDrawable(who) || (who == this.thumbDrawable) || (who == this.trackDrawable);
    }
}
