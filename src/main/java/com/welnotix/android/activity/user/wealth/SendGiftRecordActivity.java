/*
 * Shows the user's sent-gift (cost) records in a pull-to-refresh list that loads more on demand.
 * On each onResume the list is restored from Cache.getCostLog, or a refresh is started. Refresh
 * and load-more both go through requestCostRecordList, which also sends a time cursor from
 * getLatestTime. Each success is merged into mSendGiftRecordResult, updates mAllDataLoaded,
 * redraws the adapter and is saved back to Cache.
 */
package com.welnotix.android.activity.user.wealth;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.BaseListAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.common.refresh.hint.SendGiftEmptyView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendGiftRecordActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {

    /**
     * Records per request. getPage also divides by it to turn page × size into the next page
     * number.
     */
    private static final int SIZE = 20;
    private ZrcListView mRefreshView;
    private CostLogAdapter mAdapter;
    /**
     * The adapter's only data. It is null until the cache or a first response fills it, replaced
     * on refresh, and merged on load-more.
     */
    private ReceiveSendGiftRecordResult mSendGiftRecordResult;
    /**
     * Formats row timestamps, which new Date treats as epoch milliseconds.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set from the most recent result and returned to the list view through isAllDataLoaded.
     */
    private boolean mAllDataLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_load_list_view);
        initViews();
    }

    private void initViews() {
        mRefreshView = (ZrcListView) findViewById(R.id.refresh_load_list_view);
        mRefreshView.setOverScrollMode(AbsListView.OVER_SCROLL_ALWAYS);
        mRefreshView.setDivider((Drawable) null);
        mRefreshView.setDividerHeight(0);
        mRefreshView.setFadingEdgeLength(0);
        mRefreshView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mRefreshView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mRefreshView.setVerticalScrollBarEnabled(false);
        mRefreshView.getHintView().setLoadingText(getResources().getString(R.string.requesting_send_gift_log));
        mRefreshView.getHintView().setNoDataText(getResources().getString(R.string.send_gift_log_empty));
        mRefreshView.getHintView().setRequestFailText(getResources().getString(R.string.send_gift_log_fail));
        mRefreshView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mAdapter = new CostLogAdapter();
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setRefreshEnabled(true);
        mRefreshView.setLoadMoreEnabled(true);
        // Replaces the empty-text hint with SendGiftEmptyView when there are no records.
        mRefreshView.getHintView().setNoDataView(new SendGiftEmptyView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cached result is shown with no request and its all-loaded flag is restored. Otherwise
        // refresh() leads to onRefreshStart.
        mSendGiftRecordResult = Cache.getCostLog();
        if (mSendGiftRecordResult != null) {
            checkIfAllDataLoaded(mSendGiftRecordResult);
            mRefreshView.setRefreshSuccess();
            mAdapter.notifyDataSetChanged();
        }
        else {
            mRefreshView.refresh();
        }
    }

    private class CostLogAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            // Returns 0 with no result, so getView only runs once mSendGiftRecordResult is set.
            return mSendGiftRecordResult != null ? mSendGiftRecordResult.getDataList().size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.send_gift_record_item_view, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ReceiveSendGiftRecordResult.Data data = mSendGiftRecordResult.getDataList().get(position);
            ViewHolder holder = (ViewHolder)convertView.getTag();
            int gift_count = data.getSession().getGiftData().getCount();
            // The name column shows the gift's star name, not a session nickname.
            holder.receiverNameView.setText(data.getSession().getGiftData().getStarName());
            // The gift count is shown as a raw integer here, while the coin total below goes
            // through StringUtils.formatNumber.
            holder.giftInfoView.setText(data.getSession().getGiftData().getGiftName() + " x " + gift_count);
            holder.timeView.setText(mSimpleDateFormat.format(new Date(data.getTimeStamp())));
            // Total spent is unit price times count. For example, price 10 and count 4 shows "-40
            // 柠檬", where the minus sign marks coins spent.
            int cost = data.getSession().getGiftData().getCoinPrice() * gift_count;
            holder.coinsView.setText("-" + StringUtils.formatNumber(cost) + " 柠檬");
            // The last row hides its divider, and recycled rows get it back explicitly.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
            else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView receiverNameView;
        private TextView giftInfoView;
        private TextView timeView;
        private TextView coinsView;
        private View dividerView;

        public ViewHolder(View view) {
            receiverNameView = (TextView) view.findViewById(R.id.txt_cost_log_receiver_name);
            giftInfoView = (TextView) view.findViewById(R.id.txt_cost_log_gift_info);
            timeView = (TextView) view.findViewById(R.id.txt_cost_log_time);
            coinsView = (TextView) view.findViewById(R.id.txt_cost_log_coins);
            dividerView = view.findViewById(R.id.id_bottom_divider);
        }
    }

    /**
     * Fetches one page of sent-gift records. isRefresh picks replace or append, the success or
     * failure signal, and the time cursor that is sent. Without an access token, nothing is
     * requested.
     */
    private void requestCostRecordList(final int page, final int size, final boolean isRefresh) {
        final String accessToken = UserUtils.getAccessToken();
        if (accessToken != null) {
            // Along with page and size, the request carries the timestamp of the last loaded
            // record; refresh sends 0.
            UserSystemAPI.getCostRecords(accessToken, page, size, getLatestTime(isRefresh)).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    ReceiveSendGiftRecordResult costResult = (ReceiveSendGiftRecordResult) result;
                    // Page and size are stamped on the result so getPage can work out the next
                    // page, including from a cached copy.
                    costResult.setPage(page);
                    costResult.setSize(size);
                    checkIfAllDataLoaded(costResult);
                    // Refresh passes null so the new page replaces the list; load-more merges it
                    // with the existing list through combineResult.
                    mSendGiftRecordResult = (ReceiveSendGiftRecordResult) ResultUtils.combineResult(isRefresh ? null : mSendGiftRecordResult, costResult);
                    mAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        mRefreshView.setRefreshSuccess();
                    }
                    else {
                        mRefreshView.setLoadMoreSuccess();
                    }
                    // Saved after each success so the next onResume can show the list without a
                    // request.
                    Cache.setCostLog(mSendGiftRecordResult);
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // Failure changes neither the list nor the cache; it only reports the failure
                    // state that matches the kind of request.
                    if (isRefresh) {
                        mRefreshView.setRefreshFail();
                    } else {
                        mRefreshView.setLoadMoreFail();
                    }
                }
            });
        }
    }

    private int getPage() {
        // Next page = page × size / SIZE + 1. For example, a stored page 3 with size 20 gives
        // 3×20/20+1 = 4. With no result, the answer is 1.
        return mSendGiftRecordResult != null ? mSendGiftRecordResult.getPage() * mSendGiftRecordResult.getSize() / SIZE + 1 : 1;
    }

    private void checkIfAllDataLoaded(final ReceiveSendGiftRecordResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }
    

    /**
     * Returns the timestamp of the last record in the list for load-more. It returns 0 for a
     * refresh, or when there is no result or an empty list. For example, if the last of 20 loaded
     * records has timestamp T, the next load-more sends T.
     */
    private long getLatestTime(final boolean isRefresh) {
        long latestTime = 0;
        if (!isRefresh && mSendGiftRecordResult != null && mSendGiftRecordResult.getDataList().size() != 0) {
            latestTime = mSendGiftRecordResult.getDataList().get(mSendGiftRecordResult.getDataList().size() - 1).getTimeStamp();
        }
        return latestTime;
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        // Load-more requests the page after the stored one.
        requestCostRecordList(getPage(), SIZE, false);
    }
    

    @Override
    public void onRefreshStart() {
        // Refresh always starts from page 1 with a time cursor of 0.
        requestCostRecordList(1, SIZE, true);
    }
}
