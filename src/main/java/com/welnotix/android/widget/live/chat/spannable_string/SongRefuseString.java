/*
 * Builds the line shown when a requested song is refused. It is a single slot 8 message: the star
 * word in announcementColor, then the refusal phrase and the song name, both in enterRoomColor.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * <p/>
 * 拒绝已点歌曲
 */
public class SongRefuseString extends CommonData {
    public SongRefuseString(Message.SongRefuseModel refusesong) {
        String songname = "";
        String msg = "";
        if (null != refusesong) {
            songname = StringUtils.nullToEmpty(refusesong.getData().getSongName());
        }
        builders = new SpannableStringBuilder[10];
        builders[8] = new SpannableStringBuilder("");
        msg = star + starRefuseOrderSong + songname;
        SpannableStringBuilder message = new SpannableStringBuilder(msg);
        //文字偏移需要依次累加
        int offset = 0;
        // Spans follow each other by cumulative offsets. If star is 2 long and the phrase 5, a
        // song named Abc gets spans 0 to 2, 2 to 7 and 7 to 10.
        int endIndex = offset + star.length();
        message.setSpan(
                new ForegroundColorSpan(announcementColor),
                offset,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset = endIndex;
        endIndex = offset + starRefuseOrderSong.length();
        message.setSpan(
                new ForegroundColorSpan(enterRoomColor),
                offset,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset = endIndex;
        // The last span reaches the message end and so covers exactly the song name.
        endIndex = message.length();
        message.setSpan(
                new ForegroundColorSpan(enterRoomColor),
                offset,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8].append(message);
    }

}
