/*
 * Shows a live room's fan spending ranking in three tabs (the LIVE, MONTH and TOTAL expense types)
 * and reloads it when the tab changes, on pull to refresh, on an update call while visible, or
 * when the room switches stars. Each reload passes through updateList, which requests up to 99
 * entries for the current room and tab. The response is dropped if the tab changed meanwhile.
 * Otherwise it is trimmed, ranked, stored in mRankSpendResult and handed to the adapter.
 * mExpenseType and mRoomId are shared state between the tab handlers, the star-switch observer and
 * the async callback.
 */
package com.welnotix.android.fragment.mobile.show;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MobileLiveFansRankListAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class MobileLiveRankListFragment extends BaseFragment implements View.OnClickListener,
        OnDataChangeObserver,PullRefreshLayout.OnRefreshListener,RefreshDelayWithoutData, Updatable {
    private static final String TAG = MobileLiveAudienceFragment.class.getSimpleName();
    /**
     * Serves as both the count sent to the server and the cap enforced on the response, so
     * changing it changes both.
     */
    private static final int FANS_RANK_COUNT = 99;
    View mNoDataView;
    TextView mNoDataText;
    /**
     * Currently selected tab; updateList snapshots it at request time and the callback compares
     * against it to detect a tab switch.
     */
    ExpenseType mExpenseType = ExpenseType.LIVE;
    UltimateRecyclerView mUltimateRecyclerView;
    MobileLiveFansRankListAdapter mAdapter;
    private View mRootView;
    private long mRoomId;
    private RoundTextView mDayTitleView;
    private RoundTextView mMonthTitleView;
    private RoundTextView mTotalTitleView;
    /**
     * Last accepted response, kept so the adapter and the empty-state check read the same list.
     */
    RankSpendResult mRankSpendResult;

    public static Fragment newInstance() {
        return new MobileLiveRankListFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and again on each star switch; every request uses whatever value is
        // current when updateList runs.
        mRoomId = LiveCommonData.getRoomId();
        // Registered before any view exists, which is why onDataChanged null-checks the recycler;
        // onDestroy removes it.
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused across view re-creations, so all setup, including
        // the first data request via selectIndex, runs only on the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_room_rank_list_layout,null);
            mNoDataView = mRootView.findViewById(R.id.no_data_view);
            mNoDataText = (TextView) mNoDataView.findViewById(R.id.no_data_text);
            mUltimateRecyclerView = (UltimateRecyclerView)mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setRefreshBackgroundColor(getResources().getColor(R.color.transparent));
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            mUltimateRecyclerView.setRefreshColorResource(R.color.transparent);
            mAdapter = new MobileLiveFansRankListAdapter(getActivity());
            final BasicGridLayoutManager layoutManager = new BasicGridLayoutManager(inflater.getContext(),1,mAdapter);
            mUltimateRecyclerView.setLayoutManager(layoutManager);
            mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer,null));
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();

            mDayTitleView = (RoundTextView) mRootView.findViewById(R.id.rank_day_title);
            mMonthTitleView = (RoundTextView) mRootView.findViewById(R.id.rank_month_title);
            mTotalTitleView = (RoundTextView) mRootView.findViewById(R.id.rank_total_title);
            mDayTitleView.setOnClickListener(this);
            mMonthTitleView.setOnClickListener(this);
            mTotalTitleView.setOnClickListener(this);

            // Selecting the LIVE tab here also fires the initial request through updateList.
            selectIndex(ExpenseType.LIVE);
        }else{
            // A reused root may still be attached to its previous container; clearing that parent
            // lets it be returned and attached again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();

            if (parent != null) {
                parent.removeAllViews();
            }
        }

        return mRootView;
    }

    @Override
    protected void onLoadCommandMap(final Map<CommandID, Method> map) throws NoSuchMethodException {
        // Handlers are bound by method name through reflection, so renaming onLogout or
        // onLoginFinish breaks registration with NoSuchMethodException instead of a compile error.
        CommandMapBuilder.of(this, map).
                register(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess").
                register(CommandID.LOGOUT, "onLogout").
                register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_day_title:
                selectIndex(ExpenseType.LIVE);
                break;
            case R.id.rank_month_title:
                selectIndex(ExpenseType.MONTH);
                break;
            case R.id.rank_total_title:
                selectIndex(ExpenseType.TOTAL);
                break;
        }
    }

    /**
     * Resets all three tabs to the unselected look before highlighting one, so exactly one tab
     * appears selected; it then always starts a new request, even if the same tab is clicked
     * again.
     */
    private void selectIndex(final ExpenseType expenseType) {
        this.mExpenseType = expenseType;

        // A background color of 0 is fully transparent, which clears the previous highlight.
        mDayTitleView.getDelegate().setBackgroundColor(0);
        mMonthTitleView.getDelegate().setBackgroundColor(0);
        mTotalTitleView.getDelegate().setBackgroundColor(0);
        final int unSelectColor = this.getResources().getColor(R.color.color_light_gray);
        final int selectedColor = this.getResources().getColor(R.color.color_plaza_item_hint);
        mDayTitleView.setTextColor(unSelectColor);
        mMonthTitleView.setTextColor(unSelectColor);
        mTotalTitleView.setTextColor(unSelectColor);

        if (ExpenseType.LIVE.equals(expenseType)) {
            mDayTitleView.getDelegate().setBackgroundColor(Color.WHITE);
            mDayTitleView.setTextColor(selectedColor);
        } else if (ExpenseType.MONTH.equals(expenseType)) {
            mMonthTitleView.getDelegate().setBackgroundColor(Color.WHITE);
            mMonthTitleView.setTextColor(selectedColor);
        }else if (ExpenseType.TOTAL.equals(expenseType)) {
            mTotalTitleView.getDelegate().setBackgroundColor(Color.WHITE);
            mTotalTitleView.setTextColor(selectedColor);
        }

        updateList();


    }

    public void updateList() {
        // Captured before the async call so the callback knows which tab this response belongs to,
        // even if mExpenseType changes while the request is in flight.
        final ExpenseType requestType = mExpenseType;
        LiveAPI.getExpenseRank(requestType, mRoomId, FANS_RANK_COUNT)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // Failure only ends the refresh spinner; the adapter keeps showing the
                        // previous list.
                        mUltimateRecyclerView.finishRefresh();
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        // Discards responses for a tab the user has already left, so a slow
                        // earlier request cannot overwrite the newer tab's list.
                        if (requestType != mExpenseType) {
                            return;
                        }
                        final RankSpendResult rankSpendResult = (RankSpendResult) baseResult;
                        int i = 0;
                        // Walks the list with an explicit iterator so surplus entries can be
                        // removed in place. For example, with 120 entries, indices 0 to 98 are
                        // kept and ranked, and the remaining 21 are removed.
                        for (Iterator<RankSpendResult.Data> iter = rankSpendResult.getDataList().iterator(); iter.hasNext(); i++) {
                            final RankSpendResult.Data data = iter.next();
                            if (i >= FANS_RANK_COUNT) {
                                iter.remove();
                            } else {
                                // Entries take the tab that was selected when the request was
                                // sent.
                                data.setExpenseType(requestType);
                                // Rank is the zero-based position in the server's order, so the
                                // first entry gets 0.
                                data.setSpendRank(i);
                            }
                        }

                        // MONTH and TOTAL responses are reordered below; LIVE keeps the server
                        // order. The empty-state text is chosen per tab.
                        boolean isSort = false;
                        if (mExpenseType == ExpenseType.LIVE) {
                            mRankSpendResult = rankSpendResult;
                            mNoDataText.setText(R.string.no_live_fans);
                        } else if (mExpenseType == ExpenseType.MONTH) {
                            mRankSpendResult = rankSpendResult;
                            mNoDataText.setText(R.string.no_month_fans);
                            isSort = true;
                        } else if (mExpenseType == ExpenseType.TOTAL) {
                            mRankSpendResult = rankSpendResult;
                            mNoDataText.setText(R.string.no_total_fans);
                            isSort = true;
                        }
                        if (isSort) {
                            // Orders entries by their expense type's rank value in ascending
                            // order. Collections.sort is stable, so entries with equal values keep
                            // their received order and assigned ranks.
                            Collections.sort(mRankSpendResult.getDataList(), new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    final RankSpendResult.Data data1 = (RankSpendResult.Data) o1;
                                    final RankSpendResult.Data data2 = (RankSpendResult.Data) o2;
                                    final int value1 = data1.getExpenseType().getRankValue();
                                    final int value2 = data2.getExpenseType().getRankValue();
                                    return value1 - value2;
                                }
                            });
                        }

                        // Shows the empty-state view, with the tab-specific text set above, when
                        // nothing remains after trimming.
                        if (mRankSpendResult.getDataList().size() <=0) {
                            mNoDataView.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataView.setVisibility(View.GONE);
                        }
                        mAdapter.setRankSpendResult(mRankSpendResult);
                        mAdapter.notifyDataSetChanged();

                        // Called after the adapter update so the spinner stops only once new data
                        // is shown.
                        mUltimateRecyclerView.finishRefresh();
                    }
                });
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // A new star means a new room, so the id is re-read before the list is asked to
            // refresh.
            mRoomId = LiveCommonData.getRoomId();
            // Guards against notifications that arrive between onCreate and onCreateView, before
            // the recycler exists.
            if (mUltimateRecyclerView != null) {
                mUltimateRecyclerView.autoRefresh();
            }

        }
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.log(TAG,"refreshDelayWithoutData");
        if(!this.isVisible()) {

        }

    }

    @Override
    public void update() {
        // Skips requests while the fragment is hidden; the list is reloaded on the next visible
        // update, refresh or tab click.
        if (this.isVisible()) {
            updateList();
        }
    }


    @Override
    public void onRefresh() {
        // Pull to refresh reloads whichever tab is currently selected.
        updateList();
    }


    public void onLoginFinish(CommonResult v) {
        ResultCode resultCode = ResultCode.SUCCESS;
    }

    public void onLogout() {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate so the notification center stops calling
        // into a destroyed fragment.
        DataChangeNotification.getInstance().removeObserver(this);
    }
}
