/*
 * RecyclerView adapter for the family list. It holds the current families and binds each one to a
 * row with poster, name, badge, leader, member count and star count. Tapping a row opens that
 * family's detail screen. When the base adapter has a header view, positions are shifted by one so
 * that position 0 stays the header. Data rows are bound here, and then the base class's
 * onBindViewHolder is called for every position.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.data.FamilyData;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

/**
 * 家族列表Adapter
 */
public class FamilyListAdapter extends BaseRecyclerViewAdapter {

    Context context;
    /**当前界面已有的数据*/
    private DataListResult familyListResult;

    public FamilyListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void setDataResult(DataListResult result) {
        this.familyListResult = result;
    }

    @Override
    public final DataListResult getDataResult() {
        return this.familyListResult;
    }

    @Override
    public final int getDataCount() {
        return this.familyListResult == null ? 0 : this.familyListResult.getDataList().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.family_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are bound. With a header, positions 1 to the data count map to families;
        // without one, positions 0 to count-1 do. With a header and 3 families, position 0 is
        // skipped and position 3 is bound to family index 2.
        if((headerView != null)?(position < getItemCount() && position > 0 && position <= getDataCount()):(position < getItemCount() && position < getDataCount())) {
            int itemPosition = headerView != null ? position - 1 : position; // 去除顶部View占用的位置

            ViewHolder itemHolder = (ViewHolder) holder;
            int w = DisplayUtils.dpToPx(40);

            final FamilyData data = (FamilyData) familyListResult.getDataList().get(itemPosition);
            if (data != null) {
                ImageUtils.loadImage(itemHolder.posterView, data.getFamilyPic(), w, w, R.drawable.default_user_bg);
                // When the family room id is 0 or less, the room icon is made invisible rather
                // than gone, so it still takes its space in the row.
                itemHolder.hasRoomView.setVisibility(data.getFamilyRoom().getId() <= 0?View.INVISIBLE:View.VISIBLE);
                itemHolder.nameView.setText(data.getFamilyName());
                itemHolder.badgeView.setText(data.getBadgeName());
                // A week-support value of 1 gives the badge amber text and its own background; any
                // other value uses the plain grey look.
                itemHolder.badgeView.setTextColor(data.getWeekSupport() == 1?Color.parseColor("#FFC107"):Color.parseColor("#46505E"));
                itemHolder.badgeView.setBackgroundResource(data.getWeekSupport() == 1?R.drawable.family_week_support_badage_bg:R.drawable.family_badge_bg);
                itemHolder.managerView.setText(context.getString(R.string.family_manager_name, data.getLeaderName()));
                // One buffer builds both counts, each followed by the "人" suffix, and is emptied
                // in between.
                StringBuffer sb = new StringBuffer();
                sb.append(data.getMemberCount());
                sb.append("人");
                itemHolder.memberCountView.setText(sb);
                sb.setLength(0);
                sb.append(data.getStarCount()).append("人");
                itemHolder.starCountView.setText(sb);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All extras come from this row's data. It is held in a final local, so
                        // each row's listener keeps its own family.
                        Intent intent = new Intent(context, FamilyDetailsActivity.class);
                        intent.putExtra("family_id", data.getId());
                        intent.putExtra("family_name", data.getFamilyName());
                        intent.putExtra("family_leader_name", data.getLeaderName());
                        intent.putExtra("family_badge_name", data.getBadgeName());
                        intent.putExtra("family_badge_pic", data.getFamilyPic());
                        intent.putExtra("family_notice", data.getFamilyNotice());
                        intent.putExtra("family_create_time", data.getTimeStamp());
                        context.startActivity(intent);
                    }
                });
            }
        }
        // This runs for every position, including the header, after the data binding above.
        super.onBindViewHolder(holder,position);
    }

    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView posterView;
        private TextView nameView;
        private TextView managerView;
        private TextView badgeView;
        private TextView memberCountView;
        private TextView starCountView;
        private ImageView hasRoomView;

        /**
         * Views are looked up once per holder, so binding only has to set their values.
         */
        protected      ViewHolder(View rootView) {
            super(rootView);
            posterView = (ImageView) rootView.findViewById(R.id.id_family_poster);
            nameView = (TextView) rootView.findViewById(R.id.id_family_name);
            badgeView = (TextView) rootView.findViewById(R.id.family_list_badge_text);
            managerView = (TextView) rootView.findViewById(R.id.id_family_manager_info);
            memberCountView = (TextView) rootView.findViewById(R.id.id_family_member_count);
            starCountView = (TextView) rootView.findViewById(R.id.id_family_star_count);
            hasRoomView = (ImageView) rootView.findViewById(R.id.img_has_family_room);
        }
    }
}
