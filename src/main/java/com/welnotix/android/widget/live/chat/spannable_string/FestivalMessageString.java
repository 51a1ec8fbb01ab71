/*
 * Turns either a festival flash message or a festival user award into a single styled segment in
 * slot 0 of a one-slot array; any other model type leaves builders null.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.cloudapi.data.Message;

public class FestivalMessageString extends CommonData {

    private View view = null;

    public FestivalMessageString(Object model, View view) {
        this.view = view;
        if (model instanceof Message.LiveFestivalFlash) {
            String str = ((Message.LiveFestivalFlash) model).getData().getMessage();
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            ssb.setSpan(new ForegroundColorSpan(giftMessageColor), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builders = new SpannableStringBuilder[1];
            builders[0] = ssb;
        } else if (model instanceof Message.LiveFestivalAward.UserAward) {
            Message.LiveFestivalAward.UserAward award = (Message.LiveFestivalAward.UserAward) model;

            if (award == null) {
                return;
            }

            // The offsets below depend on the joiner lengths: the first joiner is 4 characters and
            // the second is 3, counting their spaces.
            String builder = award.getName() + " 获得 " + award.getStarName() + " 和 " + award.getUserName() + award.getMessage();
            SpannableStringBuilder ssb = new SpannableStringBuilder(builder);
            // A base color spans the whole line, and the narrower spans set afterwards are layered
            // over it for the three names.
            ssb.setSpan(new ForegroundColorSpan(enterRoomColor), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int prefixLen = 0;
            int nameLen = award.getName().length();
            ssb.setSpan(new ForegroundColorSpan(nicknameLinkedColor), prefixLen, prefixLen + nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Example: a 3-character name puts the star name at 3 + 4 = 7, and a 5-character star
            // name then puts the user name at 7 + 5 + 3 = 15.
            prefixLen += (nameLen + 4);
            int starLen = award.getStarName().length();
            ssb.setSpan(new ForegroundColorSpan(nicknameLinkedColor), prefixLen, prefixLen + starLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixLen += (starLen + 3);
            int userLen = award.getUserName().length();
            ssb.setSpan(new ForegroundColorSpan(nicknameLinkedColor), prefixLen, prefixLen + userLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixLen += userLen + 5;
            ssb.setSpan(new ForegroundColorSpan(giftMessageColor), prefixLen, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builders = new SpannableStringBuilder[1];
            builders[0] = ssb;
        }
    }

}
