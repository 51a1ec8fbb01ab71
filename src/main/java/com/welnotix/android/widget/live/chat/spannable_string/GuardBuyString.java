/*
 * Builds the styled chat line that announces a guard purchase from a Message.GuardBuyModel,
 * storing pieces in the inherited ten-slot builders array. When both sender and receiver are
 * present, slot 2 gets the sender's clickable nickname, slot 4 the padded forText, slot 6 the
 * receiver's clickable nickname and slot 8 saidSeparation. The array is then passed to
 * buildFullChatLine once per party, and guardStar is appended. Slot 9 is always set, to a newline
 * followed by that suffix, or to a bare newline when either party is missing.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;

public class GuardBuyString extends ChatString {

    public GuardBuyString(final Message.GuardBuyModel model, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);

        builders = new SpannableStringBuilder[10];

        SpannableStringBuilder sb = new SpannableStringBuilder("");
        From from = model.getData().getFrom();
        if (from != null) {
            long fromID = from.getId();
            long fromCuteNum = from.getCuteNum();
            String fromNickname = from.getNickName();
            int fromType = from.getType();
            VipType fromVIPType = from.getVipType();
            int fromMVipLevel = from.getMVip();
            boolean signin = AudienceUtils.isUserInAudience(from.getId(), LiveCommonData.getGuestListResult());
            // The sender gets superUserNameColor when it is a super VIP or is found in the current
            // guest list, so a regular member on the guest list still gets it; anyone else gets
            // nicknameLinkedColor.
            int fromFontColor = (from.getVipType() != VipType.SUPER_VIP && !signin) ? nicknameLinkedColor : superUserNameColor;

            // The sender's level is derived from total coin spend through LevelUtils, while the
            // receiver's level below is read directly from To.
            long fromLevel = (int) LevelUtils.userLevelOf(from.getFinance().getCoinSpendTotal()).getLevel();
            // Built before the nickname may be swapped for `you`, so the click data keeps the
            // sender's real nickname.
            ChatUserInfo fromUserInfo = new ChatUserInfo(fromID, fromCuteNum, fromNickname, from.getPic(), fromVIPType, fromMVipLevel, fromType, fromLevel, false, from.getFamily());

            To to = model.getData().getTo();
            if (to != null) {
                String toNickname = to.getNickName();
                long toID = to.getId();
                if (myUserId == fromID) {
                    fromNickname = you;
                }
                // Unlike the sender, the receiver's color depends only on super VIP status;
                // guest-list membership is not checked.
                int toFontColor = to.getVipType() == VipType.SUPER_VIP ? superUserNameColor : nicknameLinkedColor;

                long toLevel = to.getLevel();
                int toType = to.getType();
                VipType toVIPType = to.getVipType();
                int toMVipLevel = to.getMVip();
                if (myUserId == to.getId()) {
                    toNickname = you;
                }
                // Uses to.getNickName() rather than toNickname, so the click data keeps the real
                // name even when the display reads `you`.
                ChatUserInfo toUserInfo = new ChatUserInfo(toID, to.getCuteNum(), to.getNickName(), to.getPic(), toVIPType, toMVipLevel, toType, toLevel, false, to.getFamily());

                sb = new SpannableStringBuilder("");

                builders[2] = new SpannableStringBuilder(fromNickname);
                builders[2].setSpan(new ClickSpan(fromFontColor, fromUserInfo, this.isLiveRoom), 0, fromNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String forTextWords = " " + forText + " ";
                builders[4] = new SpannableStringBuilder(forTextWords);
                builders[4].setSpan(new ForegroundColorSpan(enterRoomColor), 0, forTextWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builders[6] = new SpannableStringBuilder(toNickname);
                builders[6].setSpan(new ClickSpan(toFontColor, toUserInfo, this.isLiveRoom), 0, toNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builders[8] = new SpannableStringBuilder(saidSeparation);
                // Called only after slots 2, 4, 6 and 8 are filled. The sender call passes its
                // full profile with true flags, while the receiver call below passes zeros for
                // cute number, type, VIP level and level.
                buildFullChatLine(true, fromID, fromNickname, "", "", 0, fromCuteNum, fromType, fromMVipLevel, fromVIPType, fromLevel, false, 0, null, true, true, true, true, builders);
                buildFullChatLine(false, toID, toNickname, "", "", 0, 0L, 0, 0, toVIPType, 0L, false, 0, null, false, false, false, false, builders);

                sb.append(new SpannableStringBuilder(" " + guardStar));
            }
        } else {
            sb = new SpannableStringBuilder("");
        }

        // When from or to is null, sb is still empty here, so slot 9 holds only the newline and
        // slots 2 to 8 stay null.
        builders[9] = new SpannableStringBuilder("\n");
        // 在自己聊天文本后添加回车
        builders[9].append(sb);

        builders = builders;
    }
}
