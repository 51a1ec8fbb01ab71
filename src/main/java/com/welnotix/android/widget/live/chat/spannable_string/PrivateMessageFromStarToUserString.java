/*
 * Renders a private message from a star to a user as its text followed by a tappable image badge,
 * placed in slot 8 of a ten-slot builders array. A fixed suffix is appended and then drawn as an
 * ImageSpan, with a LoginSpan on the same range.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;

public class PrivateMessageFromStarToUserString extends CommonData {
	
	public PrivateMessageFromStarToUserString(final Message.PrivateMessageFromStarToUser model) {
		
		String notLoginText = model.getMessage();
		notLoginText +="_点击查看";
		SpannableStringBuilder notLoginSpannableStringBuilder = new SpannableStringBuilder(notLoginText);
        // The span bounds cover exactly the appended suffix. For a five-character message, start
        // is 5 and end is 10, since the suffix is five characters long.
        int start = model.getMessage().length();
        int end = start + "_点击查看".length();
        Drawable drawable = context.getResources().getDrawable(R.drawable.private_message_not_login);
        // ImageSpan draws the drawable at its bounds, set here to 88 by 24 dp converted to pixels.
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(88), DisplayUtils.dpToPx(24));
        notLoginSpannableStringBuilder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notLoginSpannableStringBuilder.setSpan(new LoginSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders = new SpannableStringBuilder[10];
        builders[8] = new SpannableStringBuilder();
        builders[8].append(notLoginSpannableStringBuilder);
        builders = builders;
	}
}
