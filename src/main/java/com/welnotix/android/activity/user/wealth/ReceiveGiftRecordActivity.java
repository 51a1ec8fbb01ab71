/*
 * Shows the signed-in user's received-gift records in a pull-to-refresh list that also loads more
 * pages. Each onResume restores the list from Cache if a saved result exists, and otherwise starts
 * a refresh. A refresh runs onRefreshStart and asks for page 1. Load-more runs onLoadMoreStart and
 * asks for the page that getPage works out from the stored result. Each successful response is
 * merged into mReceiveGiftRecordResult, updates the all-loaded flag, redraws the adapter and is
 * written back to Cache.
 */
package com.welnotix.android.activity.user.wealth;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 收礼记录
 */
public class ReceiveGiftRecordActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {

    /**
     * Number of records asked for per request, and the divisor that getPage uses to turn page ×
     * size back into a page number.
     */
    private static final int SIZE = 20;
    private ZrcListView mRefreshView;
    private CostLogAdapter mAdapter;
    /**
     * The only data source for the adapter. It is null until the cache or a first response fills
     * it, replaced on refresh, and merged with each loaded-more page.
     */
    private ReceiveSendGiftRecordResult mReceiveGiftRecordResult;
    /**
     * Formats each row's timestamp, which new Date treats as epoch milliseconds.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Copied from the most recent result by checkIfAllDataLoad and handed to the list view through
     * isAllDataLoaded.
     */
    private boolean mIsAllLoaded = false;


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
        // These registrations send the list's refresh, load-more and all-loaded queries back to
        // this activity's callbacks.
        mRefreshView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mRefreshView.setVerticalScrollBarEnabled(false);
        mRefreshView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mRefreshView.getHintView().setLoadingText(getResources().getString(R.string.requesting_receive_gift_log));
        mRefreshView.getHintView().setNoDataText(getResources().getString(R.string.receive_gift_log_empty));
        mRefreshView.getHintView().setRequestFailText(getResources().getString(R.string.receive_gift_log_fail));
        mRefreshView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mAdapter = new CostLogAdapter();
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setRefreshEnabled(true);
        mRefreshView.setLoadMoreEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cached result is shown with no network call and its all-loaded flag is restored.
        // Without one, refresh() starts the pull flow that ends in onRefreshStart.
        mReceiveGiftRecordResult = Cache.getReceiveGiftLog();
        if (mReceiveGiftRecordResult != null) {
            checkIfAllDataLoad(mReceiveGiftRecordResult);
            mRefreshView.setRefreshSuccess();
            mAdapter.notifyDataSetChanged();
        }
        else {
            mRefreshView.refresh();
        }
    }

    private class CostLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while there is no result, so getView can dereference
            // mReceiveGiftRecordResult without a null check.
            return mReceiveGiftRecordResult != null ? mReceiveGiftRecordResult.getDataList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the result by position in getView, so getItem and
            // getItemId return only fixed placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when there is no recycled view; its ViewHolder is
            // kept as the tag so later reuse skips findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cost_record_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ReceiveSendGiftRecordResult.Data data = mReceiveGiftRecordResult.getDataList().get(position);
            ViewHolder holder = (ViewHolder)convertView.getTag();
            int gift_count = data.getSession().getGiftData().getCount();
            holder.receiverNameView.setText(data.getSession().getNickName());
            holder.giftInfoView.setText(data.getSession().getGiftData().getGiftName() + " x " + StringUtils.formatNumber(gift_count));
            holder.timeView.setText(mSimpleDateFormat.format(new Date(data.getTimeStamp())));
            // Total coins is unit price times count. For example, price 5 and count 3 shows "+15
            // 柠檬", where the plus sign marks coins received.
            int cost = data.getSession().getGiftData().getCoinPrice() * gift_count;
            holder.coinsView.setText("+" + StringUtils.formatNumber(cost) + " 柠檬");
            // Only the last row hides its divider. The VISIBLE branch matters because a recycled
            // view may still be INVISIBLE from an earlier last position.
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
     * Fetches one page of received-gift records. The refresh flag decides whether the result
     * replaces the list or is appended, and which success or failure signal the list view gets.
     * When no access token exists, nothing is sent.
     */
    private void requestReceiveGiftRecordList(final int page, final int size, final boolean refresh) {
        String accessToken = UserUtils.getAccessToken();
        if (accessToken != null) {
            UserSystemAPI.getGiftRecords(accessToken, page, size).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    ReceiveSendGiftRecordResult receiveResult = (ReceiveSendGiftRecordResult) result;
                    // Stamping the requested page and size onto the result lets getPage work out
                    // the next page later, even after the result has gone through Cache.
                    receiveResult.setPage(page);
                    receiveResult.setSize(size);
                    checkIfAllDataLoad(receiveResult);
                    // On refresh, null is passed as the earlier result, so the new page replaces
                    // the list instead of being combined with it.
                    mReceiveGiftRecordResult = (ReceiveSendGiftRecordResult) ResultUtils.combineResult(refresh ? null : mReceiveGiftRecordResult, receiveResult);
                    mAdapter.notifyDataSetChanged();
                    if (refresh) {
                        mRefreshView.setRefreshSuccess();
                    }
                    else {
                        mRefreshView.setLoadMoreSuccess();
                    }

                    // Saved after every success, so the next onResume can show this list without a
                    // request.
                    Cache.setReceiveGiftLog(mReceiveGiftRecordResult);
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // On failure, the current list and the cache stay as they were; only the
                    // matching refresh or load-more failure state is shown.
                    if (refresh) {
                        mRefreshView.setRefreshFail();
                    }
                    else {
                        mRefreshView.setLoadMoreFail();
                    }
                }
            });
        }
    }

    private int getPage() {
        // Next page = page × size / SIZE + 1. For example, a stored result with page 2 and size 20
        // gives 2×20/20+1 = 3. With no result, the answer is 1.
        return mReceiveGiftRecordResult != null ? mReceiveGiftRecordResult.getPage() * mReceiveGiftRecordResult.getSize() / SIZE + 1 : 1;
    }

    private void checkIfAllDataLoad(ReceiveSendGiftRecordResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        // Load-more asks for the page after the one last stored, and the response is combined with
        // the existing list.
        requestReceiveGiftRecordList(getPage(), SIZE, false);
    }
    

    @Override
    public void onRefreshStart() {
        // Refresh always starts again from page 1.
        requestReceiveGiftRecordList(1, SIZE, true);
    }
}
