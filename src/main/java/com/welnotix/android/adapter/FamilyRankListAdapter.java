/*
 * Binds a ranked list of families to a RecyclerView, one card per family showing poster, name,
 * badge, leader, member count and star count. A card also shows a room icon when its family id
 * appears in a separate list of family rooms. setDataResult stores data without refreshing, while
 * setFamilyRooms refreshes at once. onBindViewHolder skips an optional header at position 0 and
 * maps later positions to data indexes, and tapping a card opens FamilyDetailsActivity with that
 * family's fields as extras.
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
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.Iterator;
import java.util.List;

public class FamilyRankListAdapter extends BaseRecyclerViewAdapter{
    Context context;
    private DataListResult familyRankResult;
    /**
     * Looks up the card's child views once when the holder is built, so binding does not search
     * the layout each time.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder{
        private ImageView posterView;
        private ImageView roomIconView;
        private TextView nameView;
        private TextView badgeView;
        private TextView managerView;
        private TextView memberCountView;
        private TextView starCountView;
        protected ViewHolder(View itemView) {
            super(itemView);
            posterView=(ImageView)itemView.findViewById(R.id.id_family_poster);
            nameView=(TextView)itemView.findViewById(R.id.id_family_name);
            badgeView=(TextView)itemView.findViewById(R.id.family_list_badge_text);
            managerView=(TextView)itemView.findViewById(R.id.id_family_manager_info);
            memberCountView=(TextView)itemView.findViewById(R.id.id_family_member_count);
            starCountView=(TextView)itemView.findViewById(R.id.id_family_star_count);
            roomIconView=(ImageView) itemView.findViewById(R.id.img_has_family_room);
        }
    }

    /**
     * Families that have a room. While this is null, every card hides the room icon.
     */
    private List<FamilyRoom> familyRooms;

    public FamilyRankListAdapter(Context context) {
        this.context = context;
    }

    public final void setFamilyRooms(List<FamilyRoom> familyRooms){
        this.familyRooms = familyRooms;
        notifyDataSetChanged();
    }

    @Override
    public final void setDataResult(DataListResult dataResult) {
        this.familyRankResult = dataResult;
    }

    @Override
    public final DataListResult getDataResult() {
        return this.familyRankResult;
    }

    @Override
    public final int getDataCount() {
        return familyRankResult == null ? 0 : familyRankResult.getDataList().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the data are ignored. With a header and 3 families, positions 1 to 3 are
        // bound and position 4 is skipped; without a header, positions 0 to 2 are bound.
        if (position >= getItemCount()
                || (headerView != null ? position > getDataCount() : position >= getDataCount())) {
            return;
        }

        // With a header, position 0 is the header itself and has no family to bind.
        if (headerView != null && position <= 0){
            return;
        }
        // a header view occupies the first position
        position = headerView != null ? position - 1 : position;

        ViewHolder viewHolder = (ViewHolder) holder;
        final FamilyData data = (FamilyData) familyRankResult.getDataList().get(position);
        ImageUtils.loadImage(viewHolder.posterView,data.getFamilyPic(),DisplayUtils.dpToPx(40),DisplayUtils.dpToPx(40),R.drawable.default_user_bg);
        long familyId = data.getId();
        boolean hasRoom = false;
        // Linear scan over the rooms that stops at the first room whose family id matches this
        // card's family.
        if (familyRooms != null) {
            Iterator<FamilyRoom> iterator = familyRooms.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getFamilyId() == familyId) {
                    hasRoom = true;
                    break;
                }
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space, so cards line up whether or not they
        // have a room.
        viewHolder.roomIconView.setVisibility(hasRoom ? View.VISIBLE : View.INVISIBLE);
        viewHolder.nameView.setText(data.getFamilyName());
        viewHolder.badgeView.setText(data.getBadgeName());
        // A weekSupport of 1 gives amber text and the week-support badge background. Any other
        // value gives gray text and the plain badge.
        viewHolder.badgeView.setTextColor(data.getWeekSupport() == 1 ? Color.parseColor("#FFC107") : Color.parseColor("#46505E"));
        viewHolder.badgeView.setBackgroundResource(data.getWeekSupport() == 1 ? R.drawable.family_week_support_badage_bg : R.drawable.family_badge_bg);
        viewHolder.managerView.setText(context.getString(R.string.family_manager_name,data.getLeaderName()));
        StringBuffer countBuffer=new StringBuffer();
        countBuffer.append(data.getMemberCount()).append("人");
        viewHolder.memberCountView.setText(countBuffer);
        // The buffer is cleared before reuse so that the star count is not appended after the
        // member count.
        countBuffer.setLength(0);
        viewHolder.starCountView.setText(countBuffer.append(data.getStarCount()).append("人"));

        // The listener captures this row's data, and each rebind replaces it, so a tap always
        // opens the family currently shown in the card.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
