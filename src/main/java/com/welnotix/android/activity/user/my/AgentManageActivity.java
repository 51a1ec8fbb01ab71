/*
 * Shows an agent's aggregated live-streaming statistics for a chosen date range, with a paged,
 * pull-to-refresh list and a header of totals. The range starts as the current calendar month and
 * can be changed with two date pickers; an ID keyword set through a dialog narrows the list
 * further. Any change to range or keyword goes through onRefresh, which fetches the header totals
 * once and the first list page. loadMore then fetches further pages, which are merged into
 * mListResult. The refresh and load-more flags of the recycler view act as the shared lock, so
 * only one request of either kind runs at a time.
 */
package com.welnotix.android.activity.user.my;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.AgentManageAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BrokerStarsListResult;
import com.welnotix.android.cloudapi.result.BrokerStarsTotalResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.dialog.InputKeywordDialog;
import com.welnotix.android.widget.image_selector.DividerItemDecoration;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class AgentManageActivity extends BaseSlideClosableActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener,
        UltimateRecyclerView.OnLoadMoreListener {

    public static final String TAG = AgentManageActivity.class.getSimpleName();

    private TextView mTotalLiveDays;
    private TextView mTotalLiveTime;
    private TextView mTotalLiveCoins;
    private UltimateRecyclerView mUltimateRecyclerView;
    private AgentManageAdapter mAdapter;
    /**
     * Set from each list response; once true, load-more is switched off until the next refresh
     * re-enables it.
     */
    private boolean mIsAllDataLoaded;
    /**
     * Holds every page fetched since the last refresh, merged in order; the next page number is
     * derived from it.
     */
    private BrokerStarsListResult mListResult;
    /**
     * Stays null until a keyword is first confirmed; setKeyword turns null into an empty string
     * before comparing.
     */
    private String mSearchId;
    /**
     * Both range ends carry the time of day they were created with, and only their formatted day
     * is sent to the server or shown.
     */
    private Date mStartTime;
    private Date mEndTime;
    /**
     * Computed once when the class loads, so it uses the display density at that moment; it sizes
     * the "万" suffix in formatNumber.
     */
    private static final int dp12 = DisplayUtils.dpToPx(12);
    /**
     * Page size sent with each list request and stamped onto each response.
     */
    private static final int SIZE = 50;

    public AgentManageActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_manage);
        hideActionBar();
        //-----返回-----
        findViewById(R.id.img_back_view).setOnClickListener(this);

        //-----提示按钮
        findViewById(R.id.id_action_view).setOnClickListener(this);
        //-----title---
        final TextView textTitle = (TextView) findViewById(R.id.id_title_text);
        textTitle.setText(getResources().getString(R.string.agent_manage));

        // The list shows a fixed header above the rows, an empty view, and a footer shown while
        // loading more.
        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mAdapter = new AgentManageAdapter(getApplicationContext());
        // A one-column grid, so the list reads as a single vertical column.
        final BasicGridLayoutManager basicGridLayoutManager = new BasicGridLayoutManager(this, 1, mAdapter);

        mUltimateRecyclerView.setLayoutManager(basicGridLayoutManager);

        // Puts 12dp shape_divider separators between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 0, DisplayUtils.dpToPx(12), R.drawable.shape_divider);
        mUltimateRecyclerView.addItemDecoration(itemDecoration);

        // Colours the inner RecyclerView directly, because the wrapper exposes it as a field.
        mUltimateRecyclerView.mRecyclerView.setBackgroundColor(getResources().getColor(R.color.main_bg));

        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY_HEADER,
                UltimateRecyclerView.EMPTY_VIEW_POLICY_LOAD_MORE);

        View loadingView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mUltimateRecyclerView.setLoadMoreView(loadingView);

        View mHeader = LayoutInflater.from(this).inflate(R.layout.layout_agent_manage_header, null);
        // Must run before any request: it sets mStartTime and mEndTime, which requestBrokerStars
        // reads, and it looks up the total TextViews that requestStarTotalInfo fills.
        initHeader(mHeader);

        mUltimateRecyclerView.setHeaderView(mHeader);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
        // Starts the first load as soon as the screen is built, with no keyword and the current
        // month.
        onRefresh();
    }

    /**
     * Builds the default range of the current month while keeping the current time of day. In a
     * 30-day month, setting day 1 gives the first day; adding a month gives the first day of the
     * next month; going back one day lands on day 30.
     */
    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mStartTime = calendar.getTime();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        mEndTime = calendar.getTime();
    }

    private void initHeader(View header) {
        initTime();
        //开始日期
        TextView startTimeTV = (TextView) header.findViewById(R.id.id_start_time);
        startTimeTV.setText(formatTime(mStartTime));
        startTimeTV.setOnClickListener(this);
        //结束日期
        TextView endTimeTV = (TextView) header.findViewById(R.id.id_end_time);
        endTimeTV.setText(formatTime(mEndTime));
        endTimeTV.setOnClickListener(this);
        //搜索ID
        TextView mSearchIdTV = (TextView) header.findViewById(R.id.id_search_id);
        mSearchIdTV.setOnClickListener(this);
        //总计
        mTotalLiveDays = (TextView) header.findViewById(R.id.total_live_days);
        mTotalLiveTime = (TextView) header.findViewById(R.id.total_live_time);
        mTotalLiveCoins = (TextView) header.findViewById(R.id.total_live_coins);
    }

    @Override
    public void onRefresh() {
        // Skips the call while a refresh or a page load is in flight, so two responses can never
        // race to replace mListResult.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoadingMore()) {
            // Clears the end-of-data state left by a previous range or keyword, so paging works
            // again after a refresh.
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.setLoadMoreEnabled(true);
            mUltimateRecyclerView.setRefreshing(true);
            requestBrokerStars(true);
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Uses the same guard as onRefresh, so scrolling to the end during a refresh does not
        // start a second request.
        if(!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoadingMore()) {
            requestBrokerStars(false);
        }
    }

    /**
     * Values below 100000 are shown as plain digits; larger ones go to the double overload for the
     * 万 (ten-thousand) form.
     */
    public static CharSequence formatNumber(long number) {
        if (number >= 100000) {
            return formatNumber((double) number);
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Values from 100000 up are divided by 10000 and given a 万 suffix drawn at dp12 pixels. For
     * example, 123456 becomes 12.35万 with at most two decimals, and 12345678 becomes the rounded
     * 1235万. Quotients of 1000 or more are rounded to whole numbers and capped at 9999. Smaller
     * values use up to two decimals, so 12.5 stays "12.5" and 7.0 shows as "7".
     */
    public static CharSequence formatNumber(double number) {
        if (number >= 10 * 10 * 1000) {
            double n = number / 10000;
            String s;
            if (n < 1000) {
                s = new DecimalFormat("#.##").format(n);
            } else {
                double min = Math.min(9999, n);
                s = Math.round(min) + "";
            }

            SpannableStringBuilder sb = new SpannableStringBuilder(s + "万");
            sb.setSpan(new AbsoluteSizeSpan(dp12), s.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } else {
            return new DecimalFormat("#.##").format(number);
        }
    }

    /**
     * Fills the three header totals for the same range as the list; a failure leaves the previous
     * totals shown.
     */
    private void requestStarTotalInfo(String accessToken, String startTime, String endTime) {
        UserSystemAPI.getBrokerStarTotal(accessToken, startTime, endTime).execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                final BrokerStarsTotalResult totalResult = (BrokerStarsTotalResult) result;
                if (totalResult != null) {
                    final BrokerStarsTotalResult.Data data = totalResult.getData();
                    if (data != null) {
                        mTotalLiveDays.setText(formatNumber(data.getDayTotal()));
                        // Seconds are turned into hours before formatting, so 5400 seconds shows
                        // as 1.5.
                        mTotalLiveTime.setText(formatNumber(data.getSecondTotal() / 3600.0));
                        mTotalLiveCoins.setText(formatNumber(data.getBeanTotal()));
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Fetches one page of the list. A refresh passes null instead of the merged result when it
     * works out the next page, and later it also discards that result when merging. Without a
     * token nothing is requested and the list is cleared.
     */
    private void requestBrokerStars(final boolean refresh) {
        String token = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            // Final so the callback can stamp the page number it asked for on the response, even
            // if other state changed while waiting.
            final int page = ResultUtils.getNextPage(refresh ? null : mListResult, SIZE);
            // Dates are sent with a "-" separator, while formatTime shows them with "."; only the
            // day part is used.
            String startTime = DateUtils.formatMillis(mStartTime.getTime(), 0, "-");
            String endTime = DateUtils.formatMillis(mEndTime.getTime(), 0, "-");
            // Totals do not change between pages, so they are only fetched on a refresh.
            if (refresh) {
                requestStarTotalInfo(token, startTime, endTime);
            }
            UserSystemAPI.getBrokerStarList(token, page, startTime, endTime, mSearchId).execute(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    final BrokerStarsListResult listResult = (BrokerStarsListResult) result;
                    mUltimateRecyclerView.stopRefresh();
                    mUltimateRecyclerView.stopLoading();
                    if (listResult != null) {
                        // Page and size are set before isAllDataLoaded and combineResult read the
                        // response.
                        listResult.setPage(page);
                        listResult.setSize(SIZE);
                        mIsAllDataLoaded = listResult.isAllDataLoaded();
                        mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                        if (mIsAllDataLoaded) {
                            mUltimateRecyclerView.disableLoadMore();
                        }

                        // On a refresh the new page replaces the old list; otherwise it is
                        // combined with the pages already held.
                        mListResult = (BrokerStarsListResult) ResultUtils.combineResult(refresh ? null : mListResult, listResult);
                        if (mIsAllDataLoaded && mListResult.getDataList().isEmpty()) {
                            // The toast appears only when the server reports no more data and
                            // nothing at all has been collected.
                            PromptUtils.showToast("暂无数据");
                        }
                        setListResult(mListResult);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    final BrokerStarsListResult listResult = (BrokerStarsListResult) result;
                    // Shows the data already held again, so a failed page load keeps the earlier
                    // rows on screen.
                    setListResult(mListResult);
                    AppUtils.handleResultCode(listResult.getCode());
                    mUltimateRecyclerView.stopRefresh();
                    mUltimateRecyclerView.stopLoading();
                }
            });
        } else {
            setListResult(null);
        }
    }

    /**
     * Also called when there is no token, with null, which clears the adapter; the refresh spinner
     * is stopped in every case.
     */
    private void setListResult(BrokerStarsListResult listResult) {
        mUltimateRecyclerView.stopRefresh();
        mAdapter.setDataResult(listResult);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the current time of day and only replaces year, month and day. The month is
     * zero-based, as DatePicker reports it.
     */
    private Date getTime(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    private String formatTime(Date time) {
        return DateUtils.formatMillis(time.getTime(), 0, ".");
    }

    /**
     * Refreshes only when the trimmed-to-empty keyword really changes, so confirming the same ID
     * again does nothing. An empty keyword restores the grey 12sp "ID筛选" placeholder; otherwise
     * the label reads "ID:" plus the keyword at 14sp.
     */
    private void setKeyword(final TextView searchIdTV, String keyword) {
        keyword = keyword == null ? "" : keyword;
        mSearchId = mSearchId == null ? "" : mSearchId;
        if (!mSearchId.equals(keyword)) {
            mSearchId = keyword;
            if (mSearchId.equals("")) {
                searchIdTV.setText("ID筛选");
                searchIdTV.setTextColor(Color.parseColor("#767b89"));
                searchIdTV.setTextSize(12);
            } else {
                searchIdTV.setText("ID:" + mSearchId);
                searchIdTV.setTextColor(getResources().getColor(R.color.color_txt_dark_gray));
                searchIdTV.setTextSize(14);
            }
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_view:
                finish();
                break;
            case R.id.id_action_view:
                new ShowTipDialog(this).show();
                break;
            //开始日期
            case R.id.id_start_time:
                final TextView startTimeTV = (TextView) v;
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(mStartTime); //设置时间
                final int startYear = startCalendar.get(Calendar.YEAR);
                final int startMonth = startCalendar.get(Calendar.MONTH);
                final int startDate = startCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog startTimeDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Picking the date that is already shown changes nothing and does
                                // not reload.
                                if (year != startYear || monthOfYear != startMonth || dayOfMonth != startDate) {
                                    Date time = getTime(year, monthOfYear, dayOfMonth);
                                    // A start date is refused only if it is later than the end and
                                    // also on a different day. The time-of-day part can make the
                                    // same day compare as later, and the formatted-day check lets
                                    // that through.
                                    if (time.after(mEndTime) && !formatTime(time).equals(formatTime(mEndTime))) {
                                        PromptUtils.showToast("开始时间不能大于结束时间");
                                    } else {
                                        mStartTime = time;
                                        startTimeTV.setText(formatTime(mStartTime));
                                        onRefresh();
                                    }
                                }
                            }
                        },
                        startCalendar.get(Calendar.YEAR), //年份
                        startCalendar.get(Calendar.MONTH), //月份
                        startCalendar.get(Calendar.DAY_OF_MONTH)); // 日期
                startTimeDialog.show();
                break;
            //结束日期
            case R.id.id_end_time:
                final TextView endTimeTV = (TextView) v;
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(mEndTime); //设置时间
                final int endYear = endCalendar.get(Calendar.YEAR); //年份
                final int endMonth = endCalendar.get(Calendar.MONTH); //月份
                final int endDate = endCalendar.get(Calendar.DAY_OF_MONTH); //日期
                DatePickerDialog endTimeDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                if (year != endYear || monthOfYear != endMonth || dayOfMonth != endDate) {
                                    Date time = getTime(year, monthOfYear, dayOfMonth);
                                    // The end date is refused when it comes before the current
                                    // start; on success the new range reloads the totals and list.
                                    if (time.before(mStartTime)) {
                                        PromptUtils.showToast("结束时间不能小于开始时间");
                                    } else {
                                        mEndTime = time;
                                        endTimeTV.setText(formatTime(mEndTime));
                                        onRefresh();
                                    }
                                }

                            }
                        },
                        endCalendar.get(Calendar.YEAR), //年份
                        endCalendar.get(Calendar.MONTH), //月份
                        endCalendar.get(Calendar.DAY_OF_MONTH)); // 日期
                endTimeDialog.show();
                break;
            //搜索ID
            case R.id.id_search_id:
                new InputKeywordDialog(this, new InputKeywordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String string) {
                        // The clicked view is the ID label, so it is passed on for setKeyword to
                        // relabel.
                        setKeyword((TextView) v, string);
                    }
                }).show();
                break;
        }
    }

    /**
     * A centred, full-width help dialog that closes on an outside touch or on its confirm button.
     */
    class ShowTipDialog extends BaseDialog {

        ShowTipDialog(Context context) {
            super(context, R.layout.layout_show_tip_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            setCanceledOnTouchOutside(true);
            findViewById(R.id.id_confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
