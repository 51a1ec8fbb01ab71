/*
 * Builds the marquee text for a star's top-three finish. A ranking word for ranking 1, 2 or 3
 * (empty for any other ranking) and the star's nickname are formatted into a string resource, and
 * the whole text is coloured with the shared textColor. A null event leaves the string empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;

public class AnniversaryPkTopString extends MarqueeString {
    public AnniversaryPkTopString(Context context, Message.ann3StarPkTopMarquee.Data marqueeEvent) {
        super();
        if(marqueeEvent == null) return;

        String firstOrSecondOrThird = "";
        if(marqueeEvent.getRanking() == 1){
            firstOrSecondOrThird = "冠军";
        }else if(marqueeEvent.getRanking() == 2){
            firstOrSecondOrThird = "亚军";
        }else if(marqueeEvent.getRanking() == 3){
            firstOrSecondOrThird = "季军";
        }

        String content = context.getString(R.string.anniversary_pk_top_live_message, firstOrSecondOrThird, marqueeEvent.getStar().getNickName());
        this.insert(0, content);
        int contentLength = content.length();

        this.setSpan(new ForegroundColorSpan(textColor), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
