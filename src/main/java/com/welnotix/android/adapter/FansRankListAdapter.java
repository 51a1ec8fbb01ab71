/*
 * Feeds a RecyclerView with a fans spend ranking held in one RankSpendResult, optionally preceded
 * by a header row from the base adapter. setRankResult swaps the data and getDataCount reports the
 * list size. onBindViewHolder maps each adapter position to a list entry and adds a section title
 * wherever the expense type changes. It then shows a medal or a number for the rank and fills the
 * avatar, level, name and spend. Tapping a row opens a user popup built from the same entry.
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
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.ChatUserPopMenu;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class FansRankListAdapter extends BaseRecyclerViewAdapter {

	/**
	 * Sole data source; it is null until setRankResult is called, and null reads as an empty list.
	 */
	private RankSpendResult rankResult;
	Context context;

	public FansRankListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only replaces the reference and notifies nothing here, so the caller has to refresh the list
	 * for rows to change.
	 */
	public final void setRankResult(RankSpendResult rankResult) {
		this.rankResult = rankResult;
	}

	@Override
	public final int getDataCount() {
		// A null result gives 0 rows; the data list itself is read without a null check.
		return this.rankResult == null ? 0 : this.rankResult.getDataList().size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_rank_list_item, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// With a header, valid positions run from 0 to getDataCount(), with the header at 0;
		// without one, they run from 0 to getDataCount() - 1.
		if (position >= getItemCount()) {
			return;
		}
		if( headerView != null ) {
			if( position > getDataCount() ) return;
		} else {
			if( position >= getDataCount() ) return;
		}

		// Shifts past the header: with a header, adapter position 3 binds list entry 2.
		if( headerView != null ) {
			if( position <= 0 ) return;
			else position--;
		}

		ViewHolder viewHolder = (ViewHolder) holder;
		int prePosition = position - 1;
		final RankSpendResult.Data data = this.rankResult.getDataList().get(position);
		// A title is shown on the first entry and wherever the expense type's rank value differs
		// from the previous entry's, so entries of one type must be adjacent to share one title.
		if (position == 0) {
			viewHolder.titleText.setVisibility(View.VISIBLE);
			showExpenseTitle(viewHolder.titleText, data.getExpenseType());
		} else {
			ExpenseType preExpenseType = this.rankResult.getDataList().get(prePosition).getExpenseType();
			if (data.getExpenseType().getRankValue() != preExpenseType.getRankValue()) {
				showExpenseTitle(viewHolder.titleText, data.getExpenseType());
			} else {
				viewHolder.titleText.setVisibility(View.GONE);
			}
		}
		// Ranks are zero-based: 0 to 2 get medal icons, and any other rank shows rank + 1 as text,
		// e.g. rank 5 shows "6". Each branch sets the visibility of both views because holders are
		// recycled.
		int rank = data.getSpendRank();
		if (rank == 0) {
			viewHolder.firstIcon.setVisibility(View.VISIBLE);
			viewHolder.firstIcon.setImageResource(R.drawable.icon_first);
			viewHolder.orderText.setVisibility(View.INVISIBLE);
		} else if (rank == 1) {
			viewHolder.firstIcon.setVisibility(View.VISIBLE);
			viewHolder.firstIcon.setImageResource(R.drawable.icon_second);
			viewHolder.orderText.setVisibility(View.INVISIBLE);
		} else if (rank == 2) {
			viewHolder.firstIcon.setVisibility(View.VISIBLE);
			viewHolder.firstIcon.setImageResource(R.drawable.icon_third);
			viewHolder.orderText.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.firstIcon.setImageDrawable(null);
			viewHolder.firstIcon.setVisibility(View.INVISIBLE);
			viewHolder.orderText.setVisibility(View.VISIBLE);
			viewHolder.orderText.setText("" + (rank + 1));
		}
		ImageUtils.loadImage(viewHolder.userIcon, data.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
        R.drawable.default_user_bg);
		// Missing finance counts as zero coins spent for the level lookup; the click path below
		// repeats the same rule.
		long level = LevelUtils.userLevelOf(data.getFinance() == null ? 0 : data.getFinance().getCoinSpendTotal()).getLevel();
		LevelSpanUtils.setLevelText(context,viewHolder.levelView, (int)level,DisplayUtils.dpToPx(14));
		viewHolder.nameText.setText(data.getNickName());
		viewHolder.countText.setText(StringUtils.formatNumber(data.getCoinSpend()) + context.getString(R.string.star_money));
		// A new listener is set on every bind so that it captures this row's entry rather than one
		// from a recycled binding.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUserPopMenu menu = new ChatUserPopMenu(context);
				ChatUserInfo chatInfo = new ChatUserInfo();
				chatInfo.setId(data.getId());
				chatInfo.setName(data.getNickName());
				chatInfo.setVipType(data.getVipType());
				chatInfo.setType(data.getType());
				chatInfo.setLevel(LevelUtils.userLevelOf(data.getFinance() == null ? 0 : data.getFinance().getCoinSpendTotal()).getLevel());
				chatInfo.setUserPic(data.getPicUrl());
				menu.showUser(chatInfo);
			}
		});
	}

	/**
	 * Always makes the title visible, then picks one of three fixed texts: one for LIVE, one for
	 * MONTH, and one for any other type.
	 */
	private static void showExpenseTitle(TextView titleText, ExpenseType expenseType) {
		titleText.setVisibility(View.VISIBLE);
		switch (expenseType) {
		case LIVE:
			titleText.setText("本场粉丝榜");
			break;
		case MONTH:
			titleText.setText("月粉丝榜");
			break;
		default:
			titleText.setText("总粉丝榜");
			break;
		}
	}


	/**
	 * Looks up the row's views once per inflated item so that binding does not repeat
	 * findViewById.
	 */
	private class ViewHolder extends UltimateRecyclerviewViewHolder {

		private ImageView firstIcon;
		private TextView orderText;
		private TextView titleText;
		private ImageView userIcon;
		private TextView levelView;
		private TextView nameText;
		private TextView countText;

		public ViewHolder(View itemView) {
			super(itemView);
			firstIcon = (ImageView) itemView.findViewById(R.id.first);
			orderText = (TextView) itemView.findViewById(R.id.order);
			titleText = (TextView) itemView.findViewById(R.id.rank_spend_item_title);
			userIcon = (ImageView) itemView.findViewById(R.id.id_gift_rank_user_icon);
			levelView = (TextView) itemView.findViewById(R.id.id_gift_rank_user_level);
			nameText = (TextView) itemView.findViewById(R.id.id_gift_rank_user_name);
			countText = (TextView) itemView.findViewById(R.id.id_gift_rank_count);
		}
	}
}
