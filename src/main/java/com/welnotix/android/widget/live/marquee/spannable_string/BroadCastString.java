/*
 * Builds marquee text for either a weekly-star event or a room broadcast, chosen by the runtime
 * type of the object; null or any other type leaves it empty. Each variant colours its whole text
 * with textColor, and the weekly-star variants then lay nameColor over the names. All three texts
 * end with four trailing spaces.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;

public class BroadCastString extends MarqueeString {
    public BroadCastString(Context context, Object object) {
        super();
        if (object != null) {
            if(object instanceof Message.WeekStarMarquee) {
                Message.WeekStarMarquee data = (Message.WeekStarMarquee) object;
                Message.WeekStarMarquee.Data.User from = data.getData().getUser();
                Message.WeekStarMarquee.Data.Star to = data.getData().getStar();
                String nickName = from.getNickName();
                String starName = to.getNickName();
                // The action string picks the wording: the first hint names both the user and the
                // star and colours both names, while the live hint names only the star.
                if(((Message.WeekStarMarquee) object).getAction().equals("week_star.marquee")){
                    String content = context.getString(R.string.marquee_week_star_hint, nickName, starName) + "    ";
                    this.insert(0, content);
                    int contentLength = content.length();
                    this.setSpan(new ForegroundColorSpan(textColor), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    setSpan(new ForegroundColorSpan(nameColor), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // the star's name starts 4 characters after the user's name
                    setSpan(new ForegroundColorSpan(nameColor), nickName.length() + 4, nickName.length() + 4 + starName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if(((Message.WeekStarMarquee) object).getAction().equals("weekstar.live")){
                    // The leading space puts the star name at offset 1, so its span runs from 1 to
                    // 1 plus the name length, for example 1..6 for a 5-character name; this
                    // assumes the resource begins with the star name.
                    String content = " " +  context.getString(R.string.marquee_star_live_hint, starName) + "    ";
                    this.insert(0, content);
                    int contentLength = content.length();
                    this.setSpan(new ForegroundColorSpan(textColor), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    setSpan(new ForegroundColorSpan(nameColor), " ".length(), " ".length() + starName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if(object instanceof Message.BroadCastModel) {
                Message.BroadCastModel data = (Message.BroadCastModel) object;
                Message.BroadCastModel.Data dataInfo = data.getData();
                // Star and mobile rooms show the star's name with the live tail text; any other
                // room type shows the room name with the family tail. Only textColor is applied
                // here.
                this.insert(0, " " + dataInfo.getFrom().getNickName() + context.getString(R.string.in) + ((dataInfo.getRoomType() == RoomType.STAR || dataInfo.getRoomType() == RoomType.MOBILE) ? dataInfo.getStarName() : dataInfo.getRoomName()) + context.getString((dataInfo.getRoomType() == RoomType.STAR || dataInfo.getRoomType() == RoomType.MOBILE) ? R.string.live_broadcast_tail : R.string.family_broadcast_tail) + dataInfo.getMessage() + "    ");
                this.setSpan(new ForegroundColorSpan(textColor), 0, this.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }
}
