/*
 * Builds the chat line for a user being muted. Slot 2 holds the muted user's name, slot 4 a
 * separator word, slot 6 the name of whoever acted, and slot 8 the mute text with the duration and
 * minute unit. In a live room, when the actor is the room's star, a star image goes in front of
 * the actor's name. Names take announcementColor, and the separator and duration take
 * enterRoomColor.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

/**
 * <p/>
 * 禁言消息
 */
public class ShutUpString extends ChatString {

    public ShutUpString(final Message.ShutUpModel message, View view, boolean isLiveRoom) {
        super(isLiveRoom, view);
        String toNicknameD = "";
        String fromNicknameD = "";
        long starId = 0;
        long ttl = 0;
        // With a null message both names stay empty and the duration reads 0.
        if (null != message) {
            Message.ShutUpModel.Data data = message.getData();
            fromNicknameD = StringUtils.nullToEmpty(data.getFromName());
            starId = data.getFromId();
            toNicknameD = StringUtils.nullToEmpty(data.getToName());
            ttl = data.getTime();
        }
        //被禁言用户
        builders = new SpannableStringBuilder[10];
        builders[2] = new SpannableStringBuilder(toNicknameD);

        //操作人
        builders[6] = new SpannableStringBuilder(fromNicknameD);

        // The icon is added only in a live room and only when the actor id equals
        // LiveCommonData.getStarId(). Outside a live room the compared value is -1 and the second
        // test fails anyway.
        if (starId == (this.isLiveRoom ? LiveCommonData.getStarId() : -1) && this.isLiveRoom) {
            //彩色星星
            SpannableStringBuilder messageicon = new SpannableStringBuilder("icon ");
            // The star bitmap is scaled to the user level gif height dimension.
            Bitmap star = BitmapUtils.decodeResourceScaled(context.getResources(), R.drawable.img_star, 0, DisplayUtils.getDimensionPixelSize(R.dimen.user_level_gif_height));
            // The image span covers the four placeholder characters and leaves the trailing space
            // as a gap before the name.
            messageicon.setSpan(
                    new CenterVerticalImageSpan(context, star),
                    0, messageicon.length() - 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The icon is inserted before the whole-length color span below is set, so that span
            // covers the icon text as well as the name.
            builders[6].insert(0, messageicon);
        }

        //分隔词
        builders[4] = new SpannableStringBuilder(" " + bySeparation + " ");
        //时间
        builders[8] = new SpannableStringBuilder("  " + shutUp + ttl + minute);

        //被禁言用户
        builders[2].setSpan(
                new ForegroundColorSpan(announcementColor),
                0, builders[2].length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //操作人
        builders[6].setSpan(
                new ForegroundColorSpan(announcementColor),
                0, builders[6].length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //分隔词
        builders[4].setSpan(
                new ForegroundColorSpan(enterRoomColor),
                0, builders[4].length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        //禁言时长
        builders[8].setSpan(
                new ForegroundColorSpan(enterRoomColor),
                0,
                builders[8].length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
