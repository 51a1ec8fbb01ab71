/*
 * Builds a chat line announcing a prize-pool award: slot 2 of a ten-slot builder array gets a
 * clickable winner name, slot 8 gets the coloured award text, and the array goes to buildChatLine.
 * Without a current award user, the line credits the viewer with the other-coin amount and level
 * 0.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;

/**
 * 奖池中奖
 */
public class TreasureAwardString extends ChatString {

    public TreasureAwardString(Message.TreasureRoomModel.Data data, final View view) {
        super(true, view);
        builders = new SpannableStringBuilder[10];
        // A null data leaves all ten slots null and skips buildChatLine.
        if (data != null) {
            Message.TreasureRoomModel.AwardUser user = data.getCurrentAwardUser();
            String name = you;
            long uid = UserUtils.getUserId();
            int rewardCount = data.getOtherCoin();
            long level = 0;
            // With an award user, uid, coin count and level switch to the winner's. The name stays
            // the you string when the winner is the logged-in user. For example, a winner id equal
            // to getUserId() keeps that name, while the level still comes from the winner's
            // finance.
            if (user != null) {
                if (user.getUserId() != uid) {
                    name = user.getNickName();
                }
                uid = user.getUserId();
                rewardCount = data.getObtainCoin();
                level = LevelUtils.userLevelOf(user.getFinance()).getLevel();
            }

            builders[2] = new SpannableStringBuilder(name);
            builders[8] = new SpannableStringBuilder("");
            builders[8].append(context.getString(R.string.treasure_award_message_new, rewardCount));

            // The click info carries the displayed name rather than the nickname, with a cute
            // number of 0 and no VIP.
            final ChatUserInfo info = new ChatUserInfo(uid, 0, name, VipType.NONE, 0, level, false);
            builders[2].setSpan(new ClickSpan(nicknameLinkedColor, info, isLiveRoom), 0, name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The whole award text, from 0 to its full length, is coloured giftMessageColor.
            builders[8].setSpan(new ForegroundColorSpan(giftMessageColor), 0, builders[8].length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            buildChatLine(uid, name, "", info.getCuteNum(), 0, VipType.NONE, level, false, builders);
        }
    }
}
