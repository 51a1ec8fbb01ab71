/*
 * Builds the chat line for a gift sent toward a PK match. The sender's nickname goes in slot 2
 * with a LoginSpan in nicknameLinkedColor. Slot 8 holds a fixed phrase followed by the juice
 * amount, and each part has its own LoginSpan color.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;

public class SendGiftForPkString extends CommonData {
    public SendGiftForPkString(Message.SendGiftForPKMessage sendGift) {
        String nickname = sendGift.getNickName();
        // The amount comes first and a fixed unit suffix follows, so a juice value of 20 yields
        // 20, a space and the suffix.
        String gift = sendGift.getJuice() + " 柠檬汁";
        builders = new SpannableStringBuilder[10];

        //fromNickName
        builders[2] = new SpannableStringBuilder(nickname);
        //消息
        builders[8] = new SpannableStringBuilder();

        //用户昵称
        builders[2].setSpan(
                new LoginSpan(nicknameLinkedColor),
                0,
                nickname.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //消息
        SpannableStringBuilder message = new SpannableStringBuilder(" 为火拼比赛贡献了 " + gift);
        //文字偏移需要依次累加
        int offset = 0;
        int endIndex = offset + " 为火拼比赛贡献了 ".length();
        message.setSpan(
                new LoginSpan(enterRoomColor),
                offset,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset = endIndex;
        // The second span starts where the phrase ends and runs over the whole amount text, which
        // is the rest of the message.
        endIndex = offset+ gift.length();
        message.setSpan(
                new LoginSpan(giftMessageColor),
                offset,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].append(message);

    }
}
