/*
 * Builds the chat line announcing a flop card game win: congratulation, winner name, win text and
 * prize, each colored in turn and placed in slot 8 of a ten-slot array. Nothing is written unless
 * the result has a user with a non-empty nickname and a positive ratio; in that case slot 8 holds
 * an empty builder.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class FlopGameString extends CommonData {

    public FlopGameString(CardWinResult.Data data) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        builders = new SpannableStringBuilder[10];
        CardWinResult.Data.User user = data.getUser();
        if (user != null) {
            // Guards share the super VIP name color and are checked against the room's cached
            // guard list.
            boolean isGuard = AudienceUtils.isGuardUser(user.getId(), LiveCommonData.getGuardListResult());
            String nickname = user.getNickName();
            VipType type = user.getVipType();
            if (!StringUtils.isEmpty(nickname) && data.getRatio() > 0) {
                String congratulation = congratulate + " ";
                ssb.append(congratulation);
                ssb.setSpan(new ForegroundColorSpan(enterRoomColor), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String username = nickname + " ";
                ssb.append(username);
                ssb.setSpan(new ForegroundColorSpan((type == VipType.SUPER_VIP || isGuard) ? superUserNameColor : nicknameLinkedColor), congratulation.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String flop = BaseApplication.getInstance().getString(R.string.card_win_txt);
                ssb.append(flop + " ");
                ssb.setSpan(new ForegroundColorSpan(enterRoomColor), congratulation.length() + username.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A zero coin award is shown as a rose count. Otherwise the ratio is formatted
                // into the x_time text, followed by the grand prize text and the coin total.
                if (data.getAwardCoins() == 0) {
                    ssb.append(data.getRoseCount() + "个玫瑰 ");
                } else {
                    ssb.append(String.format(BaseApplication.getInstance().getString(R.string.x_time), data.getRatio()) + BaseApplication.getInstance().getString(R.string.grand_price) + " 共" + data.getAwardCoins() + "柠檬 ");
                }
                // The prize span starts after the three earlier pieces plus the space appended
                // after the win text; for example, lengths 3, 5 and 4 start it at 3 + 5 + 4 + 1 =
                // 13.
                ssb.setSpan(new ForegroundColorSpan(giftMessageColor), congratulation.length() + username.length() + flop.length() + 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        builders[8] = new SpannableStringBuilder();
        builders[8].append(ssb);
    }
}
