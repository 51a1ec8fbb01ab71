/*
 * Shows one ranking, chosen by a rank-type index and a period key, as a pull-to-refresh list whose
 * first three entries are drawn in a separate header. When the view is created it shows any cached
 * ranking and then starts a request. A successful request caches the result, fills the header from
 * the cache and refreshes the adapter. A failed request falls back to the cache while the fragment
 * is visible. Favourite add/delete commands redraw the header. update and refreshDelayWithoutData
 * start an auto-refresh when data is missing or the cache is older than ten minutes.
 */
package com.welnotix.android.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RankListAdapter;
import com.welnotix.android.cloudapi.data.StarRank;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.StarRankCategoryUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 冠军榜 - 列表fragment
 */
public class RankListFragment extends BaseFragment implements PullRefreshLayout.OnRefreshListener, OnSlidingUpListener, RefreshDelayWithoutData, Updatable {

	private static final String ARG_RANK_ID = "rankId";
	
	private static final String ARG_RANK_SORT = "rankSort";

	private UltimateRecyclerView mUltimateRecyclerView;

	private View mRootView;

	private Context mContext;

	private RankListAdapter mAdapter;
	
	/**
	 * The default "day" is replaced in onCreate by the argument, and getString returns null when
	 * the key is absent.
	 */
	private String mRankId = "day"; 

	private LayoutInflater mInflater;
	
	private int mRankSort;

	private View mHeaderView;

	private StarRankListResult mResult;

	private Enums.StarRankType mRankType;

	/**
	 * One row per podium position (first, second, third). The columns, in order, are image,
	 * nickname, level, amount, live flag and clickable layout, and initHeadView reads them by
	 * column index 0–5.
	 */
	private int[][] mHeadItem = { { R.id.star_img_first, R.id.nickname_first, R.id.star_level_icon_first, R.id.coin_first, R.id.live_flag_first_layout, R.id.id_star_first_layout }, { R.id.star_img_second, R.id.nickname_second, R.id.star_level_icon_second, R.id.coin_second, R.id.live_flag_second_layout, R.id.id_star_second_layout }, { R.id.star_img_third, R.id.nickname_third, R.id.star_level_icon_third, R.id.coin_third, R.id.live_flag_third_layout, R.id.id_star_third_layout } };

	public static RankListFragment newInstance(int rankSort, String rankId) {
		RankListFragment fragment = new RankListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_RANK_SORT, rankSort);
		args.putString(ARG_RANK_ID, rankId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRankId = getArguments().getString(ARG_RANK_ID);
		mRankSort = getArguments().getInt(ARG_RANK_SORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);

		mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);

		mUltimateRecyclerView.setHasFixedSize(false);
		mUltimateRecyclerView.mRecyclerView.setBackgroundColor(Color.parseColor("#f1f1f1"));

		// The sort number is used as an ordinal into StarRankType, so a value outside the enum's
		// range throws ArrayIndexOutOfBoundsException.
		mRankType = Enums.StarRankType.values()[mRankSort];
		mAdapter = new RankListAdapter(getMyActivity(), mRankType, mRankId);

		// The cached ranking, if any, is shown right away while the network request started below
		// is still running.
		mResult = StarRankCategoryUtils.getCachedRank(mRankType, mRankId);
		mAdapter.skipTopThree(mResult);

		// Sort 0 uses the star header layout, and every other sort uses the rich-user layout.
		if (mRankSort == 0) {
			mHeaderView = mInflater.inflate(R.layout.star_rank_list_header, null);
		} else {
			mHeaderView = mInflater.inflate(R.layout.rich_user_rank_list_header, null);
		}

		mUltimateRecyclerView.setHeaderView(mHeaderView);

		mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
		mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
		mUltimateRecyclerView.setLoadMoreView(mInflater.inflate(R.layout.layout_refresh_footer, null));
		mUltimateRecyclerView.setAdapter(mAdapter);
		mUltimateRecyclerView.setOnRefreshListener(this);
		mUltimateRecyclerView.showNoMore();

