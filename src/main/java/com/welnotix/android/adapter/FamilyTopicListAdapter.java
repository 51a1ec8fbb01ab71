/*
 * Lists family topics from a `FamilyTopicListResult`. Each row shows the topic title, the poster's
 * level (derived from total coin spend), the nickname, the last reply time and the reply count.
 * Tapping a row opens `FamilyCommentsActivity` with the topic's id and title.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyCommentsActivity;
import com.welnotix.android.cloudapi.data.FamilyTopic;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FamilyTopicListAdapter extends BaseListAdapter {
    private Context context;
    private FamilyTopicListResult listResult;

    public FamilyTopicListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void setListResult(DataListResult listResult) {
        // Requires a `FamilyTopicListResult`; any other `DataListResult` fails the cast.
        this.listResult = (FamilyTopicListResult) listResult;
    }

    @Override
    public final DataListResult getListResult() {
        return listResult;
    }

    public int getCount() {
        // A null result gives zero rows, so `getView` never reads a missing list.
        return listResult != null ? listResult.getDataList().size() : 0;
    }

    /**
     * No view holder is kept, so each bind repeats the `findViewById` lookups on the row, whether
     * it is new or recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.family_topic_list_item, null);
        }
        final FamilyTopic topic = listResult.getDataList().get(position);

        TextView topicView = (TextView) convertView.findViewById(R.id.family_topic);
        topicView.setText(topic.getTitle());

        // The user level comes from total coin spend through `LevelUtils.userLevelOf`, and is
        // narrowed to int for the 14dp level label.
        long value = topic.getFinance().getCoinSpendTotal();
        long level = LevelUtils.userLevelOf(value).getLevel();
        LevelSpanUtils.setLevelText(context, ((TextView) convertView.findViewById(R.id.user_level)), (int) level, DisplayUtils.dpToPx(14));

        TextView nickNameView = (TextView) convertView.findViewById(R.id.nickname);
        nickNameView.setText(topic.getNickName());

        TextView timeView = (TextView) convertView.findViewById(R.id.time);
        long time = topic.getReplyTime();
        // A new formatter is created on each bind. It shows month-day and 24-hour time in the
        // device's default time zone, so a reply time of 7 March 09:05 local reads "03-07 09:05",
        // with no year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(time);
        timeView.setText(format.format(date));

        TextView replyCountView = (TextView) convertView.findViewById(R.id.reply_count);
        // The reply count fills the `topic_reply` string resource's format argument.
        replyCountView.setText(context.getString(R.string.topic_reply, topic.getReplyCount()));

        // Rebound on every call, so a recycled row opens the topic it now shows, passing that
        // topic's id and title as extras.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyCommentsActivity.class);
                intent.putExtra("topic_id", topic.getId());
                intent.putExtra("topic_title", topic.getTitle());
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}
