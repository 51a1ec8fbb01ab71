/*
 * Turns system or announcement text into a styled chat line; every constructor fills only slot 8
 * of a ten-slot builders array. The String-and-View constructor colors an announcement that starts
 * with show in segments and makes the register, login or recharge keywords clickable; any other
 * text goes to EmoticonUtils. The single-String constructor colors plain hint text. The
 * PublicInformResult constructor prefixes show and turns the message into an underlined link when
 * a URL is supplied.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;
import com.welnotix.android.widget.live.chat.spannable_event.PublicityInfoClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.RechargeSpan;
import com.welnotix.android.widget.live.chat.spannable_event.RegisterSpan;

public class InfoString extends CommonData {

    public InfoString(String info, View parentView) {
        SpannableStringBuilder sb = new SpannableStringBuilder(info);

        builders = new SpannableStringBuilder[10];
        // Only text beginning with the show prefix gets segment coloring, and the prefix itself
        // takes officialColor.
        if (info.startsWith(show)) {
            sb.setSpan(new ForegroundColorSpan(officialColor), 0, show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // register must occur before login in info, because setSpan throws when a span ends
            // before it starts.
            if (info.contains(register) && info.contains(login)) {
                int registerIndexOf = info.indexOf(register);
                sb.setSpan(new ForegroundColorSpan(announcementColor), show.length(), registerIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int registerIndexEnd = registerIndexOf + register.length();
                sb.setSpan(new RegisterSpan(nicknameLinkedColor), registerIndexOf, registerIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int loginIndexOf = info.indexOf(login);
                // The span ends at loginIndexOf - 1, so the single character just before login
                // carries no announcement color.
                sb.setSpan(new ForegroundColorSpan(announcementColor), registerIndexEnd, loginIndexOf - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int loginIndexEnd = loginIndexOf + login.length();
                sb.setSpan(new LoginSpan(nicknameLinkedColor), loginIndexOf, loginIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(announcementColor), loginIndexEnd, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.contains(recharge)) {
                int rechargeIndexOf = info.indexOf(recharge);
                sb.setSpan(new ForegroundColorSpan(announcementColor), show.length(), rechargeIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int rechargeIndexEnd = rechargeIndexOf + recharge.length();
                // INCLUSIVE_INCLUSIVE, unlike the other spans here, lets text inserted at either
                // edge of the recharge keyword join its click span.
                sb.setSpan(new RechargeSpan(nicknameLinkedColor), rechargeIndexOf, rechargeIndexEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(announcementColor), rechargeIndexEnd, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Colors from the first occurrence of showNetAddress to the end of the text, layered
            // over any announcement span already covering that stretch.
            if (info.contains(showNetAddress)) {
                int netAddressIndexOf = info.indexOf(showNetAddress);
                int netAddressIndexEnd = info.length();
                sb.setSpan(new ForegroundColorSpan(nicknameLinkedColor), netAddressIndexOf, netAddressIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Text without the prefix is passed whole, with length sb.length(), for emoticon
            // handling in enterRoomColor.
            EmoticonUtils.loadEmoticon(context, parentView, sb, sb.length(), enterRoomColor);
        }

        builders[8] = new SpannableStringBuilder();
        builders[8].append(sb);

        builders = builders;
    }

    public InfoString(String info) {
        builders = new SpannableStringBuilder[10];
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // When isEmpty rejects info, slot 8 is left as an empty builder.
        if (!StringUtils.isEmpty(info)) {
            sb.append(info);
            sb.setSpan(new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.chat_color_hint)), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builders[8] = new SpannableStringBuilder();
        builders[8].append(sb);
        builders = builders;
    }

    public InfoString(PublicInformResult.Data data) {
        builders = new SpannableStringBuilder[10];
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // With no data or no message, slot 8 stays an empty builder.
        if (data != null && !StringUtils.isEmpty(data.getMsg())) {
            String info = show + " " + data.getMsg();
            sb = new SpannableStringBuilder(info);
            sb.setSpan(new ForegroundColorSpan(officialColor), 0, show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Skips the space that joins show and the message. With a two-character show and
            // message "abc", info has length 6 and the link covers 3 to 6.
            int start = show.length() + 1;
            int end = info.length();
            // Without a URL the message keeps default styling, and only the prefix is colored.
            if (!StringUtils.isEmpty(data.getUrl())) {
                sb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new PublicityInfoClickSpan(data.getUrl()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(nicknameLinkedColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        builders[8] = new SpannableStringBuilder();
        builders[8].append(sb);

        builders = builders;
    }
}
