/*
 * Adapter for the ranking overview page, which shows five fixed sections in rows below a header.
 * Sections 0 to 2 are star, user and feather day rankings, each showing up to three avatars.
 * Section 3 is a share row made of a gap with its rank row hidden, and section 4 is a week star
 * entry. Tapping a section opens RankMainActivity with the section number, or WeekGiftRankActivity
 * for section 4.
 */
package com.welnotix.android.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.rank.RankMainActivity;
import com.welnotix.android.activity.rank.WeekGiftRankActivity;
import com.welnotix.android.cloudapi.data.StarRank;
import com.welnotix.android.cloudapi.result.RankPageResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.ItemGapView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版排行榜Adapter ViewHolder
 */
public class RankPageNewAdapter extends BaseRecyclerViewAdapter {

    /**
     * Overrides the base adapter's one-argument factory, so every data row uses the same
     * rank_list_item_view layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rank_list_item_view, viewGroup, false));
    }

    @Override
    public final int getDataCount() {
        // Reports five sections whenever the result has data, whatever the lengths of the lists
        // inside it. Otherwise it reports none.
        return result == null ? 0 : ((RankPageResult)result).getData() == null ? 0 : 5;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!(position < getItemCount() && (headerView != null ? position <= getDataCount() : position < getDataCount())
                && (headerView == null || position > 0))) {
            return;
        }
        RankPageResult.Data mData = ((RankPageResult)result).getData();
        List<StarRank> mDataList = null;
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Holders are recycled and section 3 hides the rank row and shows the gap, so each bind
        // first resets both views.
        viewHolder.spaceGap.setVisibility(View.GONE);
        viewHolder.rankItemView.setVisibility(View.VISIBLE);
        // Position 0 is the header, so positions 1 to 5 become sections 0 to 4.
        final int section = position - 1;
        if(section == 0) {
            viewHolder.headGroup.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(viewHolder.getContext().getString(R.string.rank_title_at_star));
            mDataList = mData.getStarDayList();
        } else if(section == 1) {
            viewHolder.headGroup.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(viewHolder.getContext().getString(R.string.rank_title_at_user));
            mDataList = mData.getUserDayList();
        } else if(section == 2) {
            viewHolder.headGroup.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(viewHolder.getContext().getString(R.string.rank_title_at_feather));
            mDataList = mData.getFeatherDayList();
        } else if(section == 3) {
            viewHolder.headGroup.setVisibility(View.GONE);
            viewHolder.spaceGap.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(viewHolder.getContext().getString(R.string.rank_title_at_share));
            viewHolder.rankItemView.setVisibility(View.GONE);
        } else if(section == 4) {
            viewHolder.headGroup.setVisibility(View.GONE);
            viewHolder.titleText.setText(viewHolder.getContext().getString(R.string.rank_title_at_week_star));
        }

        // Face
        if(mDataList != null && section < 3) {
            for (int index = 0; index < viewHolder.headImages.size(); index++) {
                StarRank starRank = index < mDataList.size() ? mDataList.get(index) : null;
                if (starRank != null) {
                    ImageUtils.loadImage(viewHolder.headImages.get(index), starRank.getPicUrl(),
                            DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                            R.drawable.default_user_bg);
                } else {
                    viewHolder.headImages.get(index).setImageResource(R.drawable.default_user_bg);
                }
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sections 0 to 2 pass their own number to RankMainActivity as "public_param_key".
                // Section 3 does nothing when tapped.
                if(section < 3) {
                    Intent intent = new Intent(viewHolder.getContext(), RankMainActivity.class);
                    intent.putExtra("public_param_key", section);
                    viewHolder.getContext().startActivity(intent);
                } else if(section != 3) {
                    if(section == 4) {
                        Intent intent = new Intent(viewHolder.getContext(), WeekGiftRankActivity.class);
                        viewHolder.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private TextView titleText;
        private RelativeLayout headGroup;
        private List<RoundImageView> headImages;
        private View rankItemView;
        private ItemGapView spaceGap;

        public ViewHolder(View item) {
            super(item);
            rankItemView = item.findViewById(R.id.rank_item_view);
            titleText = (TextView) item.findViewById(R.id.item_line_title);
            headGroup = (RelativeLayout) item.findViewById(R.id.head_img_group);
            // The three avatar views are kept in display order, so the index into this list
            // matches the index into a day list.
            headImages = new ArrayList<>(3);
            headImages.add((RoundImageView)item.findViewById(R.id.star_head_img_1));
            headImages.add((RoundImageView)item.findViewById(R.id.star_head_img_2));
            headImages.add((RoundImageView)item.findViewById(R.id.star_head_img_3));
            spaceGap = (ItemGapView) item.findViewById(R.id.view_space_gap);
            spaceGap.hideUpBorder();
        }
    }
}
