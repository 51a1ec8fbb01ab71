/*
 * Builds the chat line announcing a shooting game win. Slot 2 holds a congratulation word followed
 * by the winner's colored nickname, and slot 8 holds the team text and the reward description in
 * two colors. The constructor returns early, leaving builders unassigned, when the user is missing
 * or when the nickname or the reward description is empty.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * <p/>
 * 枪战游戏中奖消息
 */
public class ShootWinString extends CommonData {
    public ShootWinString(ShootGameWinResult.Data data) {
        SpannableStringBuilder tips = new SpannableStringBuilder("");
        String userNikename = "";
        long myId = 0;
        VipType vipType = null;
        String gift = "";
        boolean isguard = false;
        if (data.getUser() != null) {
            userNikename = data.getUser().getNickName();
            myId = data.getUser().getId();
            vipType = data.getUser().getVipType();
            // The reward text comes from Enums.ShootGame keyed by the gift name, and an empty
            // result suppresses the whole line below.
            gift = Enums.ShootGame.getRewardDesc(data.getGiftName());
            isguard = AudienceUtils.isGuardUser(data.getUser().getId(), LiveCommonData.getGuardListResult());
        } else {
            return;
        }
        if (StringUtils.isEmpty(userNikename) || StringUtils.isEmpty(gift))
            return;
        if (UserUtils.getUserId() == myId) {
            //如果是我，改为’您‘字
            userNikename = "您";
        }
        builders = new SpannableStringBuilder[10];
        //title congratulate
        builders[2] = new SpannableStringBuilder(congratulate + " ");
        //消息
        int offset = 0;
        // endIndex marks where the nickname will start, right after the congratulation word and
        // its space.
        int endIndex = builders[2].length();

        builders[8] = new SpannableStringBuilder("");
        //恭喜
        builders[2].setSpan(
                new ForegroundColorSpan(enterRoomColor),
                offset,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //用户昵称
        builders[2].append(userNikename);
        // Super VIP and guard winners both get superUserNameColor, and everyone else gets
        // nicknameLinkedColor. If congratulate is two characters, slot 2 is three long before the
        // append, so a four-character nickname is colored from 3 to 7.
        builders[2].setSpan(
                new ForegroundColorSpan(vipType == VipType.SUPER_VIP ? superUserNameColor : (isguard ? superUserNameColor : nicknameLinkedColor)),
                endIndex,
                endIndex + userNikename.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The team name is looked up from the cost and formatted into shootGameWin behind one
        // leading space.
        tips.append(" " + String.format(shootGameWin, Enums.ShootGame.getTeamName(data.getCost())));

        offset = 0;
        endIndex = offset + tips.length();

        tips.setSpan(new ForegroundColorSpan(enterRoomColor), offset, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // offset keeps the end of the team text, so the reward span set after the next append
        // starts exactly there.
        offset = endIndex;

        //礼物名
        tips.append(" " + gift);
        endIndex = tips.length();

        tips.setSpan(new ForegroundColorSpan(giftMessageColor), offset, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builders[8].append(tips);
    }

}
