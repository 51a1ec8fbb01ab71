/*
 * Lists family stars from a `FamilyStarListResult`, one per row. Each row shows the star's
 * nickname, avatar and family badge, and tapping the row opens the star's room through
 * `ShowUtils.openFamilyStarRoom`.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;

public class FamilyStarListAdapter extends BaseListAdapter {
    private Context context;
    private FamilyStarListResult listResult;

    public FamilyStarListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void setListResult(DataListResult listResult) {
        // The cast means the result passed in must really be a `FamilyStarListResult`; any other
        // `DataListResult` throws `ClassCastException` here.
        this.listResult = (FamilyStarListResult) listResult;
    }

    @Override
    public final DataListResult getListResult() {
        return listResult;
    }

    public int getCount() {
        // Returns zero rows until a result is set, so `getView` never reads from a null result.
        return listResult != null ? listResult.getDataList().size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once at inflation and stored in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_family_star_list, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.coverView = (RoundImageView) convertView.findViewById(R.id.id_star_cover);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_star_name);
            viewHolder.badgeView = (TextView) convertView.findViewById(R.id.id_family_star_icon);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        final FamilyStar star = listResult.getDataList().get(position);
        holder.nameView.setText(star.getNickName());
        ImageUtils.loadImage(holder.coverView, star.getPicUrl(),
                R.drawable.default_user_bg);
        // `getFamily()` must be non-null for every star, because the badge text, color and
        // background all read from it.
        holder.badgeView.setText(star.getFamily().getBadgeName());
        // The color and background both depend on `getWeekSupport()` being exactly 1; any other
        // value, including 0, gets the second color and `family_badge_bg`.
        holder.badgeView.setTextColor(star.getFamily().getWeekSupport() == 1 ? Color.parseColor("#FFC107") : Color.parseColor("#46505E"));
        holder.badgeView.setBackgroundResource(star.getFamily().getWeekSupport() == 1 ? R.drawable.family_week_support_badage_bg : R.drawable.family_badge_bg);

        // The listener is replaced on every bind, so a recycled row opens the star it currently
        // shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowUtils.openFamilyStarRoom(context, star);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public RoundImageView coverView;
        public TextView nameView;
        public TextView badgeView;
    }

}
