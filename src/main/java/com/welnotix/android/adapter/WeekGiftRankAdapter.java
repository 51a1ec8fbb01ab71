/*
 * Fills a RecyclerView with a weekly gift ranking, one gift per row, optionally after a header row
 * at position 0. Each row shows the gift, its rank label, the star who received it with level and
 * received count, and the top giving user with level and coins spent. setRankData only stores the
 * result, so rows change after the caller triggers a refresh. Tapping the star section builds a
 * StarRoomInfo from the row's data and opens that star's room.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.WeekGiftRankResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class WeekGiftRankAdapter extends BaseRecyclerViewAdapter {
    Context context;
    private WeekGiftRankResult rankResult;
    private String rankType = "week";
    /**
     * Labels for the first six rows, indexed directly by position.
     */
    private String[] rankLabels = new String[]{"1st", "2nd", "3rd", "4th", "5th", "6th"};
    public WeekGiftRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * No change notification is sent here, so the caller must refresh the list after setting new
     * data.
     */
    public final void setRankData(WeekGiftRankResult result, String rankType) {
        this.rankResult = result;
        this.rankType = rankType;
    }

    /**
     * Rows are inflated with the parent for layout parameters but not attached, because
     * RecyclerView attaches them itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_star_rank, parent,
                false));

    }

    @Override
    public final int getDataCount() {
        // A null result counts as zero rows; once a result is set, its gift list must be non-null.
        return rankResult == null ? 0 : rankResult.getGiftWeekList().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position >= getItemCount()) {
            return;
        }
        int dataSize = getDataCount();

        // The same bounds as other header-aware adapters: with a header, valid data positions are
        // 1..dataSize; without one, 0..dataSize-1.
        if(headerView != null && position > dataSize || headerView == null && position >= dataSize) {
            return;
        }

        if(headerView == null || position > 0) {
            final WeekGiftRankResult.WeekGift starInfo = rankResult.getGiftWeekList().get(position);
            RankItemHolder holder = (RankItemHolder) viewHolder;
            holder.giftNameText.setText(starInfo.getGiftName());
            ImageUtils.loadImage(holder.giftImage, starInfo.getGiftPicUrl(), DisplayUtils.dpToPx(64), DisplayUtils.dpToPx(64), R.drawable.default_user_bg);
            // Positions 0 to 5 map to "1st" through "6th"; later rows show their rank number.
            holder.orderText.setText(position<=5 ? rankLabels[position] : String.valueOf(position + 1));
            ImageUtils.loadImage(holder.starHeadImage, starInfo.getmStarPic(), DisplayUtils.dpToPx(64), DisplayUtils.dpToPx(64), R.drawable.default_user_bg);
            holder.starNameText.setText(starInfo.getNickName());
            // The star's level comes from its finance data through beanLevelOf, while the giving
            // user's level below uses userLevelOf.
            LevelSpanUtils.setLevelTextDefault(context, holder.starLevelText, (int) LevelUtils.beanLevelOf(starInfo.getmFinance()).getLevel(), DisplayUtils.dpToPx(14), 10);

            // The count is turned into a string by appending it to "" before it is passed to the
            // format string.
            holder.starCoinText.setText(context.getString(R.string.gift_week_star_recv, starInfo.getCount()+""));

            // getmMostUser must return non-null for every row, or binding throws here.
            ImageUtils.loadImage(holder.userHeadImage, starInfo.getmMostUser().getPic(), DisplayUtils.dpToPx(64), DisplayUtils.dpToPx(64), R.drawable.default_user_bg);
            holder.userNameText.setText(starInfo.getmMostUser().getmNickName());
            LevelSpanUtils.setLevelText(context, holder.userLevelText, (int) LevelUtils.userLevelOf(starInfo.getmMostUser().getmFinance()).getLevel(), DisplayUtils.dpToPx(14) );
            // Coins shown are the top user's gift count times the gift's coin price; for example,
            // 12 gifts at 50 coins gives 600, which is then passed through formatNumber.
            holder.userCoinText.setText(context.getString(R.string.gift_week_user_offer_coin, StringUtils.formatNumber(starInfo.getmMostUserCount()*starInfo.getCoinPrice())));


            holder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The star id fills both id arguments, and a missing finance record yields a
                    // bean total of 0 instead of a null dereference when working out the level.
                    StarRoomInfo starRoomInfo = new StarRoomInfo(false, starInfo.getId(), starInfo.getId(), starInfo.getmStarPic(), "", starInfo.getNickName(), 0, 0, "", 0, (int)LevelUtils.beanLevelOf(starInfo.getmFinance() != null ? starInfo.getmFinance().getBeanCountTotal() : 0L).getLevel(),0,0,0,starInfo.getmFinance());
                    ShowUtils.openRoom(context, starRoomInfo); }
            });
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
    /**
     * Holds the views of one gift_star_rank row, looked up once at creation so binding reuses
     * them. The star and user sections are grouped in starLayout and userLayout, which take the
     * row's click listeners.
     */
    private final class RankItemHolder extends UltimateRecyclerviewViewHolder {
        public View itemView;

        public TextView orderText;

        public ImageView giftImage;
        public TextView giftNameText;

        public RoundImageView starHeadImage;
        public TextView starNameText;
        public TextView starLevelText;
        public TextView starCoinText;


        public RoundImageView userHeadImage;
        public TextView userNameText;
        public TextView userLevelText;
        public TextView userCoinText;

        public RelativeLayout starLayout;
        public RelativeLayout userLayout;

        private RankItemHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderText = (TextView) itemView.findViewById(R.id.week_order);
            giftImage = (ImageView) itemView.findViewById(R.id.img_week_gift);
            giftNameText = (TextView) itemView.findViewById(R.id.week_gift_name);

            starHeadImage = (RoundImageView) itemView.findViewById(R.id.star_head_icon);
            starNameText = (TextView) itemView.findViewById(R.id.star_nickname);
            starLevelText = (TextView) itemView.findViewById(R.id.star_level_icon);
            starCoinText = (TextView) itemView.findViewById(R.id.star_coin);

            userHeadImage = (RoundImageView) itemView.findViewById(R.id.user_head_icon);
            userNameText = (TextView) itemView.findViewById(R.id.user_nickname);
            userLevelText = (TextView) itemView.findViewById(R.id.user_level_icon);
            userCoinText = (TextView) itemView.findViewById(R.id.user_coin);

            starLayout = (RelativeLayout) itemView.findViewById(R.id.id_star_layout);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.id_user_layout);

        }
    }

}
