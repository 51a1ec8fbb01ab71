/*
 * Adapter for a star or wealth ranking list that shows every rank from the fourth on, followed by
 * one footer row, with an optional header row owned by the base adapter. skipTopThree must run
 * first; it fills rankList, which getDataCount, getItemViewType and onBindViewHolder all read to
 * work out positions. Tapping a row builds a StarRoomInfo and opens that room. In the new room
 * style, tapping a live row also fills the static room list and index on MobileLiveActivity with
 * the live ranks, so the live screen can move between them.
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
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.data.StarRank;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 排行榜列表Adapter
 */
public class RankListAdapter extends BaseRecyclerViewAdapter {
    Context context;
    /**
     * View type ids that getItemViewType returns for rank rows and for the footer, and that
     * onCreateViewHolder matches to choose a layout.
     */
    private final int viewTypeItem = 6;
    private final int viewTypeFooter = 7;
    /**
     * Holds only the ranks after the top three; it stays null until skipTopThree gets a list of at
     * least three ranks.
     */
    StarRankListResult rankList;
    private Enums.StarRankType rankType;
    /**
     * Chooses the value formatRankValue reads, and must be non-null when that method runs because
     * it calls equals on it.
     */
    private String sortKey;

    public RankListAdapter(Context context, Enums.StarRankType rankType, String sortKey) {
        this.context = context;
        this.rankType = rankType;
        this.sortKey = sortKey;
    }

    /**
     * Copies every rank after the first three into a fresh result, so a list of 10 keeps ranks 4
     * to 10. A null list, or one with fewer than three ranks, returns early and leaves the earlier
     * rankList in place. Exactly three ranks gives an empty list, and the adapter then shows no
     * rows.
     */
    public final void skipTopThree(StarRankListResult rankList) {
        if (rankList == null || rankList.getDataList().size() < 3) {
            return;
        }
        this.rankList = new StarRankListResult();
        int i = 0;
        for (StarRank rank : rankList.getDataList()) {
            if (i >= 3) {
                this.rankList.getDataList().add(rank);
            }
            i++;
        }
    }

    /**
     * One extra slot is counted for the footer, so 7 kept ranks give 8. An empty or missing list
     * gives 0, which means no footer either.
     */
    @Override
    public final int getDataCount() {
        if (rankList == null || rankList.getDataList().size() <= 0) {
            return 0;
        }
        return rankList.getDataList().size() + 1;
    }

