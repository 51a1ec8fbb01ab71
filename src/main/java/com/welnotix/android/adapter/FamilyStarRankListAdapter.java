/*
 * Shows a family star ranking from a `FamilyStarRankListResult`, one row per entry in list order.
 * Each row has an avatar, a nickname and the entry's `getFamilyVC()` amount. Rows have no click
 * handling.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.FamilyStarRank;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyStarRankListResult;
import com.welnotix.android.framework.utils.ImageUtils;

public class FamilyStarRankListAdapter extends BaseListAdapter {

    private Context context;
    private FamilyStarRankListResult listResult;

    public FamilyStarRankListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void setListResult(DataListResult listResult) {
        // Expects a `FamilyStarRankListResult`; any other `DataListResult` fails the cast.
        this.listResult = (FamilyStarRankListResult) listResult;
    }

    @Override
    public final DataListResult getListResult() {
        return listResult;
    }

    @Override
    public int getCount() {
        // A null result counts as an empty list, so `getView` is only called after a result is
        // set.
        return listResult == null ? 0 : listResult.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers cannot get a rank object back through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new view gets a fresh holder bound to its children; a recycled view reuses the holder
        // already in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_family_star_rank, null);
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FamilyStarRank rank = listResult.getDataList().get(position);
        ImageUtils.loadImage(viewHolder.coverView, rank.getPic(), R.drawable.default_user_bg);
        viewHolder.nameView.setText(rank.getNickName());
        // The amount is shown as the number followed by the unit suffix "维C".
        viewHolder.costView.setText(rank.getFamilyVC() + "维C");
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView costView;

        public final void bindViews(View convertView) {
            coverView = (ImageView) convertView.findViewById(R.id.star_cover);
            nameView = (TextView) convertView.findViewById(R.id.star_name);
            costView = (TextView) convertView.findViewById(R.id.txt_family_rank_cost);
        }
    }
}
