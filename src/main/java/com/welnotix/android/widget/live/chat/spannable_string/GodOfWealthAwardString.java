/*
 * Builds the chat line for a god of wealth award. It puts the winner name in slot 2, the
 * by-separator in slot 4, the award's current-user text in slot 6, and the award text with the
 * coin amount in slot 8 of a ten-slot array.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.GodOfWealth;
import com.welnotix.android.framework.utils.UserUtils;

public class GodOfWealthAwardString extends CommonData {


    public GodOfWealthAwardString(GodOfWealth.AwardUser awardUser) {
        builders = new SpannableStringBuilder[10];

        // A null award leaves all ten slots null.
        if (awardUser == null) {
            return;
        }

        String textBefore = "";
        String nameText = awardUser.getUser().getNickName();
        // When the logged-in user is the winner, the name is replaced by the localized "you" text.
        if (UserUtils.isLoggedIn()) {
            long userid = awardUser.getUser().getId();
            if (userid == UserUtils.getUserInfo().getData().getId()) {
                textBefore = context.getString(R.string.you);
                nameText = textBefore;
            }
        }

        String userNickName = awardUser.getCurrentUser();
        String textMiddle = context.getString(R.string.god_of_wealth1);
        // The coin amount is formatted into the second resource string. That string gets the gift
        // color, while the first keeps the enter-room color.
        String textAfter = context.getString(R.string.god_of_wealth2, awardUser.getObtainCoin());

        builders[2] = new SpannableStringBuilder(nameText);
        // Both names use the announcement color; only the separator uses the enter-room color.
        builders[6] = new SpannableStringBuilder(userNickName);
        builders[4] = new SpannableStringBuilder(bySeparation);
        builders[2].setSpan(new ForegroundColorSpan(announcementColor), 0, nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[6].setSpan(new ForegroundColorSpan(announcementColor), 0, userNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[4].setSpan(new ForegroundColorSpan(enterRoomColor), 0, bySeparation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        builders[8] = new SpannableStringBuilder();
        SpannableStringBuilder str = new SpannableStringBuilder(textMiddle + textAfter);
        str.setSpan(new ForegroundColorSpan(enterRoomColor), 0, textMiddle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(giftMessageColor), textMiddle.length(), textMiddle.length() + textAfter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builders[8].append(str);
    }
}
