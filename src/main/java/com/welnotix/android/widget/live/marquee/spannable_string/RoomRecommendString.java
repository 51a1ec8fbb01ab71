/*
 * Builds the gift-recommendation marquee text from the sender's level name, the sender's nickname
 * and the receiver's nickname, formatted into marquee_recommend_hint with a leading space and four
 * trailing spaces. The whole text takes textColor, and both names are then overlaid with
 * nameColor. A hidden sender appears as the mysterious_person string with an empty level, so no
 * level lookup is made.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.utils.LevelUtils;

public class RoomRecommendString extends MarqueeString {

    public RoomRecommendString(Context context, Message.SendGiftModel.Data marqueeEvent) {
        super();
        if(marqueeEvent == null) return;

        final From from = marqueeEvent.getFrom();
        To to = marqueeEvent.getTo();

        final boolean isHidden = marqueeEvent.isHidden();
        String fromNickName = isHidden ? context.getString(R.string.mysterious_person) : from.getNickName();
        String toNickName = to.getNickName();

        // The level name comes from the sender's total coin spend via LevelUtils.
        String level = isHidden ? "" : (LevelUtils.userLevelOf(from.getFinance().getCoinSpendTotal())).levelName();
        String content = " " + context.getString(R.string.marquee_recommend_hint, level, fromNickName, toNickName) + "    ";
        this.insert(0, content);
        int contentLength = content.length();
        this.setSpan(new ForegroundColorSpan(textColor), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int levelLength = level.length();
        int fromNickNameLength = fromNickName.length();
        int toNickNameLength = toNickName.length();
        int alphaSymbolLength = 4;
        // The offsets assume the resource puts the level right after the leading space, the sender
        // name right after the level, and the receiver name alphaSymbolLength characters after
        // that. For example, a level of length 2, a 3-character sender and a 2-character receiver
        // give spans 3..6 and 10..12.
        this.setSpan(new ForegroundColorSpan(nameColor), " ".length() + levelLength, " ".length() + levelLength + fromNickNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.setSpan(new ForegroundColorSpan(nameColor), " ".length() + levelLength + fromNickNameLength + alphaSymbolLength, " ".length() + levelLength + fromNickNameLength + alphaSymbolLength + toNickNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
