/*
 * Shows a paged two-column staggered grid of rooms for one RoomListType read from the launching
 * intent, or for a tag when no type is given. onCreate sets the title and any extra action from
 * the type, builds the adapter, list view and layout manager, and turns off paging for the
 * RECOMMEND, NEW_STAR_RECOMMEND and FREE_GIFT types. onResume calls onRefresh, and both onRefresh
 * and loadMore go through requestStarList, whose callback merges the page into mResult, hands it
 * to the adapter and decides whether load-more stays on. The busy checks in onRefresh and loadMore
 * keep one request in flight, since each callback rewrites the shared mResult.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.RoomListNewAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

import java.util.Collections;
import java.util.Comparator;

public class StarListActivity extends BaseSlideClosableActivity implements PullRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    public static final String INTENT_ROOM_TYPE = "intent_room_type";
    public static final String INTENT_STAR_TAG = "intent_star_tag";
    /**
     * Read once in onCreate; a null value falls to the last branch there and makes requestStarList
     * query rooms by tag.
     */
    private RoomListType mRoomListType;
    /**
     * Tag from the intent, read only when the type is FREE_GIFT or none of the listed types; it is
     * shown as the title when not empty.
     */
    private String mTag;
    private UltimateRecyclerView mUltimateRecyclerView;
    private RoomListNewAdapter mAdapter;
    /**
     * Accumulated result across pages; it is replaced on refresh, extended on load-more, and is
     * the object the adapter displays.
     */
    private RoomListResult mResult;
    /**
     * Set from each successful response; when true the list's load-more is switched off.
     */
    private boolean mIsAllDataLoaded;
    /**
     * Page size requested for RECOMMEND and NEW_STAR_RECOMMEND; every other paged type asks for 30
     * per page.
     */
    private static final int RECOMMAND_STAR_SIZE = 50;
    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    /**
     * Span count of the staggered grid.
     */
    private int columns = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this, R.layout.refresh_recycler_view, null);
        setContentView(rootView);

        mRoomListType = (RoomListType) this.getIntent().getSerializableExtra(INTENT_ROOM_TYPE);
        // Each known type gets a fixed title string; types not listed and a null type fall to the
        // last branch.
        if (mRoomListType == RoomListType.SUPER_STAR) {
            getActionBarController().setTitle("\u8d85\u661f\u4e3b\u64ad");
        } else if (mRoomListType == RoomListType.GIANT_STAR) {
            getActionBarController().setTitle("\u5de8\u661f\u4e3b\u64ad");
        } else if (mRoomListType == RoomListType.BRIGHT_STAR) {
            getActionBarController().setTitle("\u660e\u661f\u4e3b\u64ad");
        } else if (mRoomListType == RoomListType.NEW) {
            getActionBarController().setTitle("\u65b0\u79c0\u4e3b\u64ad");
        } else if (mRoomListType == RoomListType.RECOMMEND) {
            getActionBarController().setTitle("\u4e48\u4e48\u63a8\u8350");
        } else if (mRoomListType == RoomListType.NEW_STAR_RECOMMEND) {
            getActionBarController().setTitle("\u4f18\u79c0\u65b0\u4eba");
        } else if (mRoomListType == RoomListType.MOBILE_STAR) {
            getActionBarController().setTitle("\u4eba\u6c14\u624b\u673a\u76f4\u64ad");
        } else if (mRoomListType == RoomListType.RECOMMEND_STAR) {
            getActionBarController().setTitle(getString(R.string.recommend_living));
            // Only RECOMMEND_STAR adds a text action, which opens BannerActivity with the rule
            // title and rule URL from resources as extras.
            getActionBarController().addTextAction(this.getResources().getString(R.string.recommend_rule)).setOnActionClickListener(new OnActionClickListener() {
                @Override
                public void onClick(Action action) {
                    Intent intent = new Intent(StarListActivity.this, BannerActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.recommend_rule));
                    intent.putExtra("click_url", getResources().getString(R.string.recommend_rule_url));
                    startActivity(intent);
                }
            });
        } else if (mRoomListType == RoomListType.FREE_GIFT) {
            mTag = this.getIntent().getStringExtra(INTENT_STAR_TAG);
            if (!StringUtils.isEmpty(mTag)) {
                getActionBarController().setTitle(mTag);
            }
        } else {
            mTag = this.getIntent().getStringExtra(INTENT_STAR_TAG);
            if (!StringUtils.isEmpty(mTag)) {
                getActionBarController().setTitle(mTag);
            }
        }


        mAdapter = new RoomListNewAdapter();
        // selectMode is set on the adapter only for MOBILE_STAR.
        if (mRoomListType == RoomListType.MOBILE_STAR) {
            mAdapter.selectMode = true;
        }

        mUltimateRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mUltimateRecyclerView.setAdapter(mAdapter);
        // The empty layout starts hidden so it does not appear before the first response arrives.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        mUltimateRecyclerView.setLoadMoreView(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);

        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns);
        // With GAP_HANDLING_NONE the layout manager does not rearrange items on its own, so the
        // scroll listener below forces span assignments to be recomputed whenever the scroll state
        // changes.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        //new一个OnScrollListener 在滚动结束后 通知布局重新绘制每个Item
        RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mLayoutManager.invalidateSpanAssignments();
            }
        };

        //给 UltimateRecyclerView 内部的 RecyclerView 添加滚动监听
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        //设置控件间距
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dpToPx(12), false);
        mUltimateRecyclerView.addItemDecoration(decoration);


        // These three types load a single page, so pull-up loading is disabled from the start; the
        // success callback keeps it off for them.
        if (mRoomListType == RoomListType.RECOMMEND || mRoomListType == RoomListType.NEW_STAR_RECOMMEND
                || mRoomListType == RoomListType.FREE_GIFT) {
            mUltimateRecyclerView.setLoadMoreEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from the first page every time the activity returns to the foreground, not only
        // on first start.
        onRefresh();

        // Sets the analytics channel name for four types; for any other type the shared static
        // value is left as it was.
        if (mRoomListType == RoomListType.NEW_STAR_RECOMMEND) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MORE_ROOM_NEW_STAR.getLabel();
        } else if (mRoomListType == RoomListType.MOBILE_STAR) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MORE_MOBILE_STAR_HOT.getLabel();
        } else if (mRoomListType == RoomListType.RECOMMEND_STAR) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MORE_GUEST_STAR.getLabel();
        } else if (mRoomListType == RoomListType.FREE_GIFT) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FREE_GIFT.getLabel();
        }
    }

    @Override
    public void onRefresh() {
        // Skips while a refresh or load-more is pending, so two callbacks never race to overwrite
        // mResult.
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) {
            return;
        }
        mIsAllDataLoaded = false;
        mUltimateRecyclerView.scrollToPosition(0);
        // The refreshing flag set here is what blocks loadMore until the callback calls
        // refreshComplete.
        mUltimateRecyclerView.setRefreshing(true);
        requestStarList(true);
    }

    @Override
    public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) {
            return;
        }
        requestStarList(false);
    }

    private void requestStarList(final boolean isRefresh) {
        // On refresh the previous result is withheld (null), so the page is computed without the
        // earlier list. The source then depends on the type: FREE_GIFT uses the free-gift list
        // with no page, a non-null type requests that type's rooms with the page and a size of 50
        // or 30, and a null type requests rooms by mTag.
        final int page = ResultUtils.getNextPage(isRefresh ? null : mResult, 30);
        (mRoomListType == RoomListType.FREE_GIFT ?
                PublicAPI.getFreeGiftRecommList() : (mRoomListType != null ? ShowUtils.requestRoomList(mRoomListType, page, (mRoomListType == RoomListType.RECOMMEND || mRoomListType == RoomListType.NEW_STAR_RECOMMEND) ? RECOMMAND_STAR_SIZE : 30) : PublicAPI.getRoomListByTag(this.mTag, page)))
                .enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // Clears the refreshing or loading state even on failure; without it the busy
                // check in onRefresh and loadMore would block every later request.
                mUltimateRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomListResult roomListResult = (RoomListResult) result;
                // Page and size are stamped on the response so later next-page computations can
                // read them from mResult; the size matches what was requested, 50 for the two
                // recommend types and 30 otherwise.
                roomListResult.setPage(page);
                roomListResult.setSize((mRoomListType == RoomListType.RECOMMEND || mRoomListType == RoomListType.NEW_STAR_RECOMMEND) ? RECOMMAND_STAR_SIZE : 30);
                mIsAllDataLoaded = roomListResult.isAllDataLoaded();
                // On refresh the new page replaces the old list; on load-more it is combined with
                // the pages already held.
                mResult = (RoomListResult) ResultUtils.combineResult(isRefresh ? null : mResult, roomListResult);

                setSourceChannel(mResult);

                mAdapter.setDataResult(mResult);
                mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);

                // Load-more is re-enabled only for the types that page; for RECOMMEND,
                // NEW_STAR_RECOMMEND and FREE_GIFT it stays off as set in onCreate.
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.setLoadMoreEnabled(false);
                } else if (mRoomListType != RoomListType.RECOMMEND && mRoomListType != RoomListType.NEW_STAR_RECOMMEND
                        && mRoomListType != RoomListType.FREE_GIFT) {
                    mUltimateRecyclerView.setLoadMoreEnabled(true);
                }
                mAdapter.notifyDataSetChanged();
                // Ends the refreshing or loading state, which lets the next onRefresh or loadMore
                // through.
                mUltimateRecyclerView.refreshComplete();
            }

        });
    }


    private void setSourceChannel(RoomListResult mResult) {
        if (mResult.getDataList().size() >= 2) {
            mResult.getDataList().get(1);
        }
    }

    /**
     * Orders the list in place by real visitor count, highest first, by returning rhs minus lhs; a
     * null result is left untouched. Example: comparing lhs 5 with rhs 9 returns 4, a positive
     * value, so the entry with 9 comes first.
     */
    public void sort(RoomListResult listResult) {
        if (listResult != null) {
            Collections.sort(listResult.getDataList(), new Comparator<RoomListResult.Data>() {
                @Override
                public int compare(RoomListResult.Data lhs, RoomListResult.Data rhs) {
                    return rhs.getRealVisitorCount() - lhs.getRealVisitorCount();
                }
            });
        }
    }

}
