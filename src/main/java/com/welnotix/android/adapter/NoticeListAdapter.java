/*
 * Shows notices in a ListView: setResult stores the result, getCount reads its size, and getView
 * fills a new or recycled row with an unread marker, title, content and time.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.NoticeListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeListAdapter extends BaseListAdapter {

    /**
     * Month-day hour:minute in the default locale and time zone; one instance serves every row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    private NoticeListResult result;
    private Context context;

    public NoticeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference; it does not refresh the list by itself.
     */
    public final void setResult(NoticeListResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        // No rows until a result has been set.
        return result == null ? 0 : result.getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.notice_list_item, null);
        }

        NoticeListResult.Data data = result.getDataList().get(position);

        ImageView imgUnreadIcon = (ImageView) convertView.findViewById(R.id.img_unread_icon);
        // INVISIBLE keeps the icon's space so read and unread rows stay aligned. The timestamp
        // below is taken as milliseconds since the epoch, as Date expects.
        imgUnreadIcon.setVisibility(data.isAlreadyRead() ? View.INVISIBLE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.txt_notice_title)).setText(data.getTitle());
        ((TextView) convertView.findViewById(R.id.txt_notice_content)).setText(data.getContent());
        ((TextView) convertView.findViewById(R.id.txt_notice_time)).setText(sdf.format(
                new Date(data.getTimeStamp())));
        return convertView;
    }

    @Override
    public final DataListResult getResult() {
        return result;
    }
}
