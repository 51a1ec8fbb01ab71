/*
 * Shows a family's star ranking as a pull-to-refresh list loaded 20 entries per page. Refresh and
 * load-more both go through requestStarList, which fetches a page from FamilyAPI and merges it
 * into mResult; a refresh starts again from nothing, a load-more continues from what is held. The
 * list view calls isAllDataLoaded to decide whether more pages remain.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FamilyStarRankListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyStarRankListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

public class FamilyStarRankListActivity extends BaseSlideClosableActivity implements
        ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener, ZrcListView.OnAllDataLoadedProvider {

    private static final int SIZE = 20;
    private ZrcListView mListView;
    private long mFamilyId;
    private FamilyStarRankListAdapter mAdapter;
    private FamilyStarRankListResult mResult;
    private boolean mIsAllDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The family id comes from the "room_id" extra, with 0 when the extra is absent.
        mFamilyId = getIntent().getLongExtra("room_id", 0);
        setContentView(R.layout.activity_list_view);
        mListView = (ZrcListView) findViewById(R.id.tag_star_list_view);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setOnRefreshStartListener(this);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setOnLoadMoreStartListener(this);
        mAdapter = new FamilyStarRankListAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts a refresh unless one is already running, which avoids
        // two overlapping first-page requests.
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

    private void requestStarList(final boolean isRefresh) {
        // Null on refresh computes the page as if nothing were loaded; otherwise the next page
        // follows from mResult.
        final int page = ResultUtils.getNextPage(isRefresh ? null : this.mResult, SIZE);
        // This call takes the page first and the family id second.
        FamilyAPI.getFamilyStarRankList(page, this.mFamilyId)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        FamilyStarRankListResult result = (FamilyStarRankListResult) baseResult;
                        // Page and size are set on the result before it is checked for
                        // completeness and merged.
                        result.setPage(page);
                        result.setSize(SIZE);
                        // The flag reflects only the newest page, not the merged result.
                        mIsAllDataLoaded = result.isAllDataLoaded();
                        // A refresh replaces the held list with this page; a load-more merges the
                        // page onto it.
                        mResult = (FamilyStarRankListResult) ResultUtils.combineResult(
                                isRefresh ? null : mResult,
                                result
                        );
                        mAdapter.setListResult(mResult);
                        mAdapter.notifyDataSetChanged();
                        if (isRefresh) {
                            mListView.onRefreshComplete();
                        } else {
                            mListView.onLoadMoreComplete();
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // mResult stays unchanged on failure, so a later load-more asks again from
                        // the same point.
                        if (isRefresh) {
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
