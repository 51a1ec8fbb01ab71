/*
 * Shows a fans spending ranking in a pull-to-refresh list that fills itself from a chain of
 * expense-rank requests. A refresh can start in four ways: the posted auto refresh after
 * construction, a pull, refreshDelayWithoutData, or a star-switch notification. Each goes through
 * onRefresh, which calls requestRank with the live type. Each success callback trims its page to
 * five rows, tags them with type and position, and starts the next type: monthly, then total when
 * isTotalRankSwitchOn allows. Rows gather in rankResult and reach the adapter only when a
 * successful chain ends. The refreshing flag spans the whole chain, and starId must be set before
 * the first request goes out.
 */
package com.welnotix.android.widget.live.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FansRankListAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FansRankListView extends RelativeLayout implements OnDataChangeObserver, PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData {
    UltimateRecyclerView recyclerView;
    FansRankListAdapter adapter;
    /**
     * Holds the live page at the start of each chain; the monthly and total pages are then
     * appended to its list.
     */
    RankSpendResult rankResult;
    /**
     * True from onRefresh until the chain reaches its end, so a pull while requests are still
     * pending starts no second chain.
     */
    boolean refreshing;
    /**
     * Star whose ranks are requested; zero until setStarId or a star-switch notification sets it.
     */
    private long starId;

    public FansRankListView(Context context) {
        super(context);
        initView();
    }

    public FansRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = View.inflate(getContext(), R.layout.refresh_recycler_view, null);
        recyclerView = (UltimateRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLoadMoreEnabled(false);
        adapter = new FansRankListAdapter(getContext());
        recyclerView.setLayoutManager(new BasicGridLayoutManager(getContext(), 1, adapter));
        recyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        recyclerView.setLoadMoreView(View.inflate(getContext(), R.layout.layout_refresh_footer, null));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);
        recyclerView.setRefreshEnabled(true);

        addView(v);

        refreshing = false;

        // Loading starts once the view is built and its owner has set the star (setStarId).
        post(recyclerView::autoRefresh);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adapter.notifyDataSetChanged();
        // The observer is registered both here and in initView; onDetachedFromWindow removes it.
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Walks the direct children. For each one it clears the first descendant icon with the
        // rank-user id and evicts that bitmap from memory, keyed by the icon's tag string and a
        // 40dp square size.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView iconImageView = (ImageView) getChildAt(i).findViewById(
                    R.id.id_gift_rank_user_icon);
            if (iconImageView == null) {
                continue;
            }
            iconImageView.setImageDrawable(null);

            Object tag = iconImageView.getTag();
            if (tag == null) {
                continue;
            }

            int maxWH = DisplayUtils.dpToPx(40);
            ImageCacheUtils.getCache().removeMemoryBitmap(tag.toString(), maxWH, maxWH);
        }
        DataChangeNotification.getInstance().removeObserver(this);
    }

    public final void setStarId(long starId) {
        this.starId = starId;
    }

    @Override
    public void refreshDelayWithoutData() {
        // Reloads only when the adapter holds no rows, so a list that already shows data is left
        // as it is.
        if (adapter.getDataCount() == 0) {
            recyclerView.autoRefresh();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // After a switch the ranks are fetched with the current room id used as the star id.
            this.starId = LiveCommonData.getRoomId();
            recyclerView.autoRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Starts the chain only when none is running; the flag is cleared only at the chain's end.
        if (!refreshing) {
            refreshing = true;
            requestRank(ExpenseType.LIVE);
        }
    }

    // 依次请求本场、本月、总榜，全部完成后再刷新列表
    private void requestRank(final ExpenseType type) {
        // Each step asks for five rows of the given type for the current starId.
        LiveAPI.getExpenseRank(type, starId, 5).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                RankSpendResult result = (RankSpendResult) baseResult;
                boolean complete = false;
                recyclerView.refreshComplete();
                if (type == ExpenseType.LIVE) {
                    rankResult = result;
                    requestRank(ExpenseType.MONTH);
                } else if (type == ExpenseType.MONTH) {
                    if (isTotalRankSwitchOn()) {
                        requestRank(ExpenseType.TOTAL);
                    } else {
                        complete = true;
                    }
                } else if (type == ExpenseType.TOTAL) {
                    complete = true;
                }

                if (complete) {
                    refreshing = false;
                    rankResult.getDataList().isEmpty();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                boolean complete = false;
                RankSpendResult result = (RankSpendResult) baseResult;
                recyclerView.refreshComplete();
                // Keeps the first five rows and removes the rest through the iterator. Kept rows
                // get their type and a zero-based position; for example, seven rows become
                // positions 0 to 4, and rows 5 and 6 are dropped.
                int i = 0;
                Iterator<RankSpendResult.Data> it = result.getDataList().iterator();
                while (it.hasNext()) {
                    RankSpendResult.Data data = it.next();
                    if (i >= 5) {
                        it.remove();
                    } else {
                        data.setExpenseType(type);
                        data.setSpendRank(i);
                    }
                    i++;
                }

                if (type == ExpenseType.LIVE) {
                    rankResult = result;
                    // Publishes as many of the top three live spenders to LiveCommonData as the
                    // page holds; with two rows only the first and second ids are set.
                    if (!rankResult.getDataList().isEmpty() && rankResult.getDataList().size() > 0) {
                        LiveCommonData.setTopOneUserId(rankResult.getDataList().get(0).getId());
                        if (rankResult.getDataList().size() > 1) {
                            LiveCommonData.setTopTwoUserId(rankResult.getDataList().get(1).getId());
                            if (rankResult.getDataList().size() > 2) {
                                LiveCommonData.setTopThreeUserId(rankResult.getDataList().get(2).getId());
                            }
                        }
                    }
                    requestRank(ExpenseType.MONTH);
                } else if (type == ExpenseType.MONTH) {
                    // Monthly and total rows are appended after the live rows, so the list holds
                    // at most fifteen rows.
                    rankResult.getDataList().addAll(result.getDataList());
                    if (isTotalRankSwitchOn()) {
                        requestRank(ExpenseType.TOTAL);
                    } else {
                        complete = true;
                    }
                } else if (type == ExpenseType.TOTAL) {
                    rankResult.getDataList().addAll(result.getDataList());
                    complete = true;
                }

                if (complete) {
                    // 按榜单类型排序
                    Collections.sort(rankResult.getDataList(), new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            RankSpendResult.Data data1 = (RankSpendResult.Data) lhs;
                            RankSpendResult.Data data2 = (RankSpendResult.Data) rhs;
                            return data1.getExpenseType().getRankValue() - data2.getExpenseType().getRankValue();
                        }
                    });

                    adapter.setRankResult(rankResult);
                    adapter.notifyDataSetChanged();
                    refreshing = false;
                }
            }
        });
    }

    /**
     * Reads the room's total-rank switch. Any exception along the getter chain, such as missing
     * room data, counts as on, so the total ranking is requested by default.
     */
    static boolean isTotalRankSwitchOn() {
        boolean totalRankSwitch;
        try {
            totalRankSwitch = LiveCommonData.getRoomStarResult().getData().getRoom().getTotalRankSwitch();
        } catch (Exception e) {
            totalRankSwitch = true;
        }

        return totalRankSwitch;
    }


}
