/*
 * Builds a one-colour marquee line saying a treasure was opened in the room whose nickname is
 * formatted into the string resource.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;

public class TreasureAwardString extends MarqueeString {
    public TreasureAwardString(Context context, Message.TreasureAwardModel.Data data) {
        // The data and its room are dereferenced directly, so both must be non-null.
        insert(0, context.getString(R.string.treasure_opened, data.getRoom().getNickName()));

        setSpan(new ForegroundColorSpan(textColor), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
