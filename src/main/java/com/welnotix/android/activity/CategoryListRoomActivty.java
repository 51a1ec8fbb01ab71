/*
 * Lists the rooms of one category in a multi-column pull-to-refresh list, using the id from the
 * intent's "id" extra. onCreate reads the extras and builds the list, an invisible gap header and
 * the adapter over the shared mRoomList. It then fetches the rooms once, and onRefresh fetches
 * them again. When the CATEGORY_TYPE extra is true, a location fragment is added and the refresh
 * layout is hidden. A "切换" text action is also added that forwards clicks to that fragment. The
 * public setActionBarTitle and hiddenTextAction update the title and that action.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.CompetitionInfoResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.main.LBSCategoryRoomListFragment;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.ItemGapView;
import com.welnotix.android.widget.common.refreshview.PullToRefreshLayout;
import com.welnotix.android.widget.common.refreshview.PullableMulitColumnListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryListRoomActivty extends BaseSlideClosableActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Intent extra key. True turns on city mode, with the location fragment and the switch action.
     */
    public static final String CATEGORY_TYPE = "category_type";
    /**
     * Owned together with mAdapter. It is refilled in place, so notifyDataSetChanged is enough for
     * the adapter to show new rows.
     */
    private List<RoomListResult.Data> mRoomList = new ArrayList<RoomListResult.Data>();
    private RoomListAdapter mAdapter;
    private PullableMulitColumnListView mRoomListView;
    private PullToRefreshLayout mRefreshView;
    /**
     * Category id sent with every request. It is 0 when the extra is missing.
     */
    private long mId = 0;
    private ItemGapView headerView;
    private String mTitle = "";
    private String mClickUrl = "";
    private boolean mCityDispFlag = false;
    /**
     * Created only in city mode, so hiddenTextAction does nothing in the other mode.
     */
    private TextAction mSwitchAction;

    /**
     * The list is made visible and marked refreshing before the request. On success the header
     * becomes visible, and a non-empty room list replaces mRoomList. An empty or null list hides
     * the list view instead and leaves the old rows in mRoomList.
     */
    private void getSearchCategoryRoomList(final long id) {
        mRoomListView.setRefreshing(true);
        mRoomListView.setVisibility(View.VISIBLE);

        PublicAPI.getCategoryRoomList(id).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                // The callback is raw, so the result arrives as BaseResult and is cast here.
                CompetitionInfoResult competitionInfoResult = (CompetitionInfoResult) result;
                headerView.setVisibility(View.VISIBLE);
                // With a null result nothing below runs, so the refreshing flag and refresh state
                // keep their current values.
                if (competitionInfoResult != null) {
                    CompetitionInfoResult.Info info = competitionInfoResult.getData().getInfo();
                    List<RoomListResult.Data> roomlist = competitionInfoResult.getData().getRoomList();
                    if (roomlist != null && roomlist.size() > 0) {
                        mRoomList.clear();
                        mRoomList.addAll(roomlist);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRoomListView.setVisibility(View.GONE);
                    }
                    mRoomListView.setRefreshing(false);
                    mRefreshView.setRefreshState(PullToRefreshLayout.SUCCEED);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {

                mRoomListView.setRefreshing(false);
                mRefreshView.setRefreshState(PullToRefreshLayout.FAIL);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list_room_layout);
        Intent intent = getIntent();
        // Without an intent the defaults stay in place: id 0, empty title and URL, and city mode
        // off.
        if (intent != null) {
            mId = intent.getLongExtra("id", 0);
            mTitle = intent.getStringExtra("title");
            mClickUrl = intent.getStringExtra("click_url");
            mCityDispFlag = intent.getBooleanExtra(CATEGORY_TYPE, false);
        }
        this.getActionBarController().setTitle(mTitle);
        mRoomListView = (PullableMulitColumnListView) findViewById(R.id.category_room_list_view);
        // 下拉刷新控件
        mRefreshView = (PullToRefreshLayout) findViewById(R.id.search_refresh_view);
        if (mCityDispFlag) {
            LBSCategoryRoomListFragment lbsFragment = new LBSCategoryRoomListFragment();
            lbsFragment = LBSCategoryRoomListFragment.newInstance(false, "");
            // The tag "city_layout" is how the switch action's click finds this fragment again.
            getSupportFragmentManager().beginTransaction().add(R.id.city_fragment_layout, lbsFragment, "city_layout")
                    .commit();
            // Only the room list's refresh layout is hidden. The room request at the end of
            // onCreate still runs in city mode.
            mRefreshView.setVisibility(View.GONE);
            mSwitchAction = this.getActionBarController().addTextAction("切换");
            mSwitchAction.setOnActionClickListener(new OnActionClickListener() {

                @Override
                public void onClick(Action item) {
                    LBSCategoryRoomListFragment lbsFragment = (LBSCategoryRoomListFragment) getSupportFragmentManager()
                            .findFragmentByTag("city_layout");
                    lbsFragment.onClickSwitchCity();
                }
            });
        }
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setupRefresh();
        mRefreshView.setPullEnabled(false);
        mRoomListView.initListView();
        mRoomListView.setSelection(0);
        mRoomListView.setVerticalScrollBarEnabled(false);
        mRoomListView.setupColumns();
        mRoomListView.setupFooter();

        // ItemGapView inflates its gap row itself when it is built.
        headerView = new ItemGapView(this);
        // INVISIBLE keeps the header's space in the list without drawing it. The first successful
        // response makes it visible.
        headerView.setVisibility(View.INVISIBLE);
        mRoomListView.addHeaderView(headerView);

        // The adapter reads mRoomList directly, which is why later loads clear and refill that
        // same list.
        mAdapter = new RoomListAdapter(this, mRoomList);
        mRoomListView.setAdapter(mAdapter);
        mRoomListView.enableLoadMore();
        // The first load. Later loads come only through onRefresh.
        getSearchCategoryRoomList(mId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The display flag goes straight to setShown, so true shows the switch action and false hides
     * it.
     */
    public void hiddenTextAction(boolean display) {
        if (mSwitchAction != null) {
            mSwitchAction.setShown(display);
        }
    }

    /**
     * dispFlag picks between the city-name title and the no-location title, and cityFlag true
     * hides the switch action. Example: (true, false, "X") sets the title "同城主播-X" and shows the
     * action.
     */
    public void setActionBarTitle(boolean dispFlag, boolean cityFlag, String cityName) {
        if (dispFlag) {
            getActionBarController().setTitle("同城主播-" + cityName);
        } else {
            getActionBarController().setTitle("同城主播-无法获取定位信息");
        }

        if (cityFlag) {
            hiddenTextAction(false);
        } else {
            hiddenTextAction(true);
        }
    }

    /**
     * Load-more is enabled on the list, but this method sends no request.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh repeats the request for the same id and replaces the rows on success.
        getSearchCategoryRoomList(mId);

    }
}
