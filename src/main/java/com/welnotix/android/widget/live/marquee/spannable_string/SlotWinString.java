/*
 * Builds a marquee line for a slot win: the winner's nickname, a message naming the hammer type
 * picked by cost threshold, then the reward description. The nickname takes the name colour and
 * the rest takes the text colour.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class SlotWinString extends MarqueeString{
    public SlotWinString(Context context, SlotWinResult.Data data) {
        super();
        SlotWinResult.Data.User user = data.getUser();

        if (user != null) {
            String who = user.getNickName();

            // The description is looked up by the result's reward key. An empty result, like an
            // empty nickname, leaves the string empty.
            String giftName = (String) Enums.HammerType.getRewardDescriptions().get(data.getRewardKey());
            if (StringUtils.isEmpty(who)
                    || StringUtils.isEmpty(giftName)) {
                return;
            }

            int userIndex = 0;
            String text = who + context.getString(R.string.slot_win, Enums.HammerType.getNameByThreshold(data.getCost())) + giftName;
            insert(userIndex, text);

            int length = who.length();
            // The name span ends at the nickname length, and the text span runs from there to the
            // end of the whole line.
            setSpan(new ForegroundColorSpan(nameColor), userIndex, userIndex + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(new ForegroundColorSpan(textColor), userIndex + length, userIndex + length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
