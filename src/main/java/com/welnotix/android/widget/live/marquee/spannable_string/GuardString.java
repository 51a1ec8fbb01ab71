/*
 * Builds the guard-purchase marquee text by joining four parts: the buyer's nickname, the to
 * resource, the star's nickname and the guard_star resource. Names get nameColor and the two
 * resource parts textColor, each span starting at the sum of the earlier part lengths. No null
 * checks are made, so the model, its data and both parties must be present.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;

public class GuardString extends MarqueeString {
    public GuardString(Context context, Message.GuardBuyModel guardBuyModel) {
        super();

        From from = guardBuyModel.getData().getFrom();
        To to = guardBuyModel.getData().getTo();

        String nickName = from.getNickName();
        String to_ = context.getString(R.string.to);
        String toNickName = to.getNickName();
        String guardStar = context.getString(R.string.guard_star);

        insert(0, nickName + to_ + toNickName + guardStar);

        int nickNameLength = nickName.length();
        int to_length = to_.length();
        int toNickNameLength = toNickName.length();
        int guardStarLength = guardStar.length();

        // For example, a 3-character buyer name, a 2-character to text, a 2-character star name
        // and a 5-character tail give spans 0..3, 3..5, 5..7 and 7..12.
        setSpan(new ForegroundColorSpan(nameColor), 0, nickNameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(new ForegroundColorSpan(textColor), nickNameLength + 0,
                to_length + nickNameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(new ForegroundColorSpan(nameColor), to_length + nickNameLength,
                to_length + nickNameLength + toNickNameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(new ForegroundColorSpan(textColor),
                to_length + nickNameLength + toNickNameLength,
                to_length + nickNameLength + toNickNameLength + guardStarLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
}
