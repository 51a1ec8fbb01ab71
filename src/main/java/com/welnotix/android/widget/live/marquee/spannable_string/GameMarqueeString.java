/*
 * Builds game-result marquee text as the nickname, the game text and the reward joined by single
 * spaces. The nickname is in nameColor, and everything after it, spaces included, is in textColor.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.GameMarqueeData;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class GameMarqueeString extends MarqueeString {

    public GameMarqueeString(GameMarqueeData data) {
        super();

        GameMarqueeData.User user = data.getFrom();
        if(user != null) {
            String nickName = user.getNickName();
            // A missing sender, or an empty nickname, text or reward, leaves the string empty.
            if(!StringUtils.isEmpty(nickName) && !StringUtils.isEmpty(data.getText()) && !StringUtils.isEmpty(data.getReward())) {
                String content = String.format("%s %s %s", nickName, data.getText(), data.getReward());
                this.insert(0, content);
                int nickNameLength = nickName.length();
                this.setSpan(new ForegroundColorSpan(nameColor), 0, nickNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.setSpan(new ForegroundColorSpan(textColor), 0 + nickNameLength, this.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
