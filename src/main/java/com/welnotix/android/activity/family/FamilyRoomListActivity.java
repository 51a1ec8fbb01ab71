/*
 * Shows family rooms in a pull-to-refresh list that loads more pages when the user reaches the
 * bottom. Refresh and load-more both go through requestStarList. A refresh asks ResultUtils for
 * the next page with no prior result and replaces mResult. Load-more passes mResult, so the
 * following page is requested and ResultUtils.combineResult appends it. The all-loaded flag from
 * the latest page is reported back to the list view through isAllDataLoaded, and each resume
 * starts a refresh unless one is already running.
 */
package com.welnotix.android.activity.family;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FamilyRoomListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 *  更多直播列表
 */
public class FamilyRoomListActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {
    /**
     * Page size sent with every request and stamped on each returned page.
     */
    private static final int SIZE = 20;
    private ZrcListView mListView;
    private FamilyRoomListAdapter mRoomListAdapter;
    /**
     * All pages loaded so far; this is the base for the next page number and for combining.
     */
    private FamilyRoomListResult mResult;
    private boolean mIsAllDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        mListView = (ZrcListView) findViewById(R.id.tag_star_list_view);
        // A null divider with zero height removes the row separators.
        mListView.setDivider((Drawable) null);
        mListView.setDividerHeight(0);

        mListView.setOnRefreshStartListener(this);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setOnLoadMoreStartListener(this);

        mRoomListAdapter = new FamilyRoomListAdapter(this);
        mListView.setAdapter(mRoomListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a refresh is running, so a resume during a pull does not start a second
        // request.
        if (!mListView.isRefreshing()) {
            mListView.refresh();
        }
    }

    @Override
    public void onLoadMoreStart() {
        requestStarList(false);
    }

    @Override
    public void onRefreshStart() {
        requestStarList(true);
    }

    private void requestStarList(boolean isRefreshAction) {
        final boolean refresh = isRefreshAction;
        // For a refresh, null means the page is computed as for a first load; for load-more, the
        // page follows from mResult's stamped page and size.
        final int page = ResultUtils.getNextPage(refresh ? null : mResult, SIZE);

        FamilyAPI.getFamilyRoomList(page, SIZE)
                .enqueue(new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        FamilyRoomListResult currentResult = (FamilyRoomListResult) baseResult;
                        // Page and size are stamped on the result so a later getNextPage call can
                        // compute the following page from it.
                        currentResult.setPage(page);
                        currentResult.setSize(SIZE);

                        // Taken from this page alone, so a refresh can reset the flag when more
                        // data appears.
                        mIsAllDataLoaded = currentResult.isAllDataLoaded();
                        // A refresh passes null and so drops everything loaded before; load-more
                        // merges the new page onto mResult.
                        mResult = (FamilyRoomListResult)ResultUtils.combineResult(refresh? null: mResult, currentResult);
                        mRoomListAdapter.setListResult(mResult);
                        mRoomListAdapter.notifyDataSetChanged();

                        if (refresh) {
                            mListView.onRefreshComplete();
                        } else {
                            mListView.onLoadMoreComplete();
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // On failure, mResult and the all-loaded flag stay as they were; only the
                        // list's pending refresh or load-more is ended.
                        if (refresh) {
                            mListView.onRefreshFailed();
                        } else {
                            mListView.onLoadMoreFailed();
                        }
                    }

                });
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllDataLoaded;
    }
}
