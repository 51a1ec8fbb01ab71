/*
 * Shows a gift ranking for one rank id, "week" or "last_week", in a pull-to-refresh list.
 * onRefresh starts the spinner, and requestGiftRankList sends the matching RankAPI call. On
 * success the result is kept in mResult, cached under RANK_GIFT_KEY_PREFIX plus the rank id for
 * 86400000 ms, and handed to the adapter. update, refreshDelayWithoutData and updateArticleView
 * compare the current time with the value Cache.getExpiry returns for that key to choose between a
 * new request and the cached copy. Image-load notices redraw the list.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.WeekGiftRankAdapter;
import com.welnotix.android.cloudapi.RankAPI;
import com.welnotix.android.cloudapi.result.WeekGiftRankResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

public class GiftRankListFragment extends BaseFragment implements OnDataChangeObserver, PullRefreshLayout.OnRefreshListener,
        OnSlidingUpListener, RefreshDelayWithoutData, Updatable {
    private static final String ARG_RANK_ID = "rankId";

    private View mRootView;
    /**
     * Starts as "week"; onCreate replaces it with the argument from newInstance, and
     * updateArticleView can switch it later.
     */
    private String mRankId = "week";
    /**
     * Last successful response, null until a request succeeds. Several methods read null as "no
     * data yet".
     */
    private WeekGiftRankResult mResult;
    private WeekGiftRankAdapter mAdapter;
    private UltimateRecyclerView mUltimateRecyclerView;

    public static GiftRankListFragment newInstance(String rankId) {
        GiftRankListFragment fragment = new GiftRankListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RANK_ID, rankId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects creation through newInstance, which supplies the arguments bundle holding the
        // rank id.
        mRankId = getArguments().getString(ARG_RANK_ID);
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getImageGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getImageGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
        mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setLoadMoreEnabled(false);

        mAdapter = new WeekGiftRankAdapter(getActivity());
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));

        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);

        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setRefreshEnabled(true);
        // Only the weekly list starts loading as soon as its view is created, and only when no
        // result is held yet.
        if ("week".equals(mRankId)) {
            if (mResult == null && !mUltimateRecyclerView.isLoadingMore()) {
                mUltimateRecyclerView.autoRefresh();
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume calls onRefresh, whose guard skips the call while a refresh or load-more is
        // already running.
        onRefresh();
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.LOAD_IMAGE.equals(key)) {
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(key)) {

        }
    }

    @Override
    public void update() {
        // Because && binds tighter than ||, this refreshes in two cases. The first is a visible,
        // idle list showing its empty view with no result. The second is any time the gap from
        // Cache.getExpiry for this rank exceeds 600000 ms (10 minutes), even when the fragment is
        // hidden.
        if (isVisible() && !mUltimateRecyclerView.isLoadingMore() && mUltimateRecyclerView.isEmptyViewShown() && mResult == null
                || System.currentTimeMillis() - Cache.getExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId) > 10 * 60 * 1000l) {
            mUltimateRecyclerView.autoRefresh();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (isVisible() && !mUltimateRecyclerView.isLoadingMore()) {
            // Applies only while visible and not loading more. It then refreshes when no result is
            // held or when the Cache.getExpiry gap exceeds 43200000 ms (12 hours).
            if (mResult == null || System.currentTimeMillis() - Cache.getExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId) > 12 * 60 * 60 * 1000L) {
                mUltimateRecyclerView.autoRefresh();
            }
        }
    }

    private void requestGiftRankList() {
        // Rank ids other than "week" and "last_week" send no request. Failures stop the loading
        // state and keep whatever result is already shown.
        if (mRankId.equals("week")) {
            RankAPI.getWeekGiftRank().enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    mUltimateRecyclerView.stopLoading();
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    WeekGiftRankResult weekGiftRankResult = (WeekGiftRankResult) baseResult;
                    GiftRankListFragment.this.mResult = weekGiftRankResult;
                    // Cached for 86400000 ms (24 hours), keyed by the prefix name plus the rank id
                    // so the week and last-week results stay separate.
                    Cache.putWithExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId, weekGiftRankResult, 86400000l);
                    mAdapter.setRankData(mResult, mRankId);
                    mAdapter.notifyDataSetChanged();
                    mUltimateRecyclerView.stopLoading();
                }
            });
        } else if (mRankId.equals("last_week")) {
            RankAPI.getLastWeekGiftRank().enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    mUltimateRecyclerView.stopLoading();
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    WeekGiftRankResult weekGiftRankResult = (WeekGiftRankResult) baseResult;
                    GiftRankListFragment.this.mResult = weekGiftRankResult;
                    Cache.putWithExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId, weekGiftRankResult, 86400000l);
                    mAdapter.setRankData(mResult, mRankId);
                    mAdapter.notifyDataSetChanged();
                    mUltimateRecyclerView.stopLoading();
                }
            });
        }
    }

    /**
     * Switches to another rank id. If the Cache.getExpiry gap for its key exceeds 10 minutes, a
     * new request is sent; otherwise the cached result is cast and shown without a request. Unlike
     * onRefresh, this path neither starts the spinner nor checks for a running load.
     */
    public void updateArticleView(String rankId) {
        mRankId = rankId;
        if ((System.currentTimeMillis() - Cache.getExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId)) > 10 * 60 * 1000l) {
            requestGiftRankList();
        } else {
            mResult = (WeekGiftRankResult) Cache.get(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId);
            mAdapter.setRankData(mResult, mRankId);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void slidingUp() {
        // The list exists only after onCreateView, so a slide-up before that is ignored.
        if (mUltimateRecyclerView != null) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Ignores the call while refreshing or loading more. Otherwise it scrolls to the top and
        // shows the spinner, which the request callbacks clear through stopLoading.
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) {
            return;
        }
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setRefreshing(true);
        requestGiftRankList();
    }
}
