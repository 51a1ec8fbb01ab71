/*
 * Builds the chat line announcing a box admin removal: the affected user's name in slot 4 and the
 * removal text in slot 6, each in its own color.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.UserUtils;

public class DelBoxAdminString extends CommonData {

    public DelBoxAdminString(Message.ManagerDelModel managerModel) {
        String nickname = managerModel.getData().getNickName();
        long id = UserUtils.getUserId();
        long userId = managerModel.getData().getUserId();
        String stringToShow = "";
        // Matching ids switch the name to the shared "you" text. Both branches add one trailing
        // space that stays inside the colored span.
        if (id == userId) {
            stringToShow = you + " ";
        } else {
            stringToShow = nickname + " ";
        }

        // Only slots 4 and 6 are filled; the other eight stay null.
        builders = new SpannableStringBuilder[10];
        builders[4] = new SpannableStringBuilder(stringToShow);
        builders[6] = new SpannableStringBuilder(delBoxAdmin);
        builders[4].setSpan(new ForegroundColorSpan(announcementColor), 0, stringToShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[6].setSpan(new ForegroundColorSpan(enterRoomColor), 0, delBoxAdmin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
