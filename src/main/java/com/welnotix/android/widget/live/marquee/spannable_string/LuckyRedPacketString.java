/*
 * Builds the lucky-red-packet marquee text as the user's nickname followed by the
 * redpackets_message resource formatted with the coin amount. The nickname is coloured with
 * nameColor and the message with textColor.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;

public class LuckyRedPacketString extends MarqueeString {
    public LuckyRedPacketString(Context context, Message.LuckyRedpacketsModel.Data data) {
        super();

        String nickName = data.getUser().getNickName();
        String awardMsg = context.getString(R.string.redpackets_message, data.getCoin());

        insert(0, nickName + awardMsg);

        int nickNameLength = nickName.length();
        int awardMsgLength = awardMsg.length();

        // The data and its user must be non-null; a 3-character name and an 8-character message
        // give spans 0..3 and 3..11.
        setSpan(new ForegroundColorSpan(nameColor), 0, nickNameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(new ForegroundColorSpan(textColor), nickNameLength,
                nickNameLength + awardMsgLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
