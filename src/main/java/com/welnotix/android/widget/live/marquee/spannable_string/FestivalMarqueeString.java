/*
 * Builds a festival marquee text from one of two action strings: a check-in reward message with
 * the user's nickname, or a watch reward message with the user, the star and the minutes watched.
 * An unmatched action leaves the text empty, and a null model returns before any span is set.
 * Whatever text was inserted is coloured with textColor as one span.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 劳动节的跑马灯
 *
 */
public class FestivalMarqueeString extends MarqueeString {

    public FestivalMarqueeString(Message.LiveFestivalMarquee liveFestivalMarquee) {
        super();
        if (liveFestivalMarquee == null) return;

        Message.LiveFestivalMarquee.Data data = liveFestivalMarquee.getData();
        if (StringUtils.equals("laodongjie_20170428.checkin_gift", liveFestivalMarquee.getAction())) {
            String contentCheckin = "恭喜 " + data.getUser().getNickName() + " 领取了劳动节登录好礼";
            this.insert(0, contentCheckin);
        } else if (StringUtils.equals("laodongjie_20170428.watch_gift",
                liveFestivalMarquee.getAction())) {
            String contentGift = "恭喜 " + data.getUser().getNickName() + " 观看 " +
                    data.getStar().getNickName() + " 直播 " + data.getTime() + "分钟领取了劳动节活动豪礼";
            this.insert(0, contentGift);
        }
        int length = this.length();
        this.setSpan(new ForegroundColorSpan(textColor), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
