/*
 * Builds the card-win marquee text by formatting the user's nickname, the ratio and the coin award
 * into the card_win resource. The nickname is coloured with nameColor and the rest with textColor.
 * Nothing is added unless the user exists, the nickname is non-empty and both ratio and award are
 * above zero.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class CardWinString extends MarqueeString {
    public CardWinString(Context context, CardWinResult.Data data) {
        super();

        CardWinResult.Data.User user = data.getUser();
        if(user != null) {
            String nickName = user.getNickName();
            if(!StringUtils.isEmpty(nickName) && data.getAwardCoins() > 0 && data.getRatio() > 0) {
                String content = String.format(context.getString(R.string.card_win),nickName, data.getRatio(), data.getAwardCoins());
                this.insert(0, content);

                int nickNameLength = nickName.length();
                // The name span covers offsets 0 to the nickname length, which assumes card_win
                // starts with the nickname.
                this.setSpan(new ForegroundColorSpan(nameColor), 0, nickNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int contentLength = content.length();
                this.setSpan(new ForegroundColorSpan(textColor), nickNameLength, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
