/*
 * Shows live rooms for one province in a pull-to-refresh list, 30 rooms per page. onCreateView
 * builds the list and fires a LOCATION command, and the LOCATION_SUCCESS result comes back through
 * the command map to onLocationSuccess. That method turns the province into a short name, stores
 * it in mCurrentProvince, sets the host activity's title and refreshes. A city picked in
 * ChooseCityActivity replaces the province the same way through onActivityResult. Refresh and
 * load-more both go through requestRoomList, which merges each page into the adapter and switches
 * between the list and the empty-state panel.
 */
package com.welnotix.android.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welnotix.android.R;
import com.welnotix.android.adapter.BaseRoomListAdapter;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.activity.CategoryListRoomActivty;
import com.welnotix.android.activity.ChooseCityActivity;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.support.lbs.Address;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Map;

public class LBSRoomListFragment extends BaseFragment implements OnDataChangeObserver, OnSlidingUpListener, RefreshDelayWithoutData,
        Updatable, ZrcListView.LoadStateListener, ZrcListView.LoadMoreListener, ZrcListView.RefreshListener {

    /**
     * Holds the accumulated RoomListResult, which is the starting point for computing the next
     * page on load-more.
     */
    private BaseRoomListAdapter mAdapter;
    private ZrcListView mListView;
    /**
     * Limits REQUEST_FAV_STAR_SUCCESS to a single redraw; after the first one, that key is ignored
     * in onDataChanged.
     */
    private boolean mFirstUpdateFavStar = true;
    private LinearLayout mNoDataStatelayout;
    private RoundTextView mSelectCityBtn;
    /**
     * Overwritten after every successful page and reported to the list through isAllDataLoaded.
     */
    private boolean mIsAllLoaded = false;
    /**
     * Null until location succeeds or a city is picked; passed to the city room API exactly as
     * stored.
     */
    private String mCurrentProvince;
    /**
     * Opens the city picker when the clicked view has the id txt_change_city; the result arrives
     * in onActivityResult.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txt_change_city) {
                startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class), BaseActivity.REQUEST_CODE_CHOOSE_CITY);
            }
        }
    };

    /**
     * A null province selects state 1, the panel asking for location or a city choice; any other
     * value shows the list.
     */
    private void assertProvince() {
        if (mCurrentProvince == null) {
            setDispState(1);
        } else {
            setDispState(3);
        }
    }

    /**
     * Answers ZrcListView.LoadStateListener with the flag taken from the latest successful
     * response.
     */
    @Override
    public boolean isAllDataLoaded(){
        return mIsAllLoaded;
    }

    private void checkIfAllDataLoaded(RoomListResult roomListResult){
        mIsAllLoaded = roomListResult.isAllDataLoaded();
    }

    public static LBSRoomListFragment newInstance() {
        return new LBSRoomListFragment();
    }

    /**
     * Only a RESULT_OK from the city-picker request is handled, so cancelling the picker keeps the
     * current province and list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BaseActivity.REQUEST_CODE_CHOOSE_CITY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String pickCityName = data.getStringExtra("city_name");
                // An empty or missing city name is ignored, leaving the province and the loaded
                // rooms unchanged.
                if (!StringUtils.isEmpty(pickCityName)) {
                    mCurrentProvince = pickCityName;
                    // The cast requires the host activity to be a CategoryListRoomActivty; any
                    // other host throws ClassCastException here.
                    CategoryListRoomActivty activity = (CategoryListRoomActivty) getActivity();
                    activity.setActionBarTitle(true, true, mCurrentProvince);
                    // Refreshes the list so rooms for the newly picked city replace the old ones.
                    mListView.refresh();
                }
            }
        }
    }

    /**
     * Registers this fragment for five notification keys in the default group; all of them arrive
     * in onDataChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_FAV_STAR_SUCCESS, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this, ObserverGroup.getDefaultGroup());
    }

    /**
     * Builds the list, the empty-state panel and the adapter, then asks for the device location,
     * whose answer arrives later in onLocationSuccess.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lbs_room_list_fragment_layout, null);

        mListView = (ZrcListView) v.findViewById(R.id.refresh_load_list_view);
        // No dividers, no fading edge and no scrollbar, so the room cards are drawn edge to edge.
        mListView.setDividerSize(0);
        mListView.setDividerDrawable((Drawable) null);
        mListView.setCacheColor(0);
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);

        // The fragment is its own refresh, load-more and load-state listener; the casts pick which
        // interface each setter receives.
        mListView.setOnRefreshStartListener((ZrcListView.RefreshListener) this);
        mListView.setOnLoadMoreStartListener((ZrcListView.LoadMoreListener) this);
        mListView.setLoadStateListener((ZrcListView.LoadStateListener) this);
        // Footer text shown once no more pages are available, taken from a string resource.
        mListView.getFooter().setNoMoreText(R.string.no_star_in_province);
        mListView.setVisibility(View.VISIBLE);

        mNoDataStatelayout = (LinearLayout) v.findViewById(R.id.id_no_data_state);
        // Button inside the empty-state panel that opens the city picker.
        mSelectCityBtn = (RoundTextView) v.findViewById(R.id.meet_room);
        mSelectCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSwitchCity();
            }
        });

        // The category label is handed to the adapter before it is attached to the list.
        mAdapter = new RoomListAdapter(getActivity());
        mAdapter.setCategory("同城");
        mListView.setListAdapter(mAdapter);

        // 请求定位
        CommandCenter.getInstance().execute(new Command(CommandID.LOCATION));

        return v;
    }

    /**
     * Same request code as the click listener, so the picked city is handled by onActivityResult
     * either way.
     */
    public void onClickSwitchCity() {
        // 启动城市选择界面
        startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class), BaseActivity.REQUEST_CODE_CHOOSE_CITY);
    }

    /**
     * Maps LOCATION_SUCCESS to onLocationSuccess by method name through reflection; renaming that
     * public method makes registration throw NoSuchMethodException.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this,map).register(CommandID.LOCATION_SUCCESS,"onLocationSuccess");
    }

    /**
     * Called with the located address; the province name is looked up in the short-name map, and a
     * province missing from the map yields null.
     */
    public void onLocationSuccess(BDLocation location) {
        String city = Address.getShortProvinceNames().get(location.getProvince());
        // When no short name is found, the title is set with both flags false and mCurrentProvince
        // keeps its earlier value, which is null on first run.
        if (!StringUtils.isEmpty(city)) {
            ((CategoryListRoomActivty) getActivity()).setActionBarTitle(true, true, city);
            // Stored even when the fragment is hidden, so a later refresh loads the located
            // province.
            mCurrentProvince = city;
            // Refreshes at once only while visible; otherwise loading waits for update or
            // refreshDelayWithoutData.
            if(this.isVisible()) mListView.refreshDirectly();
        } else {
            ((CategoryListRoomActivty) getActivity()).setActionBarTitle(false, false, city);
        }
    }

    /**
     * LOAD_IMAGE redraws rows, and CLEAR_IMAGE drops images held by the list. Because && binds
     * tighter than ||, REQUEST_FAV_STAR_SUCCESS redraws only while mFirstUpdateFavStar is still
     * true, whereas ADD_FOLLOWING_SUCCESS and DEL_FAVORITE_STAR redraw every time.
     */
    @Override
    public void onDataChanged(IssueKey action, Object obj) {
        if (IssueKey.LOAD_IMAGE.equals(action)) {
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(action)) {
            ImageUtils.clearImages(mListView);
        } else if (IssueKey.REQUEST_FAV_STAR_SUCCESS.equals(action) && mFirstUpdateFavStar
                || IssueKey.ADD_FOLLOWING_SUCCESS.equals(action) || IssueKey.DEL_FAVORITE_STAR.equals(action)) {
            // Cleared on any of the three follow-related keys, so a follow or unfollow also stops
            // later REQUEST_FAV_STAR_SUCCESS redraws.
            mFirstUpdateFavStar = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Intentionally does nothing for this list.
     */
    @Override
    public void slidingUp() {
    }

    /**
     * Auto-refreshes only when visible, not already refreshing and scrolled to the top, so a
     * reload never interrupts a running refresh or a scrolled-down reader.
     */
    @Override
    public void update() {
        if (this.isVisible() && !mListView.isRefreshing() && mListView.isAtTop()) {
            mListView.autoRefresh();
        }
    }

    /**
     * Loads only when the list is empty, which covers a first display before any data arrived.
     */
    @Override
    public void refreshDelayWithoutData() {
        if (this.isVisible() && mAdapter.getCount() == 0 && !mListView.isRefreshing()) {
            mListView.autoRefresh();
        }
    }

    /**
     * Appends the next page after the rooms already loaded.
     */
    @Override
    public void onLoadMoreStart() {
        requestRoomList(false);
    }

    /**
     * Reloads from scratch; the merge in requestRoomList discards the old rooms.
     */
    @Override
    public void onRefreshStart() {
        requestRoomList(true);
    }

    /**
     * On refresh, null is passed so the page does not depend on the loaded result; on load-more,
     * the page follows from the accumulated result. The size 30 must match the one sent to the API
     * and stamped on the result below.
     */
    private void requestRoomList(final boolean isRefresh) {
        final int page = ResultUtils.getNextPage(isRefresh ? null : (RoomListResult) mAdapter.getResult(), 30);
        PublicAPI.getCityRoomList(mCurrentProvince, page, 30).execute(new RequestCallback() {
            // Runs in the request callback; the page and refresh flag are captured as final values
            // from the call that started it.
            @Override
            public void onRequestSuccess(BaseResult result) {
                final RoomListResult roomListResult = (RoomListResult) result;
                // Stamping page and size lets the next getNextPage call work from this result
                // after it has been merged.
                roomListResult.setPage(page);
                roomListResult.setSize(30);

                checkIfAllDataLoaded(roomListResult);

                RoomListResult abandonedRoomResultList = (RoomListResult) mAdapter.getResult();
                // On refresh the old result is passed as null and discarded; on load-more the new
                // page is merged with what the adapter already holds.
                final RoomListResult newRoomResultList = (RoomListResult) ResultUtils.combineResult(isRefresh ? null:abandonedRoomResultList, roomListResult);

                mAdapter.setResult(newRoomResultList);
                mAdapter.notifyDataSetChanged();

                // An empty merged list shows state 2, the panel saying the city has no streamers;
                // anything else shows the list.
                if (newRoomResultList.getDataList().size() == 0) setDispState(2);
                else setDispState(3);

                // Shared recently-viewed and followed-star live states are updated from the new
                // page only, not from the merged list.
                ShowUtils.updateRecentlyViewStatus(roomListResult);
                FollowedStarUtils.updateStarLiveStatus(roomListResult);

                // Ends the list's loading state matching the request type and logs the analytics
                // event under a refresh or load-more label.
                if (isRefresh) {
                    mListView.setRefreshSuccess();
                    MobclickAgent.onEvent(getActivity(), "直播广场各页面加载", UmengConfig.LivePlazaPage.LBS_ROOM.getLabel());
                } else {
                    mListView.setLoadMoreSuccess();
                    MobclickAgent.onEvent(getActivity(), "直播广场各页面加载", UmengConfig.LivePlazaPage.LBS_ROOM_MORE.getLabel());
                }
            }

            // Ends the matching loading state; the server code is passed to handleResultCode only
            // while the fragment is visible.
            @Override
            public void onRequestFailure(BaseResult result) {
                final RoomListResult roomListResult = (RoomListResult) result;
                if (isRefresh) mListView.setRefreshFail();
                else mListView.setLoadMoreFail();
                if(isVisible())AppUtils.handleResultCode(roomListResult.getCode());
            }
        });
    }

    // 1: 未定位, 2: 当前城市无主播, 3: 显示列表
    private void setDispState(int state) {
        // Every state first shows the panel and hides the list. States 1 and 2 set the panel text,
        // and state 3 swaps the two back. Any other value leaves the panel showing whatever text
        // it last had.
        mNoDataStatelayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        if (state == 1) {
            TextView textView = (TextView) mNoDataStatelayout.findViewById(R.id.id_desc_info);
            textView.setText("请开启手机定位功能\n或者直接选择你想看的城市的主播~");
        } else if (state == 2) {
            TextView textView = (TextView) mNoDataStatelayout.findViewById(R.id.id_desc_info);
            textView.setText("当前位置暂无主播开播\n选择其它城市看看吧~");
        } else if (state == 3) {
            mNoDataStatelayout.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
