/*
 * Builds the announcement that a user has sent red packets to the room, with the count and the red
 * packet name embedded in fixed text. One constructor takes the sender name straight from the
 * message and fills slot 2 itself. The other resolves the red packet name from GiftUtils' cached
 * list by gift id, derives the sender's level, and passes the array to buildFullChatLine. Both put
 * the body text in slot 8, split into four color spans at fixed offsets.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.GiftUtils;

import java.util.List;

public class RedPacketSendNotifyString extends ChatString {

    public RedPacketSendNotifyString(final Message.SendRedPacketFromSomeoneMessage model, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);

        String userName = model.getMessage();
        // For a total of 3 and name A this yields an eight-character string: count, unit
        // character, quoted name and trailing text.
        String redPacketString = model.getRedPacketTotal() + "个" + "\"" + model.getRedPacketName() + "\"" + "红包，";
        String sentToEveryoneString = " 送给大家" + redPacketString;
        String readyToGrabRedPacketString = sentToEveryoneString + "赶紧来抢啊！ ";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(readyToGrabRedPacketString);
        builders = new SpannableStringBuilder[10];
        builders[2] = new SpannableStringBuilder(userName);
        builders[8] = new SpannableStringBuilder();
        builders[2].setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_color_hint)), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offsets assume a five-character leading literal (a space and four characters): 0 to
        // 3 and 3 to 5 split it, and the red packet part starts at 5. With an eight-character
        // redPacketString the spans are 0–3, 3–5, 5–13 and 13 to the end, all in the same color
        // here.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_color_hint)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_color_hint)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_color_hint)), 5, 5 + redPacketString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_color_hint)), 5 + redPacketString.length(), readyToGrabRedPacketString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].append(spannableStringBuilder);

        builders = builders;
    }

    public RedPacketSendNotifyString(final Message.RedPacketGiftInfo model, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);


        // Stays empty when the cache is null, has no list, or holds no matching gift id; with
        // several matches the last one wins, since the loop does not stop early.
        String redPacketName = "";
        RedPacketListResult redPacketListResult = GiftUtils.getRedPacketListCache();

        List<RedPacketListResult.Gift> redPacketList = null;
        if (redPacketListResult != null) {
            redPacketList = redPacketListResult.getListData();
        }
        if (redPacketList != null) {
            for (RedPacketListResult.Gift gift : redPacketList) {
                if (gift.getId() == model.getData().getGiftId())
                    redPacketName = gift.getName();
            }
        }

        From from = model.getData().getFrom();
        String userName = from.getNickName();
        long redPacketId = from.getId();
        VipType userVipType = from.getVipType();
        int userType = from.getType();
        // The level is derived from total coin spend and narrowed to int.
        int fromLevel = (int) LevelUtils.userLevelOf(from.getFinance().getCoinSpendTotal()).getLevel();


        String redPacketString = model.getData().getCount() + "个" + "\"" + redPacketName + "\"" + "红包，";
        String sentToEveryoneString = " 送给大家" + redPacketString;
        // Unlike the other constructor, this text has no trailing space.
        String readyToGrabRedPacketString = sentToEveryoneString + "赶紧来抢啊！";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(readyToGrabRedPacketString);
        builders = new SpannableStringBuilder[10];
        builders[8] = new SpannableStringBuilder();
        // Receives builders before slot 8's body is appended; both name strings are null and the
        // four trailing flags are true.
        buildFullChatLine(true, redPacketId, userName, null, null, 0, 0L, userType, 0, userVipType, fromLevel, false, 0, null, true, true, true, true, builders);
        // Same offsets as the other constructor, colored with shut_up_chat_color instead.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shut_up_chat_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shut_up_chat_color)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shut_up_chat_color)), 5, 5 + redPacketString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shut_up_chat_color)), 5 + redPacketString.length(), readyToGrabRedPacketString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].append(spannableStringBuilder);


        builders = builders;
    }
}
