/*
 * Builds a treasure marquee line from five joined pieces: sender nickname, an "in" word, the star
 * name, a "room" word and a count message. Each piece is coloured through offsets summed from the
 * earlier pieces' lengths. The isHighWealth flag only changes the colour of the two connecting
 * words.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;

public class TreasureOpenString extends MarqueeString {
    public TreasureOpenString(Context context, Message.TreasureMarqueeModel.Data data, boolean isHighWealth) {
        String callInText = data.getFrom().getNickName();

        String inText = context.getString(R.string.in);

        String starName = data.getRoom().getStarName();

        String roomText = context.getString(R.string.room);

        String countText = context.getString(R.string.treasure_marquee, data.getCount());

        // The spans below assume this exact order of pieces, so reordering the concatenation
        // requires recomputing every offset.
        insert(0, callInText + inText + starName + roomText + countText);

        int callInLen = callInText.length();
        setSpan(new ForegroundColorSpan(nameColor), 0, callInLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int inLen = inText.length();
        // High-wealth senders get the highlight colour on the connecting words; all others get the
        // normal colour.
        if (isHighWealth) {
            setSpan(new ForegroundColorSpan(highlightColor), callInLen, callInLen + inLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            setSpan(new ForegroundColorSpan(normalColor), callInLen, callInLen + inLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int roomCallLen = starName.length();
        // Example: lengths 2, 1, 3 and 1 give spans 0..2, 2..3, 3..6 and 6..7, and the count text
        // starts at 7.
        setSpan(new ForegroundColorSpan(nameColor), callInLen + inLen, callInLen + inLen + roomCallLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int roomLen = roomText.length();
        if (isHighWealth) {
            setSpan(new ForegroundColorSpan(highlightColor), callInLen + inLen + roomCallLen, callInLen + inLen + roomCallLen + roomLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            setSpan(new ForegroundColorSpan(normalColor), callInLen + inLen + roomCallLen, callInLen + inLen + roomCallLen + roomLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setSpan(new ForegroundColorSpan(textColor), callInLen + inLen  + roomCallLen+ roomLen, callInLen + inLen + roomCallLen+ roomLen + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
