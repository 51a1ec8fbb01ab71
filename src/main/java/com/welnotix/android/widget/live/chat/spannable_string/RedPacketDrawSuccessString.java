/*
 * Builds the notice that someone grabbed a red packet. Slot 2 holds the model's message text and
 * slot 8 a fixed suffix, each wholly covered by a LoginSpan in shut_up_chat_color.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;

public class RedPacketDrawSuccessString extends CommonData {

    public RedPacketDrawSuccessString(Message.DrawRedPacketSuccessMessage model) {
        String truth_message = model.getMessage();
        builders = new SpannableStringBuilder[10];
        builders[2] = new SpannableStringBuilder(truth_message);
        builders[8] = new SpannableStringBuilder(" 抢到了1个红包");
        builders[2].setSpan(new LoginSpan(context.getResources().getColor(R.color.shut_up_chat_color)), 0, truth_message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suffix literal is measured again here for the span length, so both uses must change
        // together.
        builders[8].setSpan(new LoginSpan(context.getResources().getColor(R.color.shut_up_chat_color)), 0, " 抢到了1个红包".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders = builders;
    }
}
