/*
 * Shows help entries as a list of titles, one text row per entry. Rows are reused through a
 * ViewHolder stored as the view's tag, and setHelpList swaps the data and notifies the list to
 * redraw.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.HelpListResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpListAdapter extends BaseAdapter {

    private Context context;
    private List<HelpListResult.HelpBean> helpItems;

    public HelpListAdapter(Context context) {
        this.context = context;
        this.helpItems = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy, so clearing the current list first also
     * empties a list passed by an earlier call. A null argument just clears the current list,
     * leaving the count at zero.
     */
    public final void setHelpList(List<HelpListResult.HelpBean> helpList) {
        if (helpList != null) {
            this.helpItems.clear();
            this.helpItems = helpList;
        } else
            this.helpItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return helpItems.size();
    }

    @Override
    public Object getItem(int position) {
        return helpItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_help_list, null);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HelpListResult.HelpBean helpItem = helpItems.get(position);
        String title = helpItem.getTitle();
        // An empty or null title sets empty text so a recycled row does not keep the previous
        // entry's title.
        if (!StringUtils.isEmpty(title)) {
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        private TextView titleView;

        public final void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.textView_item_help_title);
        }

    }
}