		// A fresh request is sent each time the view is created, whether or not a cache exists.
		requestStarRankList();
		return mRootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Once detached, getMyActivity returns null, and the null checks in the callbacks and
		// click handlers rely on this.
		mContext = null;
	}

	public Context getMyActivity() {
		return mContext;
	}

	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
		// The handlers are found by method name through reflection, so renaming
		// onAddFavStarSuccess or onDelFavStarSuccess makes registration throw
		// NoSuchMethodException.
		CommandMapBuilder.of(this, map)
				.register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
				.register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
	}

	/**
	 * Redraws the header after a favourite is removed; the room id is not consulted.
	 */
	public void onDelFavStarSuccess(Long roomId) {
		if (getMyActivity() != null) {
			addHeadView();
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onAddFavStarSuccess(Long roomId) {
		if (getMyActivity() != null) {
			addHeadView();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void addHeadView() {
		initHeadView(mHeaderView);
	}

	private void initHeadView(View headView) {
		// The header is filled from the cache, not from mResult, so a cache write must come first.
		// With fewer than three entries the header is left untouched.
		StarRankListResult result = StarRankCategoryUtils.getCachedRank(Enums.StarRankType.values()[mRankSort], mRankId);
		if (result == null || result.getDataList().size() < 3 || headView == null) {
			return;
		}

		for (int i = 0; i < 3; i++) {
			final StarRank star = result.getDataList().get(i);
			RoundImageView img = (RoundImageView) headView.findViewById(mHeadItem[i][0]);
			ImageUtils.loadImage(img, star.getPicUrl(), DisplayUtils.dpToPx(64), DisplayUtils.dpToPx(64), R.drawable.default_user_bg);

			TextView nickName = (TextView) headView.findViewById(mHeadItem[i][1]);
			nickName.setText(star.getNickName());

			TextView level = (TextView) headView.findViewById(mHeadItem[i][2]);
			
			View liveFlag = headView.findViewById(mHeadItem[i][4]);
			
			RelativeLayout starLayout = (RelativeLayout) headView.findViewById(mHeadItem[i][5]);
			starLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getMyActivity() != null) {
						// The room's level comes from the star's total bean count, the same level
						// shown in the header for sort 0.
						StarRoomInfo starRoomInfo = new StarRoomInfo(star.isLive(), star.getStar().getRoomId(), star.getId(), star.getPicUrl(), "", star.getNickName(), 0, 0, "", 0, (int) LevelUtils.beanLevelOf(star.getFinance().getBeanCountTotal()).getLevel(),0, star.getVtype(),star.getLiveType(),star.getFinance());
						ShowUtils.openRoom(getActivity(),starRoomInfo);
					}
				}
			});

			// Unit suffix passed to formatRankValue; sort 1 replaces it, and any other sort keeps
			// this value.
			String amount = "万维C";

			if (mRankSort == 0) {
				if (getMyActivity() != null) {
					int rank = (int) LevelUtils.beanLevelOf(star.getFinance().getBeanCountTotal()).getLevel();
					LevelSpanUtils.setLevelTextDefault(getActivity(), level, rank, DisplayUtils.dpToPx(14), 10);
				}
			} else if (mRankSort == 1){
				amount = "万柠檬";
				if (getMyActivity() != null) {
					int rank = (int) LevelUtils.userLevelOf(star.getFinance().getCoinSpendTotal()).getLevel();
					LevelSpanUtils.setLevelText(getActivity(), level, rank, DisplayUtils.dpToPx(14));
				}
			}

			TextView coin = (TextView) headView.findViewById(mHeadItem[i][3]);
			coin.setText(mAdapter.formatRankValue(star, amount));

			// INVISIBLE keeps the flag's space in the layout, so the header does not shift when
			// live status changes.
			if (star.isLive()) {
				liveFlag.setVisibility(View.VISIBLE);
			} else {
				liveFlag.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void update() {
		// Because && binds tighter than ||, a cache older than 600000 ms (10 min) triggers
		// autoRefresh by itself, even when the fragment is hidden or loading more. Example: a
		// cache 11 minutes old gives 660000 > 600000.
		if (isVisible() && !mUltimateRecyclerView.isLoadingMore() && mAdapter.getDataCount() == 0 && mResult == null
				|| System.currentTimeMillis() - StarRankCategoryUtils.getCachedRankTime(mRankType, mRankId) > (10 * 60 * 1000)) {
			mUltimateRecyclerView.autoRefresh();
		}
	}

	@Override
	public void refreshDelayWithoutData() {
		// Unlike update, visibility and the loading-more check apply to every case, including an
		// empty or stale result.
		if (isVisible() && (mResult == null || mResult.getDataList().size() == 0 || System.currentTimeMillis() - StarRankCategoryUtils.getCachedRankTime(mRankType, mRankId) > (10 * 60 * 1000))) {
			if (!mUltimateRecyclerView.isLoadingMore()) {
				mUltimateRecyclerView.autoRefresh();
			}
		}
	}

	private void requestStarRankList() {
		StarRankCategoryUtils.getRankRequest(mRankType, mRankId).enqueue(new RequestCallback() {

			@Override
			public void onRequestSuccess(BaseResult data) {
				StarRankListResult result = (StarRankListResult) data;
				mResult = result;
				// The result is cached before addHeadView, because initHeadView reads the header
				// data back from the cache.
				StarRankCategoryUtils.cacheRank(mRankType, mRankId, result);
				addHeadView();
				mAdapter.skipTopThree(result);
				mAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh indicator started by onRefresh or autoRefresh.
				mUltimateRecyclerView.stopLoading();
			}

			@Override
			public void onRequestFailure(BaseResult data) {
				// The result code is handled and the refresh ended even when the fragment is
				// hidden. The cached ranking is used as a fallback only while visible.
				AppUtils.handleResultCode(((StarRankListResult) data).getCode());
				mUltimateRecyclerView.stopLoading();
				if (!isVisible())return;
				mResult = StarRankCategoryUtils.getCachedRank(mRankType, mRankId);
				if (mResult != null) {
					mAdapter.skipTopThree(mResult);
					mAdapter.notifyDataSetChanged();
				}
			}

		});
	}
	
	/**
	 * The age check and the cache read use RANK_STAR_TOP whatever mRankType is, while
	 * requestStarRankList uses mRankType. A cache older than ten minutes leads to a request;
	 * otherwise the cached list is shown.
	 */
	public void updateArticleView(String rankId) {
		mRankId = rankId;
		if (System.currentTimeMillis() - StarRankCategoryUtils.getCachedRankTime(Enums.StarRankType.RANK_STAR_TOP, mRankId) >
				(10 * 60 * 1000)) {

			requestStarRankList();
		} else {
			mResult = StarRankCategoryUtils.getCachedRank(Enums.StarRankType.RANK_STAR_TOP, mRankId);
			mAdapter.skipTopThree(mResult);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void slidingUp() {
		if (mUltimateRecyclerView != null) {
			// Sliding up runs the same path as a pull refresh once the view exists.
			onRefresh();
		}
	}

	@Override
    public void onRefresh() {
        // A load already in progress makes the refresh a no-op, so two requests never overlap from
        // here.
        if(mUltimateRecyclerView.isLoading() || mUltimateRecyclerView.isLoadingMore()) {
            return;
        }
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setLoadMoreEnabled(true);

        requestStarRankList();
    }
}
