/*
 * Shows one row per signed broadcaster from the BrokerStarsListResult held in the base adapter's
 * dataResult, with avatar, name, level, id, contract time and live totals. Rows come from the
 * one-argument onCreateViewHolder and are filled by onBindViewHolder, which moves the adapter
 * position back by one when a header view is present before reading the list. Data must be set
 * with setDataResult before rows bind, because each bind casts dataResult to
 * BrokerStarsListResult.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.my.AgentManageActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.BrokerStarsListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class AgentManageAdapter extends BaseRecyclerViewAdapter {
    /**
     * Avatar edge in pixels, 48dp converted once when the class loads and passed as both width and
     * height of the image request.
     */
    private static final int itemSize = DisplayUtils.dpToPx(48);
    private Context context;

    public AgentManageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_agent_manage_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isHeader = (headerView != null && position == 0);

        // Only data rows are bound. With a header, positions 1 to getDataCount() are data; without
        // one, positions 0 to getDataCount() - 1 are. Any other position is left untouched.
        if (!isHeader && position < getItemCount() && (headerView != null ? position <= getDataCount()
                : position < getDataCount())) {
            // Maps the adapter position to a list index; with a header and 3 entries, position 3
            // reads index 2.
            position = headerView != null ? position - 1 : position;
            ImageUtils.loadImage(((ViewHolder) holder).avatarView, ((BrokerStarsListResult) dataResult).getDataList().get(position).getPic(), itemSize,
                    itemSize,
                    R.drawable.default_user_bg);
            // The grey-list flag drives both the name suffix and the grey mark view. Each branch
            // sets a value, so a recycled row never keeps the previous entry's state.
            boolean greyMark = ((BrokerStarsListResult) dataResult).getDataList().get(position).getGreyMark();

            if (greyMark) {
                ((ViewHolder) holder).nameText.setText(
                    ((BrokerStarsListResult) this.dataResult).getDataList().get(position).getNickName()
                    + "(灰名单)");
            } else {
                ((ViewHolder) holder).nameText.setText(
                        ((BrokerStarsListResult) this.dataResult).getDataList().get(position).getNickName());
            }

            if (greyMark) {
                ((ViewHolder) holder).greyMarkView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).greyMarkView.setVisibility(View.GONE);
            }

            Finance finance = ((BrokerStarsListResult) dataResult).getDataList().get(position).getFinance();
            // The level text is written from finance data when present, and cleared otherwise.
            if (finance != null) {
                // Level is derived from the total bean count, then drawn as styled text 14dp high
                // through LevelSpanUtils.
                LevelUtils.LevelInfo levelInfo = LevelUtils.beanLevelOf(finance.getBeanCountTotal());
                int level = (int) levelInfo.getLevel();
                LevelSpanUtils.setLevelTextDefault(context, ((ViewHolder) holder).levelText, level, DisplayUtils.dpToPx(14), 10);
            } else {
                ((ViewHolder) holder).levelText.setText("");
            }

            ((ViewHolder) holder).idText.setText("ID : " + ((BrokerStarsListResult) this.dataResult).getDataList().get(position).getId());
            BrokerStarsListResult.Star star = ((BrokerStarsListResult) this.dataResult).getDataList().get(position).getStar();
            // The contract time is written from star data when present, and cleared otherwise.
            if (star != null) {
                // The star timestamp is formatted by DateUtils.formatMillis with a dot separator
                // and placed after a fixed label.
                String newStarTime = DateUtils.formatMillis(star.getTimestamp(), 7, ".");
                ((ViewHolder) holder).contractText.setText("签约时间 : " + newStarTime);
            } else {
                ((ViewHolder) holder).contractText.setText("");
            }
            ((ViewHolder) holder).liveDaysText
                    .setText(AgentManageActivity.formatNumber(((BrokerStarsListResult) this.dataResult).getDataList().get(position).getDayTotal()));
            double liveTime = ((BrokerStarsListResult) this.dataResult).getDataList().get(position).getSecondTotal();
            // Converts total live seconds to hours in floating point, so 5400 seconds becomes 1.5
            // before formatNumber.
            liveTime = liveTime / 3600;
            ((ViewHolder) holder).liveTimeText.setText(AgentManageActivity.formatNumber(liveTime));
            ((ViewHolder) holder).liveCoinsText.setText(AgentManageActivity.formatNumber(((BrokerStarsListResult) this.dataResult).getDataList().get(position).getBeanTotal()));
        }
    }

    /**
     * Looks up each view of layout_agent_manage_list_item once at creation, so binding only sets
     * values.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView avatarView;
        private TextView nameText;
        private TextView levelText;
        private TextView idText;
        private TextView contractText;
        private TextView liveDaysText;
        private TextView liveTimeText;
        private TextView liveCoinsText;
        private View greyMarkView;
        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_star_img);
            nameText = (TextView) itemView.findViewById(R.id.id_star_name);
            levelText = (TextView) itemView.findViewById(R.id.id_star_level);
            idText = (TextView) itemView.findViewById(R.id.id_star_id);
            contractText = (TextView) itemView.findViewById(R.id.id_star_contract);
            liveDaysText = (TextView) itemView.findViewById(R.id.id_live_days);
            liveTimeText = (TextView) itemView.findViewById(R.id.id_live_time);
            liveCoinsText = (TextView) itemView.findViewById(R.id.id_live_coins);
            greyMarkView = itemView.findViewById(R.id.id_grey_mark);
        }
    }
}
