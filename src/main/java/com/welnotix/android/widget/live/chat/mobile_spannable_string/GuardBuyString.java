/*
 * Turns a guard-purchase message into the ten-slot builder array of a chat line. The sender's
 * fields go into a ProcessUserInfo that shares the array, buildMessage fills the user parts, and
 * slot 9 gets the closing text.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.SpannableStringBuilder;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;

/**
 * Builds the guard-purchase line. If there is no sender, all ten builders stay null.
 */
public class GuardBuyString extends MobileChatString {

    public GuardBuyString(Message.GuardBuyModel model) {
        super(null);
        // Created before the sender check, so a message without a sender still yields a ten-slot
        // array.
        builders = new SpannableStringBuilder[10];

        From from = model.getData().getFrom();
        if (from != null) {
            ProcessUserInfo info = new ProcessUserInfo();
            info.userId = from.getId();
            info.cuteNum = from.getCuteNum();
            info.nickName = from.getNickName();
            info.vipType = from.getVipType();
            info.userRole = from.getType();
            // The user level is worked out from the sender's total coin spend.
            info.userLevel = (int) LevelUtils.userLevelOf(from.getFinance().getCoinSpendTotal()).getLevel();
            info.mipLevel = from.getMVip();
            info.guard = from.isGuard() || AudienceUtils.isGuardUser(from.getId(), LiveCommonData.getGuardListResult());
            info.giftId = from.getMvipIconId();
            info.badgeIds = from.getMedalList();
            // Shares the array with buildMessage, so what it writes lands directly in builders.
            info.segments = builders;

            buildMessage(info);

            // Slot 9 holds the closing text, placed after the user builders written by
            // buildMessage.
            String message = spacing + "为主播" + guardStar;
            builders[9] = new SpannableStringBuilder(message);
        }

        builders = builders;
    }

}
