/*
 * Builds the kick notice: slot 2 holds the kicked user's name, slot 4 the padded bySeparation,
 * slot 6 the kicker's name and slot 8 the kick word with a formatted duration. When the kicker is
 * the current star in a live room, a star image is prefixed to slot 6. If the model has no data,
 * the array holds ten null slots.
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
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

public class RoomKickString extends ChatString {

    public RoomKickString(final Message.KickModel model, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);
        // kickSpannableStrings runs after super, so isLiveRoom is already set; it also assigns
        // builders itself before returning it.
        builders = model.getData() == null ? new SpannableStringBuilder[10] : kickSpannableStrings(model);
    }

    private SpannableStringBuilder[] kickSpannableStrings(final Message.KickModel model) {
        String fromName = model.getData().getFromName();
        String toName = model.getData().getToName();
        long fromId = model.getData().getFromId();
        // Minutes are converted to milliseconds for formatDuration; 5 minutes gives 300000.
        long time = model.getData().getMinute() * 60L * 1000;
        String kickTime = TimeUtils.formatDuration(time);

        builders = new SpannableStringBuilder[10];

        builders[2] = new SpannableStringBuilder(toName);
        builders[6] = new SpannableStringBuilder(fromName);

        // Outside a live room this compares against -1 and the isLiveRoom term is false anyway, so
        // the icon appears only in a live room when the kicker is the current star.
        if ((fromId == (this.isLiveRoom ? LiveCommonData.getStarId() : -1)) && this.isLiveRoom) {

            SpannableStringBuilder starLevelIcon = new SpannableStringBuilder("icon ");

            Bitmap mBitmap = BitmapUtils.decodeResourceScaled(context.getResources(), R.drawable.img_star, 0,
                    DisplayUtils.getDimensionPixelSize(R.dimen.user_level_gif_height));
            // The image covers the four "icon" characters (0 to 4), and the trailing space stays
            // as a gap before the name.
            starLevelIcon.setSpan(new CenterVerticalImageSpan(context, mBitmap), 0, starLevelIcon.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builders[6].insert(0, starLevelIcon);
        }

        builders[4] = new SpannableStringBuilder(" " + bySeparation + " ");
        builders[8] = new SpannableStringBuilder(" " + kick + kickTime);

        builders[2].setSpan(new ForegroundColorSpan(announcementColor), 0, builders[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applied after the icon is inserted, so the color span covers both the icon and the name.
        builders[6].setSpan(new ForegroundColorSpan(announcementColor), 0, builders[6].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].setSpan(new ForegroundColorSpan(enterRoomColor), 0, builders[8].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builders;
    }
}
