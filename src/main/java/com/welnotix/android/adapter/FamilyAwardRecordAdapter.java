/*
 * List adapter for family award records. Each row shows when the award happened, the receiver's
 * id, and the count written as "x" followed by the number, all read from the result passed to
 * setRecordResult. The count is 0 until a result is set. After setting a new one the caller has to
 * refresh the list, because the setter does not.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.FamilyAwardRecord;
import com.welnotix.android.cloudapi.result.FamilyAwardRecordResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 家族奖励记录Adapter
 */
public class FamilyAwardRecordAdapter extends BaseAdapter {

    private Context context;
    private FamilyAwardRecordResult recordResult;

    public FamilyAwardRecordAdapter(Context context) {
        this.context = context;
    }

    public final void setRecordResult(FamilyAwardRecordResult result) {
        this.recordResult = result;
    }

    @Override
    public int getCount() {
        return recordResult == null ? 0 : recordResult.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view passed in by the list is reused, so every field below is overwritten on each
        // call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.family_award_list_item, null);
        }

        FamilyAwardRecord data = recordResult.getDataList().get(position);
        TextView timeView = (TextView) convertView.findViewById(R.id.txt_award_item_time);
        long timestamp = data.getTime();
        Date date = new Date(timestamp);
        // The timestamp is in milliseconds and is formatted in the device's default time zone as
        // year.month.day followed by 24-hour hours and minutes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        timeView.setText(dateFormat.format(date));

        TextView itemUserIdView = (TextView) convertView.findViewById(R.id.txt_award_item_user_id);
        TextView itemCountView = (TextView) convertView.findViewById(R.id.txt_award_item_count);

        itemUserIdView.setText("" + data.getReceiverId());
        itemCountView.setText("x" + data.getCount());

        return convertView;
    }
}
