/*
 * Backs a ListView of countries and their phone prefix codes. Each item is a map whose "country"
 * and "prefixcode" values are shown as text. setItems replaces the whole list and asks the list to
 * redraw. getView inflates a row only when no recycled view is given, and stores its ViewHolder in
 * the view's tag for later reuse.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 电话前缀列表适配器
 */
public class TelephonePrefixCodeListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, so getCount and getView work before setItems is ever called.
     */
    ArrayList<Map<String, Object>> items;

    public TelephonePrefixCodeListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * 设置电话前缀Items
     *
     * @param items
     */
    public final void setItems(final ArrayList<Map<String, Object>> items) {
        // A non-null list is taken by reference, not copied, after the previous list is emptied. A
        // caller still holding the earlier list therefore sees it cleared. A null argument just
        // empties the current list.
        if (items != null) {
            this.items.clear();
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View contentView,
                        final ViewGroup parent) {

        ViewHolder viewHolder;
        View view = contentView;
        // A new row is inflated and its holder is stored as the tag; a recycled row gets its
        // holder back from the tag instead of calling findViewById again.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.list_item_prefix_code, null);
            viewHolder.bindViews(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both keys must map to non-null values, or toString throws.
        String country = items.get(position).get("country").toString();
        String prefixCode = items.get(position).get("prefixcode").toString();
        // An empty value skips setText, so a recycled row keeps whatever text it showed before.
        if (!StringUtils.isEmpty(country)) {
            viewHolder.countryText.setText(country);
        }

        if (!StringUtils.isEmpty(prefixCode)) {
            viewHolder.prefixCodeText.setText(prefixCode);
        }
        return view;
    }

    class ViewHolder {
        private TextView countryText;//国家名字
        private TextView prefixCodeText;//国家所对应的手机号码前缀

        public final void bindViews(final View v) {
            countryText = (TextView) v.findViewById(R.id.textView_item_country);
            prefixCodeText = (TextView) v
                    .findViewById(R.id.textView_item_prefix_code);
        }
    }

}
