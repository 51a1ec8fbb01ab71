/*
 * Builds the gift-sending marquee text as the sender's nickname, the present resource, the
 * receiver's nickname and a count-and-gift-name part from send_gift_count. Each part gets a colour
 * span whose offsets are the running sum of the earlier part lengths. Names take nameColor, the
 * present word takes highlightColor when isDouble is set and normalColor otherwise, and the tail
 * takes textColor. A null event leaves the text empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.utils.GiftUtils;

public class SendGiftMarqueeString extends MarqueeString {

    public SendGiftMarqueeString(Context context, Message.SendGiftModel.Data marqueeEvent, boolean isDouble) {
        super();
        if (marqueeEvent == null) return;

        String fromNickName = marqueeEvent.getFrom().getNickName();
        String present = context.getString(R.string.present);

        final Message.Gift gift = marqueeEvent.getGift();
        long count = gift.getCount();
        String subPresent;
        RedPacketListResult.Gift redPacketGift = null;
        // Only type-1 gifts are looked up as red-packet gifts; when the lookup finds one, its name
        // is quoted and followed by a fixed suffix in place of the plain gift name.
        if (gift.getGiftType() == 1) {
            redPacketGift = GiftUtils.getRedPacketGiftById(gift.getId());
        }

        if (redPacketGift != null) {
            subPresent = context.getString(R.string.send_gift_count, count,
                    "\"" + redPacketGift.getName() + "\"" + "红包");
        } else {
            subPresent = context.getString(R.string.send_gift_count, count, gift.getName());
        }

        String toNickName = marqueeEvent.getTo().getNickName();
        this.insert(0, fromNickName + present + toNickName + subPresent);

        int fromNickNameLength = fromNickName.length();
        int presentLength = present.length();
        int toNickNameLength = toNickName.length();
        int subPresentLength = subPresent.length();

        // For example, a 3-character sender, a 2-character present word, a 2-character receiver
        // and a 6-character tail give spans 0..3, 3..5, 5..7 and 7..13.
        this.setSpan(new ForegroundColorSpan(nameColor), 0, fromNickNameLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isDouble) {
            this.setSpan(new ForegroundColorSpan(highlightColor), fromNickNameLength,
                    fromNickNameLength + presentLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            this.setSpan(new ForegroundColorSpan(normalColor), fromNickNameLength, fromNickNameLength + presentLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.setSpan(new ForegroundColorSpan(nameColor), fromNickNameLength + presentLength,
                fromNickNameLength + presentLength + toNickNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.setSpan(new ForegroundColorSpan(textColor),
                fromNickNameLength + presentLength + toNickNameLength,
                fromNickNameLength + presentLength + toNickNameLength + subPresentLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
