/*
 * Builds the chat line that reports a user's or star's level change from a UserTypeInfo. Slot 1
 * holds a fixed greeting chosen by isStar, slot 2 the clickable nickname and slot 8 the formatted
 * notice. buildChatLine then receives the whole builders array, with the role value matching
 * isStar.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.widget.live.chat.UserTypeInfo;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;

public class LevelUpgradeMessageString extends ChatString {

    public LevelUpgradeMessageString(final UserTypeInfo message, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);
        String currentUserNickName = message.getNickName();
        VipType currentUserVipType = message.getVipType();
        long currentUserLevel = message.getLevel();
        long currentUserSpendTotal = message.getSpendTotal();
        long fromId = message.getId();
        boolean isVipHiding = message.isVipHiding();
        boolean isStar = message.isStar();
        long cuteNum = message.getCuteNum();
        builders = new SpannableStringBuilder[10];

        builders[1] = new SpannableStringBuilder(isStar ? "恭喜主播 " : "恭喜您 ");
        builders[2] = new SpannableStringBuilder(currentUserNickName);
        builders[8] = new SpannableStringBuilder();

        // 用户昵称
        ClickSpan clickSpan = new ClickSpan((currentUserVipType != VipType.SUPER_VIP) ? nicknameLinkedColor : superUserNameColor,
                new ChatUserInfo(fromId, cuteNum, currentUserNickName, currentUserVipType, 0, currentUserSpendTotal, isVipHiding), this.isLiveRoom);
        // The nickname uses superUserNameColor only for super VIPs, and the click data carries the
        // spend total and the VIP-hiding flag.
        builders[2].setSpan(clickSpan, 0, currentUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 等级提升消息文案
        String noticeMessage = context.getString(isStar ? R.string.star_level_upgrade_notify_new
                : R.string.user_level_upgrade_notify_new, (isStar ? currentUserSpendTotal : currentUserLevel));
        // The notice formats the spend total for a star but the level for a user; a user reaching
        // level 12 gets 12 substituted, while a star gets its spend total.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(noticeMessage);
        builders[8].append(spannableStringBuilder);

        // Called last so the slots set above are already in place; the role is UserRole.STAR's
        // value for stars and NORMAL_USER's otherwise.
        buildChatLine(fromId, currentUserNickName, "", cuteNum,
                isStar ? UserRole.STAR.getValue() : UserRole.NORMAL_USER.getValue(),
                currentUserVipType, currentUserLevel, isVipHiding, builders);

        builders = builders;

    }
}
