/*
 * Builds the chat notice for a user being made an admin. The added user's nickname goes into slot
 * 2 of a fresh ten-slot builders array with a space after it and the announcement color; if that
 * user is the current user, the shared you text is used instead. The addBoxAdmin text goes into
 * slot 8 with the enter-room color, and every other slot stays null.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.UserUtils;

public class AddBoxAdminString extends CommonData{
    public AddBoxAdminString(Message.ManagerAddModel addAdminStar) {
        String addAdminStarName = addAdminStar.getData().getNickName();
        if (UserUtils.getUserId() == (addAdminStar.getData().getUserId())) {
            addAdminStarName = you;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(star + handle + addAdminStarName + addBoxAdmin);

        String addAdminStarNameStr = addAdminStarName + " ";

        builders = new SpannableStringBuilder[10];

        builders[2] = new SpannableStringBuilder(addAdminStarNameStr);
        builders[8] = new SpannableStringBuilder(addBoxAdmin);

        builders[2].setSpan(new ForegroundColorSpan(announcementColor), 0, addAdminStarNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].setSpan(new ForegroundColorSpan(enterRoomColor), 0, addBoxAdmin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
