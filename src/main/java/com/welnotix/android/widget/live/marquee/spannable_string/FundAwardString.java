/*
 * Builds the fund-award marquee text as the nickname, then the fund_award_message resource, then
 * the award description, with the nickname in nameColor and the other two parts in textColor.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;

public class FundAwardString extends MarqueeString {
    public FundAwardString(Context context, Message.FundAwardModel.Data data) {
        super();

        String nickName = data.getUser().getNickName();
        String awardMsg = context.getString(R.string.fund_award_message);
        String desc = data.getDesc();

        insert(0, nickName + awardMsg + desc);

        int nickNameLength = nickName.length();
        int awardMsgLength = awardMsg.length();
        int descLength = desc.length();

        setSpan(new ForegroundColorSpan(nameColor), 0, nickNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(new ForegroundColorSpan(textColor), nickNameLength, nickNameLength + awardMsgLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets add up part by part: a 4-character name, a 6-character message and a
        // 10-character description give spans 0..4, 4..10 and 10..20.
        setSpan(new ForegroundColorSpan(textColor), nickNameLength + awardMsgLength, nickNameLength + awardMsgLength + descLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
}
