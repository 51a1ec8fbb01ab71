/*
 * Room list with a filter bar for type, sort and city, loaded 30 rooms per page through ShowUtils
 * for the current RoomListType. onCreate reads that type from the arguments. Filter picks and
 * pull-down notifications go through onSelectChanged, which rewrites mType and its sub-types and
 * then restarts loading. Each successful page is merged into the adapter and cached in
 * RoomResultUtils with a timestamp. update and refreshDelayWithoutData reuse that cache while it
 * is younger than 300000 ms (five minutes).
 */
package com.welnotix.android.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.dropdown.ProvinceSelectActivity;
import com.welnotix.android.widget.dropdown.RoomListFilter;
import com.welnotix.android.widget.main.BannerView;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own filter, list and notification listener; filter callbacks and list callbacks all
 * write the same mType and adapter.
 */
@Deprecated
public class RoomListFragment extends BaseFragment
		implements
			View.OnClickListener,
			OnDataChangeObserver,
			OnSlidingUpListener,
			RefreshDelayWithoutData,
			Updatable,
			ZrcListView.LoadStateListener,
			ZrcListView.LoadMoreListener,
			ZrcListView.RefreshListener,
			RoomListFilter.OnSelectListener {

	/**
	 * Bundle key under which newInstance stores the RoomListType that onCreate reads back.
	 */
	private static final String ARG_ROOM_TYPE = "room_type";
	private ZrcListView mListView;
	/**
	 * Set by onCreate from the arguments, and replaced by onSelectChanged.
	 */
	public RoomListType mType;
	private RoomListAdapter mAdapter;

	private RoomListFilter mRoomListFilter;
	private String[] mTypeArray;
	private String[] mSortArray;
	/**
	 * Filter index of the city entry, which is the last entry of the type array; picking it opens
	 * the province screen instead of filtering.
	 */
	private int mSelectCity;

	private boolean mIsAllLoaded = false;
	/**
	 * Set after a successful load-more and cleared after a successful refresh; while true, update
	 * never auto-refreshes, so pages the user loaded are kept.
	 */
	private boolean mHasLoadMore = false;

	/**
	 * Answers ZrcListView.LoadStateListener with the flag from the latest successful response;
	 * onRefreshStart resets it to false.
	 */
	@Override
	public boolean isAllDataLoaded() {
		return mIsAllLoaded;
	}

	private void checkIfAllDataLoaded(final RoomListResult roomListResult) {
		mIsAllLoaded = roomListResult.isAllDataLoaded();
	}


	/**
	 * Taken from the inflater in onCreateView and used for the loading dialog and the province
	 * screen, so it is null before the view exists.
	 */
	private Context mContext;
	/**
	 * The type travels in the arguments Bundle; onCreate calls getArguments() without a null
	 * check, so instances built any other way fail there.
	 */
	public static RoomListFragment newInstance(RoomListType type) {
		RoomListFragment instance = new RoomListFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_ROOM_TYPE, type);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Reads the list type and registers for image and pull-down-panel notifications; the
	 * registrations are removed again in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = (RoomListType) this.getArguments().getSerializable(ARG_ROOM_TYPE);
		DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this,
				ObserverGroup.getDefaultGroup());
		DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this,
				ObserverGroup.getDefaultGroup());
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PULL_DOWN_PANEL_NOFTIY, this,
				ObserverGroup.getDefaultGroup());
	}

	/**
	 * Fills the filter bar from string-array resources before calling initView, then styles the
	 * list and attaches the adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = inflater.getContext();
		View v = inflater.inflate(R.layout.room_list_fragment, null);
		mListView = (ZrcListView) v.findViewById(R.id.id_refresh_load_list_view);
		mRoomListFilter = (RoomListFilter) v.findViewById(R.id.id_room_list_filter);
		mRoomListFilter.setOnSelectListener(this);

		mTypeArray = this.getResources().getStringArray(R.array.room_list_filter_type);
		mSortArray = this.getResources().getStringArray(
				R.array.room_list_filter_sort);
		mRoomListFilter.setTypeArray(mTypeArray);
		mRoomListFilter.setSortArray(mSortArray);

		// With five type entries, for example, the city entry gets index 4.
		mSelectCity = mTypeArray.length - 1;
		mRoomListFilter.setCityIndex(mSelectCity);
		mRoomListFilter.initView();

		mListView.setDividerSize(0);
		mListView.setDividerDrawable((Drawable) null);
		mListView.setCacheColor(0);
		mListView.setFadingEdgeLength(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnRefreshStartListener((ZrcListView.RefreshListener) this);
		mListView.setOnLoadMoreStartListener((ZrcListView.LoadMoreListener) this);
		mListView.setLoadStateListener((ZrcListView.LoadStateListener) this);
		mAdapter = new RoomListAdapter(this.getActivity());
		// init is called on the adapter before the category and hot-list flag are set and before
		// it is attached.
		mAdapter.init();
		mAdapter.setCategory("热门");
		mAdapter.setIsHotList(true);
		mListView.setListAdapter(mAdapter);
		return v;
	}

	/**
	 * Drops every registration made in onCreate so the notification center no longer calls this
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataChangeNotification.getInstance().removeObserver(this);
	}

	/**
	 * No view id is handled; every click falls through to the default branch.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

			default :
				break;
		}
	}

	/**
	 * Image keys redraw rows or drop held images; a pull-down-panel notice is treated as a filter
	 * pick.
	 */
	@Override
	public void onDataChanged(IssueKey action, Object obj) {
		if (IssueKey.LOAD_IMAGE.equals(action)) {
			mAdapter.notifyDataSetChanged();
		} else if (IssueKey.CLEAR_IMAGE.equals(action)) {
			ImageUtils.clearImages(mListView);
		} else if (IssueKey.ISSUE_PULL_DOWN_PANEL_NOFTIY.equals(action)) {
			// Passes selectType 4 and sort -1, so the value becomes a sub-type filter while mType
			// keeps its current sort.
			this.onSelectChanged(4, -1, String.valueOf(obj));
		}
	}

	/**
	 * Guarded because the list exists only after onCreateView; jumps to the first row and reloads.
	 */
	@Override
	public void slidingUp() {
		if (mListView != null) {
			mListView.scrollToPosition(0);
			mListView.refresh();
		}
	}

	/**
	 * Auto-refreshes only if nothing is cached for mType or the cache is older than 300000 ms. For
	 * example, a cache written 200000 ms ago suppresses the refresh, and one written 400000 ms ago
	 * triggers it.
	 */
	@Override
	public void update() {
		if (this.isVisible() && !mHasLoadMore && !mListView.isRefreshing() && mListView.isAtTop()) {
			RoomListResult result = RoomResultUtils.getCachedRoomList(mType);
			if (result == null || RoomResultUtils.getRoomListCacheTime(mType)
					+ 300000L < System.currentTimeMillis()) {
				mListView.autoRefresh();
			}
		}

	}

	/**
	 * For an empty list, a cache younger than 300000 ms is shown without a request; otherwise the
	 * list auto-refreshes. At exactly 300000 ms both checks are strict, so update skips while this
	 * method reloads.
	 */
	@Override
	public void refreshDelayWithoutData() {
		if (this.isVisible() && mAdapter.getCount() == 0 && !mListView.isRefreshing()) {
			if (RoomResultUtils.getCachedRoomList(mType) != null && RoomResultUtils.getRoomListCacheTime(mType)
					+ 300000L > System.currentTimeMillis()) {
				mAdapter.setResult(RoomResultUtils.getCachedRoomList(mType));
				mAdapter.notifyDataSetChanged();
			} else {
				// Reached when there is no cache or it has expired.
				mListView.autoRefresh();
			}
		}
	}

	@Override
	public void onLoadMoreStart() {
		requestRoomList(false);
	}

	/**
	 * Clears the all-loaded flag and re-attaches the load-more and load-state listeners before
	 * requesting the first page.
	 */
	@Override
	public void onRefreshStart() {
		mIsAllLoaded = false;
		mListView.setOnLoadMoreStartListener((ZrcListView.LoadMoreListener) this);
		mListView.setLoadStateListener((ZrcListView.LoadStateListener) this);
		requestRoomList(true);
	}

	/**
	 * On refresh null is passed, so the page does not depend on the loaded result; on load-more it
	 * follows from the accumulated result. The size 30 is used for both the request and the
	 * stamped result.
	 */
	private void requestRoomList(final boolean isRefresh) {
		final int page = ResultUtils.getNextPage(isRefresh ? null : (RoomListResult) mAdapter.getResult(),
				30);
        // Requests rooms for mType, whose sub-types may just have been rewritten by
        // onSelectChanged.
        ShowUtils.requestRoomList(mType, page, 30).execute(new RequestCallback() {

					// Dismisses the loading dialog from onSelectChanged, stamps page and size for
					// the next page computation, and merges this page with the old rooms, which
					// are discarded when the request was a refresh.
					@Override
					public void onRequestSuccess(BaseResult result) {
						final RoomListResult roomListResult = (RoomListResult) result;
						PromptUtils.dismissLoading();

						roomListResult.setPage(page);
						roomListResult.setSize(30);

						checkIfAllDataLoaded(roomListResult);

						RoomListResult abandonedRoomResultList = (RoomListResult) mAdapter.getResult();
						final RoomListResult newRoomResultList = (RoomListResult) ResultUtils.combineResult(isRefresh ? null:abandonedRoomResultList, roomListResult);

						// The cache holds the full merged list under mType, so update and
						// refreshDelayWithoutData can reuse every loaded page.
						RoomResultUtils.cacheRoomList(mType, newRoomResultList);
						mAdapter.setResult(newRoomResultList);
						mAdapter.notifyDataSetChanged();

						// Shared recently-viewed and followed-star live states are updated from
						// this page only.
						ShowUtils.updateRecentlyViewStatus(roomListResult);
						FollowedStarUtils.updateStarLiveStatus(roomListResult);

						if (isRefresh) {
							// A refresh success unlocks auto-refresh in update; a load-more
							// success locks it.
							mHasLoadMore = false;
							mListView.setRefreshSuccess();
							MobclickAgent.onEvent(getActivity(), "直播广场各页面加载",
									UmengConfig.LivePlazaPage.HOT_ROOM.getLabel());
						} else {
							mHasLoadMore = true;
							mListView.setLoadMoreSuccess();
							MobclickAgent.onEvent(getActivity(), "直播广场各页面加载",
									UmengConfig.LivePlazaPage.HOT_ROOM_MORE.getLabel());
						}

					}

					// Dismisses the dialog on failure too, ends the matching loading state, and
					// passes the code to handleResultCode only while visible.
					@Override
					public void onRequestFailure(BaseResult result) {
						final RoomListResult roomListResult = (RoomListResult) result;
						PromptUtils.dismissLoading();

						if (isRefresh) {
							mListView.setRefreshFail();
						} else {
							mListView.setLoadMoreFail();
						}
						if (RoomListFragment.this.isVisible()) AppUtils.handleResultCode(roomListResult.getCode());
					}
				});
	}

	/**
	 * Picking the city entry opens ProvinceSelectActivity with ext as the current province through
	 * startActivity, so no result returns to this fragment; any other position becomes a type
	 * filter.
	 */
	@Override
	public void onSelectCallBack(int position, String value, String ext) {
		if (position == mSelectCity) {
			Intent intent= new Intent(mContext,ProvinceSelectActivity.class);
			intent.putExtra("select_province", ext);
			mContext.startActivity(intent);
		} else {
			// Sort -1 keeps the current sort type.
			this.onSelectChanged(position, -1, value);
		}
	}

	/**
	 * Shows a loading dialog that the request callback dismisses. A negative selectType skips
	 * updating the filter label.
	 */
	@Override
	public void onSelectChanged(int selectType, int selectSort, String value) {
		PromptUtils.showLoading(mContext, "正在刷新");
		if (selectType >= 0) {
			mRoomListFilter.setSelectText(selectType, value);
		}
		// Four sub-type slots start as "0", "true", null, null. A non-empty value wins over
		// selectType, so (2, -1, "X") gives "0", "", null, "X", while (2, -1, null) gives "0",
		// "true", "1", null.
		String[] roomType = {"0","true",null,null,};
		if (!StringUtils.isEmpty(value)) {
			roomType[1] = "";
			roomType[3] = value;
		} else if (selectType == 1) {
			// selectType 1 writes "0" into slot 2, selectType 2 writes "1", and any other type
			// writes an empty string.
			roomType[2] = "0";
		} else if (selectType == 2) {
			roomType[2] = "1";
		} else {
			roomType[2] = "";
		}
		// Only sort values 0, 1 and 2 replace mType; -1 or any other value keeps the current type.
		if (selectSort == 0) {
			mType = RoomListType.INTER_SORT;
		} else if (selectSort == 1) {
			mType = RoomListType.FAST_FAV_STAR_SORT;
		} else if (selectSort == 2) {
			mType = RoomListType.LATEST_JOIN_SORT;
		}
		// Sub-types are written onto whichever type mType now holds, which is also the key for the
		// cache.
		mType.setSubTypes(roomType);

		// Called directly instead of through the list, so the flag reset and first-page request
		// start at once.
		onRefreshStart();

	}

	/**
	 * Removes the banner header only when the list has at least one header.
	 */
	public void onBannerClosed(BannerView bannerView) {
		if(mListView.getHeaderCount() > 0) {
			mListView.removeHeader(bannerView);
		}
	}
}
