/*
 * Shows the family award bag count in a header and a paged list of award records below it.
 * onResume fetches the count and starts a refresh unless one is already running. A refresh reloads
 * the first page of records together with the count, and load-more appends the next page. Record
 * pages are merged into mAwardRecordListResult, which the adapter draws and from which the next
 * page number is computed. mAllDataLoaded tells the list whether more pages remain.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FamilyAwardRecordAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyAwardBagCountResult;
import com.welnotix.android.cloudapi.result.FamilyAwardRecordResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.family.FamilyAwardHeaderView;

public class FamilyAwardActivity extends BaseSlideClosableActivity implements
        ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {

    /**
     * Records per page. It is also written onto each response, so the next-page calculation uses
     * the same size the request did.
     */
    private static final int KEY_AWARD_RECORD_SIZE = 20;

    private ZrcListView mListView;
    private FamilyAwardRecordAdapter mAwardRecordAdapter;
    private FamilyAwardHeaderView mFamilyAwardHeaderView;

    private boolean mAllDataLoaded = false;
    /**
     * Records loaded so far across all pages; a refresh discards it by passing null to
     * ResultUtils.
     */
    private FamilyAwardRecordResult mAwardRecordListResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_award);

        mFamilyAwardHeaderView = (FamilyAwardHeaderView) findViewById(R.id.family_award_header_view);

        mListView = (ZrcListView) findViewById(R.id.refresh_load_list_view);

        mListView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mListView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mListView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);

        mListView.getStateTipsView().setEmptyTextRes(R.string.family_award_bag_empty);
        mAwardRecordAdapter = new FamilyAwardRecordAdapter(this);
        mListView.setAdapter(mAwardRecordAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        requestFamilyAwardBagCount();

        // Refreshing fires onRefreshStart, which requests the bag count again.
        if (!mListView.isRefreshing()) {
            mListView.refresh();
        }

    }

    private void requestFamilyAwardBagCount() {
        // Without an access token no request is made and the header keeps its last count; request
        // failures are ignored in the same way.
        if (UserUtils.hasAccessToken()) {
            FamilyAPI.requestAwardBagCount(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    FamilyAwardBagCountResult bagCountResult = (FamilyAwardBagCountResult) result;
                    mFamilyAwardHeaderView.setBagCount(bagCountResult.getData().getCount());
                }

                @Override
                public void onRequestFailure(BaseResult result) {

                }
            });
        }
    }

    private void requestFamilyAwardRecord(final boolean refresh) {
        if (UserUtils.hasAccessToken()) {
            // A refresh passes null so paging starts over, while load-more continues from the
            // stored result.
            final int nextPage = ResultUtils.getNextPage(refresh ? null : mAwardRecordListResult, KEY_AWARD_RECORD_SIZE);
            FamilyAPI.requestAwardRecords(UserUtils.getAccessToken(), nextPage).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    FamilyAwardRecordResult recordResult = (FamilyAwardRecordResult) result;
                    // Page and size are written onto the response before merging, so the stored
                    // result records how far paging got for the next getNextPage call.
                    recordResult.setPage(nextPage);
                    recordResult.setSize(KEY_AWARD_RECORD_SIZE);
                    // The flag is read from this page's own response before it is merged with
                    // earlier pages.
                    checkIfAllDataLoaded(recordResult);
                    mAwardRecordListResult = (FamilyAwardRecordResult) ResultUtils.combineResult(refresh ? null : mAwardRecordListResult, recordResult);
                    mAwardRecordAdapter.setRecordResult(mAwardRecordListResult);

                    if(refresh) {
                        mListView.setRefreshSuccess();
                    } else {
                        mListView.setLoadMoreSuccess();
                    }

                    mAwardRecordAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    if(refresh) {
                        mListView.setRefreshFail();
                    } else {
                        mListView.setLoadMoreFail();
                    }
                }
            });
        } else if (refresh) {
            mListView.setRefreshFail();
        } else {
            mListView.setLoadMoreFail();
        }
    }

    private void checkIfAllDataLoaded(FamilyAwardRecordResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }


    @Override
    public void onLoadMoreStart() {
        requestFamilyAwardRecord(false);
    }

    @Override
    public void onRefreshStart() {
        requestFamilyAwardRecord(true);
        requestFamilyAwardBagCount();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }
}
