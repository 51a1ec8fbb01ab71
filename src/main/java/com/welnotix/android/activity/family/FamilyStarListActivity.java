/*
 * Shows a family's star list as a pull-to-refresh list loaded 20 entries per page. Refresh and
 * load-more both go through requestStarList, which fetches a page from FamilyAPI and merges it
 * into mResult; a refresh starts again from nothing, a load-more continues from what is held. The
 * list view calls isAllDataLoaded to decide whether more pages remain.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FamilyStarListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

public class FamilyStarListActivity extends BaseSlideClosableActivity implements
        ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener, ZrcListView.OnAllDataLoadedProvider {

    private static final int SIZE = 20;
    private ZrcListView mListView;
    private long mFamilyId;
    private FamilyStarListAdapter mRoomListAdapter;
    private FamilyStarListResult mResult;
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
        mRoomListAdapter = new FamilyStarListAdapter(this);
        mListView.setAdapter(mRoomListAdapter);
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
        // Passing null on refresh computes the page as if nothing were loaded yet; otherwise it
        // follows on from the pages already in mResult.
        final int page = ResultUtils.getNextPage(isRefresh ? null : this.mResult, SIZE);
        FamilyAPI.getFamilyStarList(this.mFamilyId, page)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        FamilyStarListResult result = (FamilyStarListResult) baseResult;
                        // Page and size are set on the result before it is checked for
                        // completeness and merged.
                        result.setPage(page);
                        result.setSize(SIZE);
                        // The flag comes from the newest page alone, not from the merged result.
                        mIsAllDataLoaded = result.isAllDataLoaded();
                        // On refresh the old list is dropped and this page replaces it; on
                        // load-more the page is merged onto what is already held.
                        mResult = (FamilyStarListResult) ResultUtils.combineResult(
                                isRefresh ? null : mResult,
                                result
                        );
                        mRoomListAdapter.setListResult(mResult);
                        mRoomListAdapter.notifyDataSetChanged();
                        if (isRefresh) {
                            mListView.onRefreshComplete();
                        } else {
                            mListView.onLoadMoreComplete();
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // mResult is left untouched on failure, so a later load-more asks again
                        // from the same point.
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
