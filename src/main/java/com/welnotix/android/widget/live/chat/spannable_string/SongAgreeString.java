/*
 * Builds the line shown when a song request is accepted. Slot 2 holds the star's name in
 * announcementColor, and slot 8 holds the request text with the song name in double angle
 * brackets, all in enterRoomColor.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * <p/>
 * 同意点歌
 */
public class SongAgreeString extends CommonData {
    public SongAgreeString(Message.SongAgreeModel songagree) {
        String starname = "";
        String songname = "";
        // With a null model the name and song stay empty, leaving empty angle brackets between the
        // two fixed phrases.
        if (null != songagree) {
            Message.SongAgreeModel.Data data = songagree.getData();
            starname = data.getNickName();
            songname = StringUtils.nullToEmpty(data.getSongName());
        }
        SpannableStringBuilder msg = new SpannableStringBuilder(orderedSong + "<<" + songname + ">>" + starAgreed);

        builders = new SpannableStringBuilder[10];
        builders[2] = new SpannableStringBuilder(starname);
        builders[8] = new SpannableStringBuilder("");

        builders[2].setSpan(
                new ForegroundColorSpan(announcementColor),
                0,
                builders[2].length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setSpan(new ForegroundColorSpan(enterRoomColor),
                0,
                msg.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].append(msg);
    }

}
