/*
 * Lists song requests in a ListView, one row per entry of the stored result, showing song name,
 * requester nickname, request date and time, and a status label with an icon. setResult only
 * stores the result, and getCount returns 0 until one is set.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.OrderedSongsResult;

public class OrderedSongListAdapter extends BaseListAdapter {

    private OrderedSongsResult result;
    private Context context;

    public OrderedSongListAdapter(Context context) {
        this.context = context;
    }

    public final void setResult(OrderedSongsResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        return result != null ? result.getDataList().size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A recycled row is reused as is; every field below is overwritten, so nothing from
            // its previous entry stays visible.
            convertView = View.inflate(context, R.layout.layout_user_query_song_list_item, null);
        }

        OrderedSongsResult.Data queryData = result.getDataList().get(position);
        ((TextView) convertView.findViewById(R.id.id_song_name)).setText(queryData.getSongName());
        String userName = queryData.getNickName();
        ((TextView) convertView.findViewById(R.id.user_name)).setText(userName);

        // Date and time come from the same millisecond timestamp, formatted separately with the
        // device's locale settings into two text views.
        String date = DateUtils.formatDateTime(context,
                queryData.getTimeStamp(),
                DateUtils.FORMAT_SHOW_DATE);
        String time = DateUtils.formatDateTime(context,
                queryData.getTimeStamp(),
                DateUtils.FORMAT_SHOW_TIME);
        ((TextView) convertView.findViewById(R.id.query_date)).setText(date);
        ((TextView) convertView.findViewById(R.id.query_time)).setText(time);


        TextView statusText = (TextView) convertView.findViewById(R.id.id_query_song_status);
        // Status 1 shows the agree text and icon, 2 the refusal ones, and any other value,
        // including unknown codes, the waiting ones.
        switch (queryData.getStatus()) {
            case 1://同意
                statusText.setText(R.string.agree_to_query_song);
                // The icon sits left of the text; the zeros leave top, right and bottom without a
                // drawable, clearing any set by an earlier bind.
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_agree,
                        0,
                        0,
                        0);
                break;
            case 2://拒绝
                statusText.setText(R.string.refusal_to_query_song);
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_refusal,
                        0,
                        0,
                        0);
                break;
            default://等待处理
                statusText.setText(R.string.wait_to_query_song);
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_wait,
                        0,
                        0,
                        0);
                break;

        }

        return convertView;
    }
}
