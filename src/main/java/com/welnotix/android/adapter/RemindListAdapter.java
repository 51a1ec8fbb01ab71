/*
 * Fills a list view with reminder entries from the RemindListResult passed to setResult. Each row
 * shows an unread marker, a label chosen by topic type, the content with a fixed suffix, and the
 * time in MM-dd HH:mm form. Row views are inflated once and then reused through convertView.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.TopicType;
import com.welnotix.android.cloudapi.result.RemindListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindListAdapter extends BaseListAdapter {

    private RemindListResult result;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public RemindListAdapter(Context context){
        this.context = context;
    }

    public final void setResult(RemindListResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setResult is called, so getView is not asked for rows before
        // data exists.
        return result == null ? 0 : result.getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.remind_list_item, null);
        }

        RemindListResult.Data data = (RemindListResult.Data) result.getDataList().get(position);

        ImageView img_unread_remind_icon = ((ImageView) convertView.findViewById(R.id.img_unread_remind_icon));
        // INVISIBLE rather than GONE keeps the icon's space, so read and unread rows line up the
        // same way.
        img_unread_remind_icon.setVisibility(data.isAlreadyRead() ? View.INVISIBLE : View.VISIBLE);

        ((TextView) convertView.findViewById(R.id.txt_remind_title)).setText(data.getTopicType() == TopicType.OFFICIAL_TOPIC ? R.string.official_topic : R.string.family_topic);
        ((TextView) convertView.findViewById(R.id.txt_remind_content)).setText(data.getContent() + context.getString(R.string.has_comments));
        ((TextView) convertView.findViewById(R.id.txt_remind_time)).setText(dateFormat.format(new Date(data.getTimeStamp())));

        return convertView;
    }

}
