/*
 * An edit text with an eye icon on its right that toggles the input between masked and visible
 * password text. The icon shows while there is text, or after a toggle, through setIconVisible,
 * and taps only count while the icon is present.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

public class PasswordEditText extends EditText implements TextWatcher {

    /**
     * Shifts the icon's bounds 6 dp to the left; the vertical inset is 0.
     */
    private static final int horizontalInset = DisplayUtils.dpToPx(6);
    private static final int verticalInset = DisplayUtils.dpToPx(0);
    private Drawable eyeIcon;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Starts in the visible variation, so the first tap on the icon masks the text.
        this.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        updateIcon(false);
        setIconVisible(false);
        this.addTextChangedListener(this);
    }


    /**
     * Picks the show icon when valid is true and the hide icon otherwise; the new drawable only
     * appears after a later setIconVisible call.
     */
    private void updateIcon(boolean valid) {
        eyeIcon = this.getResources().getDrawable(valid ? R.drawable.icon_show_password : R.drawable.icon_hide_password);
        eyeIcon.setBounds(-horizontalInset, verticalInset, eyeIcon.getIntrinsicWidth() - horizontalInset, eyeIcon.getIntrinsicHeight() + verticalInset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The tap must land in the right drawable's column, between the text area's right edge
            // and the right padding.
            if (event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight()) {
                // True when the text is currently masked, so the tap switches to visible text with
                // the hide icon; otherwise it switches to masked text with the show icon.
                boolean flag = getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setInputType(flag ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                updateIcon(!flag);
                setIconVisible(true);
            }
        }
        return super.onTouchEvent(event);
    }

    private void setIconVisible(boolean visible) {
        Drawable drawable = visible ? eyeIcon : null;
        this.setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                drawable,
                getCompoundDrawables()[3]
        );
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