    /**
     * With a header, position 0 keeps the base type, positions 1 up to dataCount-1 are rank rows,
     * and position dataCount is the footer. Without a header everything shifts down by one. For
     * example, 5 ranks give dataCount 6: with a header, rows sit at 1 to 5 and the footer at 6;
     * without one, rows sit at 0 to 4 and the footer at 5.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        if (headerView != null) {
            if (rankList != null) {
                if (position > 0 && position < getDataCount()) {
                    itemViewType = viewTypeItem;
                } else if (position > 0 && position == getDataCount()) {
                    itemViewType = viewTypeFooter;
                }
            }
        } else {
            if (rankList != null) {
                if (position < getDataCount() - 1) {
                    itemViewType = viewTypeItem;
                } else if (position == getDataCount() - 1) {
                    itemViewType = viewTypeFooter;
                }
            }
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            return new RankViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.star_rank_list_item, parent, false));
        } else if (viewType == viewTypeFooter) {
            return new FooterHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.star_rank_list_footer, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The guard skips the header position and any position past the data. Footers pass the guard,
     * but only rank rows get bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(position < getItemCount() && (headerView != null ? position <= getDataCount() : position < getDataCount())
	     && (headerView == null || position > 0))) {
            return;
        }
        if (getItemViewType(position) == viewTypeItem) {
            // Subtracting one when a header is present turns the adapter position into an index in
            // rankList.
            final StarRank rank = rankList.getDataList().get(headerView != null ? position - 1 : position);
            final int index = headerView != null ? position - 1 : position;
            ((RankViewHolder) holder).orderText.setText(TypefaceUtils.getNumberText(index + 1 + 3));
            String.valueOf(index + 1).length();
            ((RankViewHolder) holder).orderText.setTextSize(12);
            ((RankViewHolder) holder).orderText.setTextColor(context.getResources().getColor(R.color.scroll_tab_title_normal));

            RankViewHolder rankHolder = (RankViewHolder) holder;
            ImageUtils.loadImage(rankHolder.headImage, rank.getPicUrl(),
                    DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                    R.drawable.default_user_bg);
            rankHolder.nameText.setText(rank.getNickName());
            // Wealth ranks show a user level worked out from total coins spent. Every other type
            // shows a bean level from the total bean count.
            if (rankType == Enums.StarRankType.RANK_WEALTH_TOP) {
                int coinCostCountLevel = (int) LevelUtils.userLevelOf(rank.getFinance().getCoinSpendTotal()).getLevel();
                LevelSpanUtils.setLevelText(context, rankHolder.levelText, coinCostCountLevel, DisplayUtils.dpToPx(14));
            } else {
                int beanCountLevel = (int) LevelUtils.beanLevelOf(rank.getFinance().getBeanCountTotal()).getLevel();
                LevelSpanUtils.setLevelTextDefault(context, rankHolder.levelText, beanCountLevel, DisplayUtils.dpToPx(14), 10);
            }

            // The live flag is set only for star and wealth rankings. A wealth row always hides
            // it.
            if (rankType == Enums.StarRankType.RANK_STAR_TOP) {

                if (rank.isLive()) {
                    rankHolder.liveFlag.setVisibility(View.VISIBLE);
                } else {
                    rankHolder.liveFlag.setVisibility(View.INVISIBLE);
                }
            } else if (rankType == Enums.StarRankType.RANK_WEALTH_TOP) {
                rankHolder.liveFlag.setVisibility(View.INVISIBLE);
            }

            rankHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The level passed to the room comes from the bean total whatever the ranking
                    // type.
                    StarRoomInfo roomInfo = new StarRoomInfo(rank.isLive(), rank.getStar().getRoomId(), rank.getId()
                            , rank.getPicUrl(), "", rank.getNickName(), 0, 0, "", 0, (int) LevelUtils.beanLevelOf(rank.getFinance().getBeanCountTotal()).getLevel(), 0, rank.getVtype(), rank.getLiveType(), rank.getFinance());
                    // Only the new room style with a live target builds the swipe list. It holds
                    // just the live ranks from rankList, in rank order, so non-live ranks are left
                    // out.
                    if(LiveCommonData.isNewRoomStyle() && rank.isLive()) {
                        ArrayList<RoomListResult.Data> starlist = new ArrayList<RoomListResult.Data>();
                        for (StarRank starRank : rankList.getDataList()) {
                            if (starRank.isLive()) {
                                RoomListResult.Data data = new RoomListResult.Data();
                                data.setIsLive(starRank.isLive());
                                data.setStarId(starRank.getId());
                                data.setRoomId(starRank.getStar().getRoomId());
                                data.setPicUrl(starRank.getPicUrl());
                                data.setNickName(starRank.getNickName());
                                data.setCoverUrl(starRank.getCoverUrl());
                                starlist.add(data);
                            }
                        }
                        MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                        MobileLiveActivity.sRoomList.addAll(starlist);
                        // Searches for the tapped rank's position in the new list by id. If
                        // nothing matches, sRoomIndex keeps whatever value it had before.
                        for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                            if(rank.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                MobileLiveActivity.sRoomIndex = i;
                                break;
                            }
                        }
                    }
                    ShowUtils.openRoom(context, roomInfo);
                }
            });

        }
    }

    /**
     * Turns a rank's value into display text. When sortKey is not "total", the value is getNum;
     * otherwise it is the bean total for star rankings or the coin spend for wealth rankings.
     * Values of 10000 or more are divided by 10000 and shown with one decimal, so 123456 becomes
     * "12.3" plus the unit, while 9999 is shown whole. In total mode, any other rank type gives an
     * empty string.
     */
    public final String formatRankValue(StarRank dayRank, String unit) {
        String formatValue = "";
        if (!sortKey.equals("total")) {
            long num = dayRank.getNum();
            if (num >= 10000) {
                formatValue = String.format(Locale.getDefault(), "%.01f%s", num / 10000f, unit);
            } else {
                formatValue = String.format(Locale.getDefault(), "%d%s", num, unit);
            }
        } else {
            if (rankType == Enums.StarRankType.RANK_STAR_TOP) {
                long beanNum = dayRank.getFinance().getBeanCountTotal();
                if (beanNum >= 10000) {
                    formatValue = String.format(Locale.getDefault(), "%.01f%s", beanNum / 10000f, unit);
                } else {
                    formatValue = String.format(Locale.getDefault(), "%d%s", beanNum, unit);
                }
            } else if (rankType == Enums.StarRankType.RANK_WEALTH_TOP) {
                long costRmb = dayRank.getFinance().getCoinSpendTotal();
                if (costRmb >= 10000) {
                    formatValue = String.format(Locale.getDefault(), "%.01f%s", costRmb / 10000f, unit);
                } else {
                    formatValue = String.format(Locale.getDefault(), "%d%s", costRmb, unit);
                }
            }
        }
        return formatValue;
    }

    private class RankViewHolder extends UltimateRecyclerviewViewHolder {
        private IFontTextView orderText;
        private ImageView headImage;
        private TextView levelText;
        private TextView nameText;
        private View liveFlag;

        public RankViewHolder(View item) {
            super(item);
            orderText = (IFontTextView) item.findViewById(R.id.order);
            liveFlag = item.findViewById(R.id.id_live_flag);
            headImage = (ImageView) item.findViewById(R.id.star_rank_head);
            levelText = (TextView) item.findViewById(R.id.star_rank_level);
            nameText = (TextView) item.findViewById(R.id.star_rank_name);
        }
    }

    private class FooterHolder extends UltimateRecyclerviewViewHolder {

        public FooterHolder(View item) {
            super(item);
        }
    }
}
