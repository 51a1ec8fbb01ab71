/*
 * Builds a chat line telling the room that a user opened the prize pool, and passes the array to
 * buildChatLine. Slot 2 holds the clickable opener name and slot 4 a clickable fixed phrase. Slot
 * 8 holds the count text followed by a notice in a second colour. The opener is shown as the you
 * string when the logged-in user's id matches the sender id.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;

/**
 * 奖池拼接
 */
public class TreasureNotifyString extends ChatString {
    public TreasureNotifyString(Message.TreasureNotifyModel treasureNotifyModel, final View view) {
        super(true, view);
        // When the model is null, nothing is built. Otherwise getData() and its getFrom() are used
        // without null checks, so both must be present.
        if (treasureNotifyModel != null) {
            Message.TreasureNotifyModel.Data data = treasureNotifyModel.getData();
            From from = data.getFrom();
            String userName = from.getNickName();
            long uid = from.getId();
            int notifyCounts = data.getCount();
            // The login check comes first, so getUserInfo() is only read for a logged-in user.
            if (UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getId() == uid) {
                userName = you;
            }
            String pattern = context.getString(R.string.treasure_notify_count, notifyCounts);
            String notice = context.getString(R.string.treasure_notify_notice);
            String notifyString =  pattern + notice;
            SpannableStringBuilder realSpan = new SpannableStringBuilder(notifyString);
            builders = new SpannableStringBuilder[10];

            builders[2] = new SpannableStringBuilder(userName);
            builders[4] = new SpannableStringBuilder(" 为大家开启了 ");
            builders[8] = new SpannableStringBuilder("");

            VipType vipType = from.getVipType();
            // Super VIP senders get superUserNameColor; every other sender gets
            // nicknameLinkedColor.
            int nameColor = (from.getVipType() == VipType.SUPER_VIP) ? superUserNameColor : nicknameLinkedColor;
            int type = from.getType();
            long level = LevelUtils.userLevelOf(from.getFinance()).getLevel();
            // The click info is built after the name swap, so it carries the displayed name. It
            // also carries the sender's cute number, VIP type, type and finance-derived level.
            final ChatUserInfo info = new ChatUserInfo(uid, from.getCuteNum(), userName, vipType, type, level, false);
            builders[2].setSpan(new ClickSpan(nameColor, info, isLiveRoom), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //第一个昵称设置

            // The fixed phrase gets its own ClickSpan in enterRoomColor, built from the same info
            // as the name in slot 2.
            builders[4].setSpan(new ClickSpan(enterRoomColor, info, isLiveRoom), 0, builders[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The two spans split realSpan end to end. With a pattern of length 6 and a notice of
            // length 4, [0,6) gets giftMessageColor and [6,10) gets nicknameLinkedColor.
            int start=0;
            int end = start + pattern.length();
            // 设置前半部分颜色
            realSpan.setSpan(new ForegroundColorSpan(giftMessageColor), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
            end = start + notice.length();
            // 设置后半部分颜色
            realSpan.setSpan(new ForegroundColorSpan(nicknameLinkedColor), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 为内容赋值
            builders[8].append(realSpan);

            from.isGuard();
            // 拼接成第一行
            this.buildChatLine(uid, userName, "", info.getCuteNum(), type, vipType, level, info.isVipHiding(), builders);

        }
    }
}
