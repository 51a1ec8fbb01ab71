/*
 * Builds the line for a feather sent to the current star. Slot 2 holds the sender's nickname, slot
 * 4 the padded present word, slot 6 the star's nickname from LiveCommonData, and slot 8 the
 * oneFeather text followed by a combo icon. No buildChatLine call is made here.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

public class SendFeatherString extends ChatString {

    public SendFeatherString(Message.SendFeatherModel model, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);
        int iconLevelHeight = DisplayUtils.getDimensionPixelSize(R.dimen.user_level_gif_height);
        String fromNick = model.getData().getNickName();
        // The sender is shown as `you` only when a user is logged in and the id from UserUtils
        // matches the message's id.
        if (UserUtils.isLoggedIn()) {
            long myUserId = UserUtils.getUserInfo().getData().getId();
            long fromId = model.getData().getId();
            if (myUserId == fromId) {
                fromNick = you;
            }
        }
        String fromKeyword = " " + present + " ";
        String toNick = LiveCommonData.getStarNickName();
        // Two trailing spaces: the first separates the text from the icon, and the second is
        // replaced by the icon image.
        String isComboWords = " " + oneFeather + "  ";
        builders = new SpannableStringBuilder[10];
        builders[2] = new SpannableStringBuilder(fromNick);
        builders[4] = new SpannableStringBuilder(fromKeyword);
        builders[6] = new SpannableStringBuilder(toNick);
        builders[8] = new SpannableStringBuilder(isComboWords);
        builders[2].setSpan(new ForegroundColorSpan(announcementColor), 0, fromNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[4].setSpan(new ForegroundColorSpan(enterRoomColor), 0, fromKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[6].setSpan(new ForegroundColorSpan(announcementColor), 0, toNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Ends at length - 2 so both trailing spaces stay uncolored. With a three-character
        // oneFeather the string has length 6, the color covers 0 to 4 and the icon 5 to 6.
        builders[8].setSpan(new ForegroundColorSpan(giftMessageColor), 0, isComboWords.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Decoded at the user level icon height, iconLevelHeight.
        Bitmap isComboIcon = BitmapUtils.decodeResourceScaled(context.getResources(),
                R.drawable.icon_combo_dynamic, 0, iconLevelHeight);

        builders[8].setSpan(new CenterVerticalImageSpan(context, isComboIcon), isComboWords.length() - 1,
                isComboWords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders = builders;
    }
}
