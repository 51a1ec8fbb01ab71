/*
 * Builds a one-slot system notice: the sys_notice prefix string followed by the message text. The
 * text is passed through EmoticonUtils.loadEmoticon with announcementColor and then appended to
 * slot 8.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;

/**
 * 系统消息
 */
public class SystemNoticeString extends CommonData {
    public SystemNoticeString(Message.SystemNoticeModel message, View view) {
        String nameStr = "";
        String msg = "";
        // A null model or null message text leaves only the prefix.
        if (null != message) {
            nameStr = StringUtils.nullToEmpty(message.getData().getMessage());
        }
        msg = context.getString(R.string.sys_notice) + nameStr;
        //消息
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        EmoticonUtils.loadEmoticon(context, view, builder, builder.length(), announcementColor);
        builders = new SpannableStringBuilder[10];

        builders[8] = new SpannableStringBuilder();
        // Appending the builder carries over whatever spans loadEmoticon left on it.
        builders[8].append(builder);
    }
}
