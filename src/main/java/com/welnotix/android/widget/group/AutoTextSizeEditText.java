/*
 * Shrinks the field's text as it grows: after each edit the size drops a fixed step per character
 * from 96 down to a floor of 16, starting at 96 for empty text.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoTextSizeEditText extends EditText {

    private int minTextSize = 16;
    private int maxTextSize = 96;
    private int stepDivisor = 15;

    public AutoTextSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
        setTextSize(maxTextSize);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Integer step: (96 − 16) / 15 = 5, so 3 characters give 96 − 15 = 81 and 16 or more
            // characters reach the floor.
            int stepSize = (maxTextSize - minTextSize) / stepDivisor;
            int size = Math.max(maxTextSize - stepSize * s.length(), minTextSize);
            setTextSize(size);
        }
    };
}
