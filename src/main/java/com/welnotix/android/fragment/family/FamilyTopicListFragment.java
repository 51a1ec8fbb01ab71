/*
 * Shows a family's topics in a pull-to-refresh list that loads 20 items per page from FamilyAPI.
 * Refresh and load-more gestures call back into onRefreshStart or onLoadMoreStart, and both run
 * requestTopicList. On success, requestTopicList merges the page into mTopicListResult, hands it
 * to the adapter and tells the list which operation finished. mAllDataLoaded is set from each
 * response and is what the list reads to decide whether more pages exist. A refresh also starts
 * after the activity is created and on each new comment-reply notification, and scroll events are
 * forwarded to the host with this tab's page index.
 */
package com.welnotix.android.fragment.family;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.FamilyTopicListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;

public class FamilyTopicListFragment extends ScrollTabHolderFragment implements OnDataChangeObserver, RefreshDelayWithoutData, Updatable, ZrcListView.OnAllDataLoadedProvider,
        ZrcListView.OnLoadMoreStartListener,ZrcListView.OnRefreshStartListener, ZrcListView.OnScrollListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two must use the same
     * constants.
     */
    private static final String ARG_FAMILY_ID = "family_id";

    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";

    private static final String ARG_PAGE = "rotate_page";

    private long mFamilyId;

    private boolean mIsFamilyMember;

    /**
     * Index of this tab in the host pager, sent with every forwarded scroll event.
     */
    private int mPage;

    private ZrcListView mListView;

    private FamilyTopicListAdapter mTopicListAdapter;

    /**
     * Pages merged since the last refresh. It is null until the first successful response, and
     * refreshDelayWithoutData treats null the same as an empty list.
     */
    private FamilyTopicListResult mTopicListResult;

    /**
     * Value the list gets from isAllDataLoaded. It is overwritten by every successful response.
     */
    private boolean mAllDataLoaded = false;

    /**
     * Keeps the arguments in a Bundle so they survive fragment recreation. onCreate reads them, so
     * a fragment built without this factory would have null arguments there.
     */
    public static Fragment newInstance(long familyId, boolean isFamilyMember, int page) {
        FamilyTopicListFragment fragment = new FamilyTopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_FAMILY_ID, familyId);
        bundle.putBoolean(ARG_IS_FAMILY_MEMBER, isFamilyMember);
        bundle.putInt(ARG_PAGE, page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        // Registers for detail-type changes and new comment replies in the family observer group,
        // but onDataChanged reacts only to the reply key.
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY,this,ObserverGroup.getFamilyGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the list itself is returned as the fragment's root
        // view.
        mListView = (ZrcListView) inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setCacheColorHint(0);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setLoadMoreEnabled(true);
        mListView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mListView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mListView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mListView.getEmptyView().setEmptyHint(R.string.family_topic_list_empty_hint);
        mTopicListAdapter = new FamilyTopicListAdapter(getActivity());

        // Adds a blank header as tall as the family header placeholder, plus the cost tab height
        // when the viewer is a member, which pushes the first topic down by that amount.
        View holder = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        int placeHolder = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        placeHolder += mIsFamilyMember ? getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0;
        holder.setLayoutParams(new ZrcAbsListView.LayoutParams(placeHolder));
        mListView.addHeaderView(holder);
        // Scroll events go to onScroll, which passes them on to the header pager.
        mListView.setOnScrollListener((ZrcListView.OnScrollListener) FamilyTopicListFragment.this);
        mListView.setAdapter(mTopicListAdapter);
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load once views exist. It does nothing unless the fragment is visible
        // and no topics are loaded yet.
        refreshDelayWithoutData();
    }

    /**
     * Fetches one page of 20 topics. A refresh passes null to getNextPage and combineResult, so
     * paging restarts and earlier pages are dropped. A load-more continues from mTopicListResult.
     * isRefresh also picks which list completion method runs.
     */
    private void requestTopicList(final boolean isRefresh) {

        final int nextPage = ResultUtils.getNextPage(isRefresh ? null : mTopicListResult, 20);

        FamilyAPI.getTopicList(mFamilyId, nextPage,
                20).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {

                FamilyTopicListResult topicListResult = (FamilyTopicListResult) baseResult;

                // Stamps the response with the page and size it was requested with, so the merged
                // result carries the position that the next getNextPage call receives.
                topicListResult.setPage(nextPage);
                topicListResult.setSize(20);

                // Updated before refreshSuccess or loadMoreSuccess runs, so any query the list
                // makes at that point sees this response's value.
                checkIfAllDataLoaded(topicListResult);

                mTopicListResult = (FamilyTopicListResult) ResultUtils.combineResult(isRefresh ? null : mTopicListResult, topicListResult);
                mTopicListAdapter.setListResult(mTopicListResult);

                if (isRefresh) {
                    mListView.refreshSuccess();

                    // Only a refresh also asks a FamilyDetailsActivity host to reload family info.
                    // The instanceof check skips any other host.
                    if (getActivity() instanceof FamilyDetailsActivity) {
                        ((FamilyDetailsActivity) getActivity()).updateFamilyInfo();
                    }
                } else {
                    mListView.loadMoreSuccess();
                }

                // The adapter is notified last, after it holds the merged result and the list has
                // finished its operation.
                mTopicListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // On failure, mTopicListResult and mAllDataLoaded stay as they were; only the
                // list's pending operation is ended.
                if (isRefresh) {
                    mListView.refreshFail();
                } else {
                    mListView.loadMoreFail();
                }
            }
        });
    }

    @Override
        public void onDataChanged(IssueKey key, Object value) {
		// Detail-type changes reach this method but are ignored, so only new comment replies
		// trigger update.
		if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
			update();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // Auto-refreshes only when the fragment is visible, nothing is loaded, the list view
        // exists and no refresh is running. The null check covers calls made before onCreateView.
        if (isVisible() && (mTopicListResult == null || mTopicListResult.getDataList().isEmpty()) && mListView != null && !mListView.isRefreshing()) {
            mListView.refresh();
        }
    }

    @Override
    public void update() {
        // Unlike refreshDelayWithoutData, this refreshes even when data is present. It does not
        // check mListView for null, so onCreateView must have run first.
        if (isVisible() && !mListView.isRefreshing()) {
            mListView.refresh();
        }
    }

    private void checkIfAllDataLoaded(FamilyTopicListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // collapsed is true while the absolute scroll is below the header height. For example,
        // -100 with a header of 300 gives true and jumps to position 0, while -400 keeps the
        // current first visible position.
        boolean collapsed = Math.abs(scrollHeight) < headerHeight;
        mListView.setSelection(!collapsed ? mListView.getFirstVisiblePosition() : 0);
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        requestTopicList(false);
    }

    @Override
    public void onRefreshStart() {
        requestTopicList(true);
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // mScrollTabHolder is inherited and may be unset. mPage tells the receiver which tab
        // scrolled.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
