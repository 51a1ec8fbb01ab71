/*
 * Builds a marquee line for a shooting-game win: the winner's nickname, a formatted message naming
 * the team derived from the cost, then the reward description. The nickname takes the name colour
 * and the rest takes the text colour.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class ShootWinString extends MarqueeString {
    public ShootWinString(Context context, ShootGameWinResult.Data data) {
        super();
        ShootGameWinResult.Data.User user = data.getUser();
        if (user != null) {
            String who = user.getNickName();
            String giftName = data.getGiftName();
            String giftNameDesc = Enums.ShootGame.getRewardDesc(giftName);
            // Without a user, nickname or reward description, nothing is inserted and the string
            // stays empty.
            if (StringUtils.isEmpty(who)
                    || StringUtils.isEmpty(giftNameDesc)) {
                return;
            }

            int userIndex = 0;
            String text = who + context.getString(R.string.shoot_game_win, Enums.ShootGame.getTeamName(data.getCost())) + giftNameDesc;
            insert(userIndex, text);

            int length = who.length();
            // Example: nickname "Ann" gives a name span over 0..3 and a text span over 3 to the
            // end.
            setSpan(new ForegroundColorSpan(nameColor), userIndex, userIndex + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(new ForegroundColorSpan(textColor), userIndex + length, userIndex + length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
