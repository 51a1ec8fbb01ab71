/*
 * Shows a ranked list of viewers by coin spend in a RecyclerView, one row per entry of a
 * RankSpendResult. The caller hands the result over through setRankSpendResult, and getDataCount
 * drives how many rows the base adapter reports. onBindViewHolder maps each adapter position back
 * to a list index, skipping a header row when headerView is set. The first three rows get a medal
 * image and a bordered avatar, later rows a numeric rank. Tapping a row with a positive id opens a
 * user panel built from that row's data.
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
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class MobileLiveFansRankListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Null until setRankSpendResult is called, and while null the list has no data rows.
     */
    private RankSpendResult rankSpendResult;
    Context context;

    public MobileLiveFansRankListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only and sends no change notification, so rows already on screen keep
     * their content until the adapter is refreshed.
     */
    public final void setRankSpendResult(RankSpendResult rankSpendResult) {
        this.rankSpendResult = rankSpendResult;
    }

    @Override
    public final int getDataCount() {
        // Returns 0 before any result is set; otherwise the number of ranked entries, which does
        // not include a header row.
        return rankSpendResult == null ? 0 : rankSpendResult.getDataList().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_live_fans_rank_list_item,
                parent, false));
        return holder;
    }

    /**
     * With a header and 5 entries, positions 1 to 5 are bound and position 0 is left untouched;
     * without a header, positions 0 to 4 are bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // only data rows are bound; the header slot (when present) is skipped
        if (position >= getItemCount()
                || (headerView != null ? position > getDataCount() : position >= getDataCount())
                || (headerView != null && position <= 0)) {
            return;
        }

        // Turns the adapter position into a zero-based list index, so with a header adapter
        // position 1 reads entry 0.
        position = (headerView != null) ? position - 1 : position;


        ViewHolder holder = (ViewHolder) viewHolder;
        // Indices 0, 1 and 2 are the top three. Each branch sets both views' visibility and the
        // border width because a recycled holder keeps whatever the previous row left on it.
        if (position < 3) {
            // These defaults cover index 0, and the switch overrides them for indices 1 and 2.
            int rankIndexRes = R.drawable.rank_group1;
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
            // Ranks are shown one-based, so index 3 displays "4".
            holder.orderText.setText(String.valueOf(position + 1));
            holder.orderText.setVisibility(View.VISIBLE);
            holder.orderImage.setVisibility(View.GONE);
            // Clears any border left on a holder that last showed a top-three row.
            holder.headImage.setBorderWidth(0);
        }

        final RankSpendResult.Data data = (RankSpendResult.Data) rankSpendResult.getDataList().get(position);
        ImageUtils.loadImage(holder.headImage, data.getPicUrl(), R.drawable.default_user_bg);
        holder.nameText.setText(data.getNickName());
        // The string resource is appended directly after the formatted spend amount.
        holder.coinText.setText(StringUtils.formatNumber(data.getCoinSpend()) + context.getString(R.string.star_money));
        // The level comes from the user's total coin spend, not from this ranking's amount. The
        // long level is narrowed to int for the span helper, which draws it at 14dp.
        long currentLevel = LevelUtils.userLevelOf(data.getFinance().getCoinSpendTotal()).getLevel();
        LevelSpanUtils.setLevelText(context, holder.levelText, (int) currentLevel, DisplayUtils.dpToPx(14));
        // A new listener is set on every bind and captures this row's data, so a recycled view
        // never opens the panel for an earlier entry.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a positive id do nothing when tapped. Otherwise the row's fields
                // are copied into an Audience.User, which is the type the popup menu takes.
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
     * Looks up the row's child views once per inflated layout, so binding only reads the cached
     * fields.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private View rootView;
        private IFontTextView orderText;
        private ImageView orderImage;
        private RoundImageView headImage;
        private TextView levelText, nameText, coinText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            orderText = (IFontTextView) itemView.findViewById(R.id.order);
            orderImage = (ImageView) itemView.findViewById(R.id.order_img);
            headImage = (RoundImageView) itemView.findViewById(R.id.star_rank_head);
            levelText = (TextView) itemView.findViewById(R.id.user_rank_level);
            nameText = (TextView) itemView.findViewById(R.id.star_rank_name);
            coinText = (TextView) itemView.findViewById(R.id.star_coin);
        }
    }

}
