/*
 * Builds a system line about a socket connection problem. A comma-separated route list becomes
 * numbered clickable route labels, each carrying a SocketSwitchClickSpan for its route, and
 * without routes a fixed failure text is shown.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.chat.spannable_event.SocketSwitchClickSpan;

/**
 * <p/>
 * Socket线路切换提示
 */
public class SocketRouteSwitchString extends CommonData {
    public SocketRouteSwitchString(Message.SocketRouteSwitch message) {
        builders = new SpannableStringBuilder[10];
        builders[8] = new SpannableStringBuilder("");
        if (null != message && !StringUtils.isEmpty(message.getSocketRoute())) {
            String[] lines = message.getSocketRoute().split(",");
            SpannableStringBuilder msg = new SpannableStringBuilder("请检查您的Wifi网络或尝试切换到其他线路：");
            int start = msg.length();
            for (int i = 0; i < lines.length; i++) {
                if (i == lines.length - 1) {
                    msg.append("线路" + (i + 1));
                    msg.setSpan(new SocketSwitchClickSpan(lines[i]), start, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    msg.append("线路" + (i + 1) + "、");
                    // Each label is three characters before the separator, so the span covers
                    // start to start+3 and start moves by 4 past the separator. For routes a,b the
                    // first span links a, and the last label, which has no separator, spans to the
                    // end and links b.
                    msg.setSpan(new SocketSwitchClickSpan(lines[i]), start, start + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start += 4;
                }
            }
            builders[8].append(msg);
            return;
        }
        builders[8].append("Socket连接失败，请检查您的Wifi网络！");
    }
}
