/*
 * Shows room search results in a two-column pull-to-refresh grid. initView wires one adapter into
 * both the grid layout manager and the list, adds spacing, and sets an empty view whose button
 * opens a room from a separate room request. search stores the type and target and calls
 * onRefresh, which sends the search unless a load is running. roomListCallback pads short results
 * and hands them to showResult, which stops the loading indicator and redraws the adapter.
 * hideResults clears shown data and hides the view.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RoomListNewAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

public class SearchNewResultView extends UltimateRecyclerView implements PullRefreshLayout.OnRefreshListener{
    
    private RoomListNewAdapter adapter;

    public SearchNewResultView(Context context) {
        super(context);
        initView();
    }

    public SearchNewResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchNewResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.white));
        setHasFixedSize(false);
        adapter = new RoomListNewAdapter();
        // The manager reads view types from this adapter to size spans, so it must be the same
        // instance passed to setAdapter below.
        this.setLayoutManager(new BasicGridLayoutManager(getContext(), 2, adapter));
        // Uses 12dp gaps with skipEdges off, so the first row of two also gets a top gap.
        this.addItemDecoration((new SpacesItemDecoration(DisplayUtils.dpToPx(12), false)));
        this.setEmptyView(R.layout.empty_view_met, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_HIDE_EMPTY);

        // The empty view set above is added as a child of this view, so its parts are found from here.
        View empty = this;
        String emptyTip = "暂无数据";
        ((TextView)empty.findViewById(R.id.nodata_text)).setText(emptyTip);

        empty.findViewById(R.id.nodata_click_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsConfig.channelName = SensorsConfig.VideoChannelType.SEARCH_ENCOUNTER.getLabel();
                // On success, the first room of the returned list is opened; an empty or null
                // result does nothing, and a failure shows a toast.
                PublicAPI.getDataGrandRoomList(UserUtils.getUserId(), 0l, 0, 1, 0).enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        PromptUtils.showLongToast("获取数据失败");
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        RoomListResult roomListResult = (RoomListResult)result;
                        if(roomListResult != null && roomListResult.getDataList().size() > 0) {
                            RoomListResult.Data data = roomListResult.getDataList().get(0);
                            ShowUtils.openRoomFromList(getContext(), data, "搜索邂逅");
                        }
                    }
                });
            }
        });

        this.setAdapter(adapter);
        setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);

        showNoMore();
    }

    private Enums.SearchType searchType;
    private Object searchTarget;
    public final void search(Object target, Enums.SearchType type) {
        this.searchType = type;
        this.searchTarget = target;

        // onRefresh reads the stored fields, so both must be set before it runs.
        onRefresh();
    }

    public final void hideResults() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        if (adapter.getDataResult() != null) {
            showResult((RoomListResult) null);
        }

        setVisibility(INVISIBLE);
    }

    private void showResult(RoomListResult result) {
        stopLoading();
        adapter.setDataResult(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Skips while a load or load-more is running, so repeated pulls send no duplicate request.
        if (!isLoading()) {
            if(isLoadingMore()) return;
            scrollToPosition(0);
            setLoadMoreEnabled(true);
            // Before any search there is nothing to fetch, so the refresh indicator is just
            // stopped after one second.
            if (searchType == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                    }
                }, 1000);
            } else {
                // Only the target is sent, as text; String.valueOf turns a null target into the
                // word null.
                PublicAPI.searchRooms(String.valueOf(searchTarget)).enqueue(roomListCallback);
            }
        }
    }

    private RequestCallback<RoomListResult> roomListCallback = new RequestCallback() {
        @Override
        public void onRequestFailure(BaseResult baseResult) {
            // Failure results go to showResult like successes, so loading stops and the grid shows
            // whatever the failure result carries.
            RoomListResult roomListResult = (RoomListResult) baseResult;
            showResult(roomListResult);
        }

        @Override
        public void onRequestSuccess(BaseResult baseResult) {
            RoomListResult roomListResult = (RoomListResult) baseResult;
            ShowUtils.updateRecentlyViewStatus(roomListResult);
            FollowedStarUtils.updateStarLiveStatus(roomListResult);
            roomListResult.setPage(1);
            roomListResult.setSize(pageSize);

            // Pad short result lists up to six entries with empty items
            if(roomListResult != null && roomListResult.getDataList().size() <= 6 && roomListResult.getDataList().size() != 0) {
                int count = 6 - roomListResult.getDataList().size();
                for(int i=0;i<count;i++) {
                    roomListResult.getDataList().add(new RoomListResult.Data());
                }
            }
            showResult(roomListResult);
        }
    };

    private int pageSize = 0;

    /**
     * Redraws the current items without a new request.
     */
    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
