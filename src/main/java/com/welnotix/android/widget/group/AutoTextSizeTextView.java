/*
 * Scales its text size down with text length, from 144 to a floor of 18, both after edits through
 * a text watcher and directly in setText, which also centres the text.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AutoTextSizeTextView extends TextView {

    private final int minTextSize = 18;
    private final int maxTextSize = 144;
    private final int stepDivisor = 10;

    public AutoTextSizeTextView(Context context, AttributeSet attrs) {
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

            // (144 − 18) / 10 = 12 per character, so 5 characters give 144 − 60 = 84 and 11 or
            // more reach the floor of 18.
            int stepSize = (maxTextSize - minTextSize) / stepDivisor;
            int size = Math.max(maxTextSize - stepSize * s.length(), minTextSize);
            setTextSize(size);
        }
    };


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Null or empty text returns before resizing or centring, leaving whatever size and
        // gravity were set before.
        if(text == null || text.length() <= 0) {
            return;
        }

        int stepSize = (maxTextSize - minTextSize) / stepDivisor;

        int size = Math.max(maxTextSize - stepSize * text.length(), minTextSize);
        setTextSize(size);
        setGravity(Gravity.CENTER);
    }
}
