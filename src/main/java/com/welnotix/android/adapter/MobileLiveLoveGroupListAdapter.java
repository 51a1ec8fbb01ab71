/*
 * Shows a love-group ranking, with a medal or numeric rank, avatar, name, intimacy value and group
 * level badge in each row. The data comes from a RankGroupResult set through setRankGroupResult.
 * The group key, fixed at construction, is passed to the level badge helper. Binding skips a
 * header slot, highlights the first three rows and, for rows with a positive id, opens the user
 * popup menu on tap.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.result.RankGroupResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class MobileLiveLoveGroupListAdapter extends BaseRecyclerViewAdapter {
    Context context;
    /**
     * Until this is set, getDataCount returns 0 and no data row is bound.
     */
    private RankGroupResult rankGroupResult;
    /**
     * Passed unchanged to the level badge helper for every row.
     */
    private String groupKey = "";

    public MobileLiveLoveGroupListAdapter(Context context, String groupKey) {
        this.context = context;
        this.groupKey = groupKey;
    }

    /**
     * Keeps only the reference; the rows change after the adapter is next notified.
     */
    public final void setRankGroupResult(RankGroupResult rankGroupResult) {
        this.rankGroupResult = rankGroupResult;
    }

    @Override
    public final int getDataCount() {
        // Counts data entries only, so a header row is handled separately by the bounds check in
        // onBindViewHolder.
        return rankGroupResult == null ? 0 : rankGroupResult.getDataList().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_live_fans_rank_list_item,
                parent, false));
        return holder;
    }

    /**
     * Returns early for the header position and for any position beyond the data. With a header
     * and 2 entries, only positions 1 and 2 are bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // only data rows are bound; the header slot (when present) is skipped
        if (position >= getItemCount()
                || (headerView != null ? position > getDataCount() : position >= getDataCount())
                || (headerView != null && position <= 0)) {
            return;
        }

        // Subtracts the header so adapter position 1 reads data index 0.
        position = (headerView != null) ? position - 1 : position;


        ViewHolder holder = (ViewHolder) viewHolder;
        // Indices 0 to 2 show medal images and a 2dp colored avatar border, and every later index
        // shows its one-based rank as text.
        if (position < 3) {
            int rankIndexRes = R.drawable.rank_group1;
            // Default border color for index 0, replaced by the switch for indices 1 and 2.
            int colorRes = 0xffffe128;
            switch (position) {
                case 1:
                    rankIndexRes = R.drawable.rank_group2;
                    colorRes = 0xff2e63c5;
                    break;
                case 2:
                    rankIndexRes = R.drawable.rank_group3;
                    colorRes = 0xff93c244;
                    break;
            }

            holder.orderImage.setImageResource(rankIndexRes);
            holder.orderImage.setVisibility(View.VISIBLE);
            holder.orderText.setVisibility(View.GONE);
            holder.headImage.setBorderWidth(DisplayUtils.dpToPx(2));
            holder.headImage.setBorderColor(ColorStateList.valueOf(colorRes));
        } else {
            // Index 4 displays "5".
            holder.orderText.setText(String.valueOf(position + 1));
            holder.orderText.setVisibility(View.VISIBLE);
            holder.orderImage.setVisibility(View.GONE);
            // Removes a border that a recycled top-three holder may still carry.
            holder.headImage.setBorderWidth(0);
        }

        final RankGroupResult.Data data = (RankGroupResult.Data) rankGroupResult.getDataList().get(position);
        ImageUtils.loadImage(holder.headImage, data.getPicUrl(), R.drawable.default_user_bg);
        holder.nameText.setText(data.getNickName());
        // The intimacy number comes first, followed by a fixed suffix, and it is written into the
        // view that the other ranking adapters use for coins.
        holder.intimateText.setText(data.getLoveGroupIntimate() + "亲密值");
        // The badge uses the love-group level and group key rather than a level derived from coin
        // spend.
        LevelSpanUtils.setLevelTextWithName(context, holder.levelText, data.getLoveGrouplevel(), DisplayUtils.dpToPx(14), groupKey);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-positive ids skip the panel; otherwise this row's fields fill a new
                // Audience.User for the popup.
                if (data.getId() > 0) {
                    Audience.User user = new Audience.User();
                    user.setId(data.getId());
                    user.setNickName(data.getNickName());
                    user.setVip(data.getVip());
                    user.setType(data.getType());
                    user.setFinance(data.getFinance());
                    user.setPicUrl(data.getPicUrl());
                    new MobileChatUserPopMenu(context).showOperatePanel(user);
                }
            }
        });
    }


    /**
     * Binds the shared ranking row layout, with the coin view repurposed as intimateText.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private View rootView;
        private IFontTextView orderText;
        private ImageView orderImage;
        private RoundImageView headImage;
        private TextView levelText, nameText, intimateText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            orderText = (IFontTextView) itemView.findViewById(R.id.order);
            orderImage = (ImageView) itemView.findViewById(R.id.order_img);
            headImage = (RoundImageView) itemView.findViewById(R.id.star_rank_head);
            levelText = (TextView) itemView.findViewById(R.id.user_rank_level);
            nameText = (TextView) itemView.findViewById(R.id.star_rank_name);
            intimateText = (TextView) itemView.findViewById(R.id.star_coin);

        }
    }

}
