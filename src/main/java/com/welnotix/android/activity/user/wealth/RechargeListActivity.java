/*
 * Shows the user's recharge records as a single refreshable page of up to PAGE_SIZE entries, with
 * load-more switched off. Loading starts when onMainServiceConnected triggers the list's refresh.
 * That refresh calls onRefreshStart, which requests page 0. A successful response is flattened
 * into String arrays in mRechargeRecordList, which the adapter then displays.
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
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.common.refresh.hint.GoRechargeEmptyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RechargeListActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {


    /**
     * Only page 0 is ever requested with this size, so the screen shows no more than one
     * response's worth of records.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * One String[4] per record: [0] formatted time, [1] via, [2] coin amount as text, [3] via
     * again. The adapter reads [0], [2] and [3].
     */
    private List<String[]> mRechargeRecordList = new ArrayList<String[]>();
    private ZrcListView mRefreshView;
    private RechargeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record_layout);
        initViews();
    }

    private void initViews() {
        mRefreshView = (ZrcListView) findViewById(R.id.refresh_load_list_view);
        mRefreshView.setOverScrollMode(AbsListView.OVER_SCROLL_ALWAYS);
        mRefreshView.setDivider((Drawable) null);
        mRefreshView.setDividerHeight(0);
        mRefreshView.setFadingEdgeLength(0);
        mRefreshView.setVerticalScrollBarEnabled(false);
        mRefreshView.getHintView().setLoadingText(getResources().getString(R.string.loading_recharge_list_info));
        mRefreshView.getHintView().setNoDataText(getResources().getString(R.string.recharge_empty));
        mRefreshView.getHintView().setRequestFailText(getResources().getString(R.string.request_my_recharge_info_fail));
        mRefreshView.setOnRefreshStartListener(this);
        mAdapter = new RechargeAdapter();
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setRefreshEnabled(true);
        // Load-more is disabled, so refresh is the only way rows get here.
        mRefreshView.setLoadMoreEnabled(false);
        // Replaces the plain empty-text hint with GoRechargeEmptyView when there are no records.
        mRefreshView.getHintView().setNoDataView(new GoRechargeEmptyView(this));
    }

    @Override
    protected void onMainServiceConnected() {
        super.onMainServiceConnected();
        // The list is reloaded every time this callback runs, not in onCreate.
        mRefreshView.refresh(); //开始加载数据
    }

    private class RechargeAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return mRechargeRecordList != null ? mRechargeRecordList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_recharge_list_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.timeView.setText(mRechargeRecordList.get(position)[0]);
            // If the coin text is not an integer, or is 0, starCoin stays 0 and the raw text is
            // shown below instead of a formatted number.
            int starCoin = 0;
            try {
                starCoin = Integer.parseInt(mRechargeRecordList.get(position)[2]);
            } catch (Exception e) {

            }
            // For example, "1500" parses and is shown through StringUtils.formatNumber, while "0"
            // or non-numeric text is passed to the star_coin_count string unchanged, with "+" in
            // front.
            holder.starCoinView.setText("+" + getString(R.string.star_coin_count, starCoin == 0 ? mRechargeRecordList.get(position)[2] : StringUtils.formatNumber(starCoin)));
            holder.typeView.setText(mRechargeRecordList.get(position)[3]);
            // The last row hides its divider, and recycled rows get it back explicitly.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView timeView;
        private TextView starCoinView;
        private TextView typeView;
        private View dividerView;

        public ViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.recharge_time);
            starCoinView = (TextView) view.findViewById(R.id.recharge_star_coin);
            typeView = (TextView) view.findViewById(R.id.recharge_type);
            dividerView = view.findViewById(R.id.id_bottom_divider);
        }
    }

    private void requestRechargeRecordList(final int page, final int size) {
        // With no access token, no request is made and neither callback runs.
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.getRechargeRecords(UserUtils.getAccessToken(), page, size).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    RechargeRecordListResult rechargeResult = (RechargeRecordListResult) result;
                    // If the response is not marked successful, the old rows are kept, but the
                    // refresh is still reported as successful.
                    if (rechargeResult.isSuccess()) {
                        List<RechargeRecordListResult.Data> listData = rechargeResult.getDataList();
                        // Clearing first makes each successful refresh replace the list rather
                        // than append to it.
                        mRechargeRecordList.clear();
                        for (RechargeRecordListResult.Data data : listData) {
                            if (data.getTimestamp() != null) {
                                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // The timestamp is parsed as epoch milliseconds with
                                // Long.parseLong and written back into the record as a "yyyy-MM-dd
                                // HH:mm" string.
                                data.setTimestamp(sFormat.format(new Date(Long.parseLong(data.getTimestamp()))));
                            }
                            data.setVia(data.getVia());
                            // Null timestamp or via becomes "", so every array slot the adapter
                            // reads is non-null.
                            String[] str = {data.getTimestamp() == null ? "" : data.getTimestamp(), data.getVia() == null ? "" : data.getVia(), String.valueOf(data.getCoin()), data.getVia() == null ? "" : data.getVia()};
                            mRechargeRecordList.add(str);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    mRefreshView.setRefreshSuccess();
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    mRefreshView.setRefreshFail();
                }
            });
        }
    }

    @Override
    public void onRefreshStart() {
        // Always requests page 0 with PAGE_SIZE.
        requestRechargeRecordList(0, PAGE_SIZE);
    }
}
