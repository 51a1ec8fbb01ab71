/*
 * Shows one notice from the title, content and time extras sent by NoticeActivity; it makes no
 * request and only fills three text views.
 */
package com.welnotix.android.activity.user.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeInfoActivity extends BaseSlideClosableActivity {

    /**
     * Extra keys shared with NoticeActivity, which puts the values under these names.
     */
    public static final String NOTICE_TITLE = "notice_title";
    public static final String NOTICE_CONTENT = "notice_content";
    public static final String NOTICE_TIME = "notice_time";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notice_info);
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.txt_notice_info_title);
        title.setText(intent.getStringExtra(NOTICE_TITLE));
        TextView content = (TextView) findViewById(R.id.txt_notice_info_content);
        content.setText(intent.getStringExtra(NOTICE_CONTENT));
        TextView time = (TextView) findViewById(R.id.txt_notice_info_time);
        // Formats the millisecond timestamp as month-day hour:minute, without a year, in the
        // device's default locale and time zone; a missing time extra falls back to 0, the start
        // of the epoch.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String timeString = simpleDateFormat.format(new Date(intent.getLongExtra(NOTICE_TIME, 0)));
        time.setText(timeString);
    }
}
