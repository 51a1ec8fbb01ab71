/*
 * Lists viewers ranked by a count field of a RankSpendResult. It reuses the fans ranking row
 * layout and its ordering and binding logic. A caller sets the data with setRankSpendResult and
 * sets a label with setContent. onBindViewHolder then writes that label before each row's
 * formatted count. Header handling, medals for the first three rows and the tap-to-open user panel
 * work the same way as in the fans rank adapter.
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

public class MobileLiveFreeGiftListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Null until setRankSpendResult is called, which makes getDataCount report no rows.
     */
    private RankSpendResult rankSpendResult;
    Context context;
    /**
     * This label is prefixed to every row's count, so it must be set before binding for rows to
     * show the intended text.
     */
    private String content = "";

    public MobileLiveFreeGiftListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The new label only appears on rows bound after this call, because nothing here triggers a
     * rebind.
     */
    public final void setContent(String content) {
        this.content = content;
    }

    public final void setRankSpendResult(RankSpendResult rankSpendResult) {
        this.rankSpendResult = rankSpendResult;
    }

    @Override
    public final int getDataCount() {
        // Returns 0 while no result is held, so an adapter without data shows at most its header.
        return rankSpendResult == null ? 0 : rankSpendResult.getDataList().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_live_fans_rank_list_item,
                parent, false));
        return holder;
    }

    /**
     * Positions outside the data rows, and position 0 when a header exists, return early. For
     * example, with a header and 3 entries only positions 1 to 3 are bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // only data rows are bound; the header slot (when present) is skipped
        if (position >= getItemCount()
                || (headerView != null ? position > getDataCount() : position >= getDataCount())
                || (headerView != null && position <= 0)) {
            return;
        }

        // Removes the header offset so the value can index the data list directly.
        position = (headerView != null) ? position - 1 : position;

        ViewHolder holder = (ViewHolder) viewHolder;
        // The top three indices get medal drawables and a 2dp avatar border. Every other index
        // shows its rank as text and has the border removed, so recycled holders never mix the two
        // looks.
        if (position < 3) {
            int rankIndexRes = R.drawable.rank_group1;
            // Applies to index 0 unless the switch below replaces it for index 1 or 2.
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
            // Index 5 shows "6", because the displayed rank is one-based.
            holder.orderText.setText(String.valueOf(position + 1));
            holder.orderText.setVisibility(View.VISIBLE);
            holder.orderImage.setVisibility(View.GONE);
            holder.headImage.setBorderWidth(0);
        }

        final RankSpendResult.Data data = (RankSpendResult.Data) rankSpendResult.getDataList().get(position);
        ImageUtils.loadImage(holder.headImage, data.getPicUrl(), R.drawable.default_user_bg);
        holder.nameText.setText(data.getNickName());
        // Uses getCont rather than the coin spend amount, joined to the label with a full-width
        // colon.
        holder.coinText.setText(content + "：" + StringUtils.formatNumber(data.getCont()));
        // The level badge still reflects the user's lifetime coin spend total, cast from long to
        // int for the span helper.
        long currentLevel = LevelUtils.userLevelOf(data.getFinance().getCoinSpendTotal()).getLevel();
        LevelSpanUtils.setLevelText(context, holder.levelText, (int) currentLevel, DisplayUtils.dpToPx(14));
        // Rebuilt on each bind so the click always refers to the row currently shown in this view.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only entries with a positive id open the panel, and it receives a new
                // Audience.User filled from this row.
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
     * Holds the views of the shared ranking row so bind does not search the hierarchy again.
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
