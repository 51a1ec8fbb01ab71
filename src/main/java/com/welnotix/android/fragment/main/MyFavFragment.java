/*
 * Shows the user's followed stars as a list: live ones first, ordered by visitor count, then
 * offline ones, with one random recommended room on top when none is live. A pull refresh, update,
 * logout, or a successful login while visible sends REQUEST_FAV_STAR_LIST_FORCE through
 * CommandCenter. The success command, routed by onLoadCommandMap, starts a RefreshDataAsyncTask.
 * That task rebuilds the lists from the cached follow list in the background, then, on the main
 * thread, hands them to the adapter, broadcasts the count and toggles the no-data view. Follow
 * add/delete commands and refreshDelayWithoutData rebuild from the cache without sending a
 * request.
 */
package com.welnotix.android.fragment.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MyFavListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyFavFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, OnDataChangeObserver, PullRefreshLayout.OnRefreshListener, OnSlidingUpListener, RefreshDelayWithoutData, Updatable {
    private static final String TAG = MyFavFragment.class.getSimpleName();
    /**
     * Built once and reused by later onCreateView calls.
     */
    private View mRootView = null;
    private RelativeLayout mNoDataView = null;
    private PullRefreshLayout mRefreshView = null;
    private ListView mListView = null;
    private boolean isMeasured;
    /**
     * Never modified in place; refreshData swaps in a new list, which onPostExecute and
     * updateEmptyStatus then read.
     */
    private List<FavStarInfo> mStarsList = new ArrayList<>();
    private RefreshDataAsyncTask mRefreshDataAsyncTask;
    /**
     * Set only by requestFavStarList. The success and failure handlers act only while it is true,
     * so list commands this fragment did not request neither rebuild the list nor stop its
     * spinner.
     */
    private boolean mManualRefresh;
    private MyFavListAdapter mAdapter;
    private ArrayList<RoomListResult.Data> mRoomList = new ArrayList<>();

    public static MyFavFragment newInstance() {
        return new MyFavFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are dropped in onDestroy through unregister(this).
        DataChangeNotification.getInstance().register(IssueKey.LOAD_IMAGE,
                this, ObserverGroup.getGroup());
        DataChangeNotification.getInstance().register(IssueKey.CLEAR_IMAGE,
                this, ObserverGroup.getGroup());
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> methodMap)
            throws NoSuchMethodException {
        // Binds command ids to handler methods by name. Each string must stay equal to the name of
        // a public method below, or the handler is not found.
        CommandMapBuilder.of(this, methodMap)
                .register(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS,
                        "onRequestFavStarListSuccess")
                .register(CommandID.REQUEST_FAV_STAR_LIST_FAIL,
                        "onRequestFavStarListFailed")
                .register(CommandID.DEL_FAV_STAR_SUCCESS,
                        "onDelFavStarSuccess")
                .register(CommandID.ADD_FAV_STAR_SUCCESS,
                        "onAddFavStarSuccess")
                .register(CommandID.LOGIN_FINISHED,
                        "onLoginFinish").register(CommandID.LOGOUT, "onLogout");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On the first call the view tree is built. On later calls the cached root is detached
        // from its old parent, by clearing that parent's children, so it can be returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_fav, null);
            mRefreshView = (PullRefreshLayout) mRootView.findViewById(R.id.tag_star_refresh_view);
            mListView = (ListView) mRootView.findViewById(R.id.tag_star_list_view);
            mNoDataView = (RelativeLayout) mRootView.findViewById(R.id.nodata_view);
            mNoDataView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);
            mRefreshView.setOnRefreshListener(this);
            mRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            // Plain 8 dp spacer row added as a list footer, below the last item.
            View mFooterView = new View(getActivity());
            mFooterView.setBackgroundResource(R.color.main_bg);
            mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8)));
            mListView.addFooterView(mFooterView);
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
            mAdapter = new MyFavListAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        } else {
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();

            if (null != viewGroup) {
                viewGroup.removeAllViews();
            }
        }

        return mRootView;
    }

    private void requestFavStarList() {
        // The flag must be set before sending, or the reply commands would be ignored.
        mManualRefresh = true;
        CommandCenter.getInstance().send(new Command(CommandID.REQUEST_FAV_STAR_LIST_FORCE));
    }

    public void onRequestFavStarListSuccess() {
        if (mManualRefresh) {
            // The rebuild runs from the cache, which the forced request has just refreshed; the
            // spinner stops as soon as the task is started, not when it finishes.
            starRefreshDataAsyncTask();
            mRefreshView.setRefreshing(false);
            mManualRefresh = false;
        }
    }

    public void onRequestFavStarListFailed() {
        if (mManualRefresh) {
            mRefreshView.setRefreshing(false);
            mManualRefresh = false;
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It rebuilds the list from the cached follow list and
     * publishes it through mStarsList and mRoomList, which onPostExecute reads.
     */
    private void refreshData() {
        // A null cache, null data, or an empty follow list leaves starList empty, which later
        // turns on the no-data view.
        FavStarListResult cache = Cache.getFavStarList();
        final List<FavStarInfo> starList = new ArrayList<>();
        final List<FavStarInfo> offlineStarList = new ArrayList<>();
        ArrayList<RoomListResult.Data> newRoomList = new ArrayList<>();
        if (null != cache) {
            FavStar data = cache.getData();
            if (null != data) {
                List<FavStar.StarInfo> favList = data.getStarInfoList();
                if (null != favList && favList.size() > 0) {
                    // Stays true only when no followed room is live; only then is a recommendation
                    // added.
                    boolean getRecommendData = true;
                    for (int i = 0; i < favList.size(); i++) {
                        FavStar.Room room = favList.get(i).getRoom();
                        FavStarInfo activeStar = new FavStarInfo();
                        if (room.isLive()) {
                            getRecommendData = false;
                        }
                        activeStar.setIsLive(room.isLive());
                        activeStar.setNickName(room.getNickName());
                        activeStar.setType(0);
                        activeStar.setRoomId(room.getId());
                        activeStar.setStarId(room.getStarId());
                        activeStar.setRoomPicUrl(room.getPicUrl());
                        activeStar.setUserPicUrl(room.getPic());
                        activeStar.setVisitorCount(room.getFakeVisitorCount());
                        activeStar.setFollowers(room.getFollowers());
                        activeStar.setLiveType(room.getLiveType());
                        activeStar.setTimestamp(room.getTimeStamp());
                        activeStar.setFinance(room.getFinance());

                        if (activeStar.isLive()) {
                            starList.add(activeStar);
                        } else {
                            offlineStarList.add(activeStar);
                        }
                    }
                    if (starList.size() > 0) {
                        // Sorts live stars by visitor count, highest first, by subtracting the
                        // first from the second. Example: counts 50 and 120 give 120 then 50.
                        Collections.sort(starList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                FavStarInfo log1 = (FavStarInfo) o1;
                                FavStarInfo log2 = (FavStarInfo) o2;
                                return log2.getVisitorCount() - log1.getVisitorCount();
                            }
                        });
                    }
                    if (offlineStarList.size() > 0) {
                        // Offline stars follow the live ones in the order the cache lists them.
                        starList.addAll(offlineStarList);
                    }

                    if (getRecommendData) {
                        FavStarInfo pushStar = getRecommendStar();
                        if (pushStar != null) {
                            // The recommendation goes in at index 0, so it is counted in the
                            // broadcast size and in the empty check.
                            starList.add(0, pushStar);
                        }

                    }

                }
            }
        }

        // The room list is filled only under the new room style; otherwise the adapter receives an
        // empty room list.
        if (LiveCommonData.isNewRoomStyle() && starList.size() > 0) {
            for (FavStarInfo starData : starList) {
                RoomListResult.Data data = new RoomListResult.Data();
                data.setIsLive(starData.isLive());
                data.setStarId(starData.getStarId());
                data.setRoomId(starData.getRoomId());
                data.setPicUrl(starData.getUserPicUrl());
                data.setNickName(starData.getNickName());
                data.setCoverUrl(starData.getRoomPicUrl());
                newRoomList.add(data);
            }
        }

        // Both fields are replaced together at the end, so onPostExecute reads a matching pair.
        mRoomList = newRoomList;
        mStarsList = starList;
    }

    /**
     * Returns null when the plaza cache is missing or its recommendation list is empty; the empty
     * check is needed because Random.nextInt(0) throws. Otherwise it picks a uniform index in [0,
     * size); with 4 rooms that is 0 to 3. The room's id fills both the room id and the star id,
     * and its picture URL fills both image fields.
     */
    private FavStarInfo getRecommendStar() {
        PlazaData cache = Cache.getPlazaData();
        if (cache == null || cache.getRecommandRoomList().isEmpty()) {
            return null;
        }
        List<RoomListResult.Data> list = cache.getRecommandRoomList();
        int maxSize = list.size();
        Random random = new Random();
        int number = random.nextInt(maxSize);
        RoomListResult.Data room = cache.getRecommandRoomList().get(number);
        FavStarInfo favStarInfo = new FavStarInfo();
        favStarInfo.setUserPicUrl(room.getPicUrl());
        favStarInfo.setNickName(room.getNickName());
        favStarInfo.setIsLive(true);
        favStarInfo.setRecommend(true);
        favStarInfo.setFinance(room.getFinance());
        favStarInfo.setRoomId(room.getId());
        favStarInfo.setStarId(room.getId());
        favStarInfo.setRoomPicUrl(room.getPicUrl());
        favStarInfo.setVisitorCount(room.getFakeVisitorCount());
        favStarInfo.setFollowers(room.getFollowers());
        favStarInfo.setLiveType(room.getLiveType());
        return favStarInfo;
    }

    /**
     * Raw AsyncTask whose doInBackground returns nothing; the results travel through mStarsList
     * and mRoomList instead.
     */
    private class RefreshDataAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            refreshData();
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Broadcasts the count including any recommended entry.
            DataChangeNotification.getInstance().notifyChange(
                    IssueKey.ISSUE_GET_MY_FAV_STAR_NUM, mStarsList.size());
            mAdapter.setRoomList(mRoomList);
            mAdapter.setStarList(mStarsList);
            mAdapter.notifyDataSetChanged();
            updateEmptyStatus();
        }
    }

    private void starRefreshDataAsyncTask() {
        // Only a task in the RUNNING state is cancelled; a cancelled task does not reach
        // onPostExecute. A task that is still pending stays queued.
        if (mRefreshDataAsyncTask != null && mRefreshDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshDataAsyncTask.cancel(true);
        }
        mRefreshDataAsyncTask = new RefreshDataAsyncTask();
        mRefreshDataAsyncTask.execute();
    }

    private void updateEmptyStatus() {
        LogUtils.debug(TAG, "updateEmptyStatus");
        // INVISIBLE hides the no-data view but keeps its layout space.
        if (mStarsList.size() == 0) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.debug(TAG, "refreshDelayWithoutData");
        // Hidden fragments skip the rebuild; it runs again when the list is requested next.
        if (isVisible()) {
            starRefreshDataAsyncTask();
        }
    }

    public void onDelFavStarSuccess(Long id) {
        LogUtils.debug(TAG, "onDelFavStarSuccess");
        starRefreshDataAsyncTask();
    }

    public void onAddFavStarSuccess(Long id) {
        LogUtils.debug(TAG, "onAddFavStarSuccess");
        starRefreshDataAsyncTask();
    }

    public void onLoginFinish(CommonResult commonResult) {
        LogUtils.debug(TAG, "onLoginFinish");
        // Only a successful login refetches, and only while the fragment is visible.
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            if (isVisible()) {
                requestFavStarList();
            }
        }
    }

    public void onLogout() {
        LogUtils.debug(TAG, "onLogout");
        requestFavStarList();
        // Runs right after the request is sent, so it reflects the list from before logout until
        // the reply rebuilds it.
        updateEmptyStatus();
    }

    @Override
    public void update() {
        LogUtils.debug(TAG, "update");
        requestFavStarList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().unregister(this);
    }

    @Override
    public void onRefresh() {
        requestFavStarList();
    }

    @Override
    public void onGlobalLayout() {
        if (isMeasured == false) {
            isMeasured = true;
        }
    }

    @Override
    public void slidingUp() {
        if (mListView != null) {
            // Scrolls back to the first row without requesting new data.
            mListView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        // With AppUtils.isDaguanRecommendDisplayed false, a random live room from LiveUtils is
        // opened, and nothing happens if none is found. Otherwise the first room from
        // PublicAPI.getDataGrandRoomList is opened; a failed request or an empty list shows a long
        // toast instead.
        if (v.getId() == R.id.nodata_click_tv) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAV_ENCOUNTER.getLabel();
            if (!AppUtils.isDaguanRecommendDisplayed()) {
                RoomListResult.Data roomData = LiveUtils.pickRandomLiveRoom(0);
                if (roomData != null) {
                    ShowUtils.openRoomFromList(getActivity(), roomData, "关注邂逅");
                }
            } else {
                PublicAPI.getDataGrandRoomList(UserUtils.getUserId(), 0, 0, 1, 0).enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        PromptUtils.showLongToast("暂无推荐");
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        RoomListResult roomListResult = (RoomListResult) baseResult;
                        // The result is checked for null and an empty list before the first
                        // element is taken, so an empty reply shows the same toast as a failed
                        // request.
                        if (roomListResult != null && roomListResult.getDataList().size() > 0) {
                            RoomListResult.Data roomData = roomListResult.getDataList().get(0);
                            ShowUtils.openRoomFromList(MyFavFragment.this.getActivity(), roomData, "关注邂逅");
                        } else {
                            PromptUtils.showLongToast("暂无推荐");
                        }
                    }
                    
                });
            }
        }
    }

}
