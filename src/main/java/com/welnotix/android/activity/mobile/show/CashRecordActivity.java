/*
 * Shows a paged list of the user's cash records, fetching withdraw logs when UserUtils.isStar() is
 * true and exchange logs otherwise. onCreate and pull-to-refresh request page 1, and load-more
 * requests the page after mCurrentPage; isAllDataLoaded stops paging once that page reaches the
 * server's page count. A successful response caches each record's year on a worker thread, then
 * hands the list update and a refresh-done message to mHandler so the list and adapter change on
 * the handler's thread. A failed response only marks the refresh or load-more as failed. The
 * adapter shows a year header only where the year changes from the previous row.
 */
package com.welnotix.android.activity.mobile.show;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.CashRecordData;
import com.welnotix.android.cloudapi.result.CashRecordResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.util.ArrayList;

/**
 * 兑换/提现记录
 */

public class CashRecordActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {

    private static final int SIZE_PER_PAGE = 20;

    private ZrcListView mRecordListView;
    private ArrayList<CashRecordData> mRecordList;
    private RecordListAdapter mRecordListAdapter;
    /**
     * Last page that loaded successfully; the next load-more asks for this plus one.
     */
    private int mCurrentPage;
    /**
     * Total pages reported by the server in the last successful response; 0 until one arrives.
     */
    private int mPageCount;
    /**
     * Created with no looper argument, so it runs its messages and runnables on the thread that
     * constructs the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 is sent by requestSuccess only after its list-update runnable is
                    // queued, so the adapter is notified after the new rows are in mRecordList.
                    mRecordListView.setRefreshSuccess();
                    mRecordListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);

        mRecordList = new ArrayList<CashRecordData>();
        mRecordListAdapter = new RecordListAdapter();
        mRecordListView = (ZrcListView) findViewById(R.id.record_list_view);
        mRecordListView.setDivider((Drawable) null);
        mRecordListView.setDividerHeight(0);
        mRecordListView.setAdapter(mRecordListAdapter);
        mRecordListView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mRecordListView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mRecordListView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);

        // The first page loads straight away, without waiting for a pull-to-refresh.
        requestCashRecord(1);
    }

    /**
     * The page number is captured by both callbacks, so a result can tell whether it answers a
     * refresh (page 1) or a load-more.
     */
    private void requestCashRecord(final int page) {
        if (UserUtils.isStar()) {
            UserSystemAPI.getWithdrawLog(UserUtils.getAccessToken(), page).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    requestFailure(page);
                }

                @Override
                public void onRequestSuccess(final BaseResult bResult) {
                    CashRecordResult result = (CashRecordResult) bResult;
                    requestSuccess(page, result);
                }

            });
        } else {
            UserSystemAPI.getExchangeLog(UserUtils.getAccessToken(), page).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    requestFailure(page);
                }

                @Override
                public void onRequestSuccess(final BaseResult bResult) {
                    CashRecordResult result = (CashRecordResult) bResult;
                    requestSuccess(page, result);
                }

            });
        }
    }

    /**
     * Records the page state, then clears the list for page 1 or appends for later pages; a null
     * or empty data list leaves the rows as they were except that page 1 still clears them.
     */
    private void requestSuccess(final int page, final CashRecordResult result) {
        mCurrentPage = page;
        mPageCount = result.getAllPage();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Computed once and reused by the posted runnable, so both steps agree on whether
                // there is data to add.
                final boolean hasData = result.getDataList() != null && result.getDataList().size() > 0;
                if (hasData) {
                    // The year is cached on each new record before the shown list holds it, so
                    // getView can compare neighbours cheaply and never meets a record without one.
                    for (CashRecordData record : result.getDataList()) {
                        record.setYear(TimeUtils.formatTime(record.getTimeStamp(), TimeUtils.DateFormat.YYYY));
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the whole list. For example, a refresh returning 20
                        // records leaves exactly those 20, whereas page 2 would add them to the
                        // end.
                        if (page == 1) {
                            mRecordList.clear();
                        }
                        if (hasData) {
                            mRecordList.addAll(result.getDataList());
                        }
                    }
                });
                // post and sendEmptyMessage go to the same queue with no delay, so the runnable
                // above runs first and the refresh-done step sees the updated list.
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * The list is left unchanged on failure; only the matching indicator (refresh for page 1,
     * load-more otherwise) is reset.
     */
    private void requestFailure(final int page) {
        if (page == 1) {
            mRecordListView.setRefreshFail();
        } else {
            mRecordListView.setLoadMoreFail();
        }
        mRecordListAdapter.notifyDataSetChanged();
    }

    private class RecordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.cash_record_list_item, null);
                holder = new ViewHolder();
                holder.a = (TextView) convertView.findViewById(R.id.year_tv);
                holder.b = (TextView) convertView.findViewById(R.id.time_tv);
                holder.c = (TextView) convertView.findViewById(R.id.money_tv);
                holder.d = (TextView) convertView.findViewById(R.id.status_tv);
                holder.e = convertView.findViewById(R.id.id_bottom_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Guards against a stale position after the list has shrunk, returning the row without
            // rebinding it.
            if (mRecordList == null || position < 0 || position >= mRecordList.size()) {
                return convertView;
            }
            CashRecordData data = mRecordList.get(position);
            String lastYear = null;
            // Row 0 has no previous year (null), so its header is always shown.
            if (position > 0) {
                lastYear = mRecordList.get(position - 1) == null ? "" : mRecordList.get(position - 1).getYear();
            }

            String year = data == null ? "" : data.getYear();
            holder.a.setText(year);
            // If rows 0 and 1 share a year and row 2 has another, the header shows at rows 0 and 2
            // and is hidden at row 1.
            if (year.equals(lastYear)) {
                holder.a.setVisibility(View.GONE);
            } else {
                holder.a.setVisibility(View.VISIBLE);
            }

            // The bottom divider is hidden on the last row only.
            if (position == getCount() - 1) {
                holder.e.setVisibility(View.INVISIBLE);
            } else {
                holder.e.setVisibility(View.VISIBLE);
            }
            String exchange = data == null ? "" : StringUtils.formatNumber(data.getExchange());
            if (UserUtils.isStar()) {
                holder.c.setText(String.format(getString(R.string.apply_get_cash_num), exchange));

                // Out-of-range statuses fall back to 0. With a three-entry status array, status 5
                // becomes 0 and shows entry 0 in the purple colour; any other valid status uses
                // grey.
                int status = data == null ? 0 : data.getStatus();
                String[] statusArr = getResources().getStringArray(R.array.cash_record_status);
                if (status >= statusArr.length) {
                    status = 0;
                }
                if (status == 0) {
                    holder.d.setTextColor(getResources().getColor(R.color.color_txt_deep_purple));
                } else {
                    holder.d.setTextColor(getResources().getColor(R.color.color_txt_light_gray));
                }
                holder.d.setText(statusArr[status]);
            } else {
                // Exchange records have no status, so the status view always shows the fixed
                // "invalid" string.
                holder.c.setText(getString(R.string.exchange_star_coin_num) + " " + exchange);
                holder.d.setText(R.string.invalid);
            }

            String time = data == null ? "" : TimeUtils.formatTime(data.getTimeStamp(), TimeUtils.DateFormat.MMDDHHMM);
            holder.b.setText(time);
            return convertView;
        }

        class ViewHolder {
            TextView a;
            TextView b;
            TextView c;
            TextView d;
            View e;
        }

    }

    @Override
    public void onRefreshStart() {
        // Page 1 replaces the list when it succeeds, and the load-more listener and all-loaded
        // provider are set again.
        requestCashRecord(1);

        mRecordListView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mRecordListView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
    }

    @Override
    public boolean isAllDataLoaded() {
        // With 3 pages loaded out of 3 this returns true and load-more stops. Before any success
        // both values are 0, so it also returns true.
        return mCurrentPage >= mPageCount;
    }

    @Override
    public void onLoadMoreStart() {
        // Asks for the page after the last one that loaded. A failed load-more leaves mCurrentPage
        // unchanged, so the next attempt repeats that page.
        requestCashRecord(mCurrentPage + 1);
    }

}
