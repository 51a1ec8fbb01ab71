/*
 * Shows the anchors the user guards, with live ones first. requestGuardStarList sets
 * mManualRefresh and sends a command. The finish command reaches onRequestGuardStarsFinish through
 * the reflective map built in onLoadCommandMap, and on success it starts RefreshDataAsyncTask.
 * That task rebuilds the list from Cache off the main thread, then gives it to the adapter and
 * updates the empty view. Pull-to-refresh, update(), login and logout all lead back to the same
 * request. refreshDelayWithoutData rebuilds from the cache without a request. The empty view's
 * button opens either a random live room or the first recommended room.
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
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MyGuardListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.data.GuardStar;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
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

/**
 * 我的-守护主播
 *
 */

public class MyGuardFragment extends BaseFragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, OnDataChangeObserver, PullRefreshLayout.OnRefreshListener,
        OnSlidingUpListener, RefreshDelayWithoutData, Updatable {

    private View mRootView = null;

    private RelativeLayout mNoDataView = null;

    private PullRefreshLayout mRefreshView = null;

    private ListView mListView = null;

    /**
     * Replaced, never changed in place: refreshData assigns a new list on the background thread,
     * and onPostExecute and updateEmptyStatus read it on the main thread.
     */
    private List<FavStarInfo> mStarsList = new ArrayList<>();

    private boolean isMeasured;

    private MyGuardListAdapter mAdapter;

    /**
     * Keeps the latest task so that a running one can be cancelled before a new one starts.
     */
    private RefreshDataAsyncTask mRefreshDataAsyncTask;

    /**
     * True from sending a request until its finish callback runs; finish commands that arrive
     * while it is false are ignored.
     */
    private boolean mManualRefresh;

    private static final String TAG = MyGuardFragment.class.getSimpleName();

    public static MyGuardFragment newInstance() {
        return new MyGuardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are removed in onDestroy.
        DataChangeNotification.getInstance().register(IssueKey.LOAD_IMAGE, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().register(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getDefaultGroup());
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Methods are bound by name, so these strings must match the public handler methods below
        // exactly.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH, "onRequestGuardStarsFinish")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register(CommandID.LOGOUT, "onLogout");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated; on reuse it is
        // detached from its old parent so it can be returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_fav, null);

            mRefreshView = (PullRefreshLayout) mRootView.findViewById(R.id.tag_star_refresh_view);
            mListView = (ListView) mRootView.findViewById(R.id.tag_star_list_view);
            mNoDataView = (RelativeLayout) mRootView.findViewById(R.id.nodata_view);

            mNoDataView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);
            ((TextView) mNoDataView.findViewById(R.id.nodata_text)).setText("没有守护的主播");

            mRefreshView.setOnRefreshListener(this);
            mRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            View footerView = new View(getActivity());
            footerView.setBackgroundResource(R.color.main_bg);
            // An 8 dp spacer in the page background colour below the last row.
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8)));
            mListView.addFooterView(footerView);
            mListView.setDividerHeight(0);
            mAdapter = new MyGuardListAdapter(getActivity());
            mListView.setAdapter(mAdapter);

            // The first load starts as soon as the view is first built.
            requestGuardStarList();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                // removeAllViews clears every child of that parent, not only this root view.
                parent.removeAllViews();
            }
        }

        return mRootView;
    }

    private void requestGuardStarList() {
        // The flag is set before sending so that the finish callback accepts the response.
        mManualRefresh = true;
        CommandCenter.getInstance().send(new Command(CommandID.REQUEST_MY_GUARD_STAR_LIST));
    }

    public void onRequestGuardStarsFinish(CommonResult commonResult) {
        LogUtils.debug(TAG, "onRequestGuardStarsFinish");
        // On failure the list keeps its old contents, but the refresh spinner still stops and the
        // flag is reset.
        if (mManualRefresh) {
            if (commonResult.getResultCode() == ResultCode.SUCCESS) {
                starRefreshDataAsyncTask();
            }
            mRefreshView.setRefreshing(false);
            mManualRefresh = false;
        }
    }

    private void refreshData() {
        // Uses whatever Cache holds now; a null result or an empty list leaves mStarsList empty.
        MyGuardStarListResult result = Cache.getMyGuardStars();
        List<FavStarInfo> liveList = new ArrayList<>();
        List<FavStarInfo> nonliveList = new ArrayList<>();
        if (result != null && result.getDataList().size() > 0) {
            long now = System.currentTimeMillis();
            for (GuardStar data : result.getDataList()) {
                // Only guards that expire after the current time are kept; an entry whose
                // expireTime equals now is dropped.
                if (data.getExpireTime() > now) {
                    FavStarInfo starInfo = new FavStarInfo();
                    starInfo.setIsLive(data.isLive());
                    starInfo.setNickName(data.getNickName());
                    starInfo.setRoomId(data.getRoomId());
                    starInfo.setStarId(data.getId());
                    starInfo.setRoomPicUrl(data.getPic());
                    // The same picture URL serves as both room and user picture.
                    starInfo.setUserPicUrl(data.getPic());
                    starInfo.setVisitorCount(data.getVisiterCount());
                    starInfo.setLiveType(data.getLiveType());
                    starInfo.setTimestamp(data.getTimeStamp());
                    starInfo.setExpireTime(data.getExpireTime());
                    starInfo.setFinance(data.getFinance());
                    if (starInfo.isLive()) {
                        liveList.add(starInfo);
                    } else {
                        nonliveList.add(starInfo);
                    }
                }
            }

            if (liveList.size() > 0) {
                // Sorts in descending order of visitor count: counts 5 and 12 put the 12 first.
                Collections.sort(liveList, new Comparator() {
                    public int compare(Object lhs, Object rhs) {
                        FavStarInfo starInfo1 = (FavStarInfo) lhs;
                        FavStarInfo starInfo2 = (FavStarInfo) rhs;
                        return starInfo2.getVisitorCount() - starInfo1.getVisitorCount();
                    }
                });
            }
            if (nonliveList.size() > 0) {
                // Non-live entries follow the sorted live ones, in the order the cache returned
                // them.
                liveList.addAll(nonliveList);
            }
        }

        // The new list is published in a single assignment, so readers see either the old list or
        // the complete new one.
        mStarsList = liveList;

    }

    private void starRefreshDataAsyncTask() {
        if (mRefreshDataAsyncTask != null && mRefreshDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A task cancelled this way does not reach onPostExecute, so only the newest task
            // updates the adapter.
            mRefreshDataAsyncTask.cancel(true);
        }
        mRefreshDataAsyncTask = new RefreshDataAsyncTask();
        mRefreshDataAsyncTask.execute();
    }

    private class RefreshDataAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... objects) {
            refreshData();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The posted count excludes expired guards, because it is taken after filtering.
            DataChangeNotification.getInstance().post(IssueKey.ISSUE_GET_MY_GUARD_STAR_NUM, mStarsList.size());
            mAdapter.setFavStars(mStarsList);
            mAdapter.notifyDataSetChanged();
            updateEmptyStatus();
        }

    }

    private void updateEmptyStatus() {
        LogUtils.debug(TAG, "updateEmptyStatus");
        // INVISIBLE hides the empty view but keeps its space in the layout.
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
        // Rebuilds from the cached data without a network request, and only while the fragment is
        // visible.
        if (isVisible()) {
            starRefreshDataAsyncTask();
        }
    }

    public void onLoginFinish(CommonResult commonResult) {
        LogUtils.debug(TAG, "onLoginFinish");
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            // A successful login reloads the list only while it is on screen.
            if (isVisible()) {
                requestGuardStarList();
            }
        }
    }

    public void onLogout() {
        LogUtils.debug(TAG, "onLogout");
        // The empty view is updated at once from the current list, before the new response
        // arrives.
        requestGuardStarList();
        updateEmptyStatus();
    }

    @Override
    public void update() {
        LogUtils.debug(TAG, "update");
        requestGuardStarList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().unregister(this);
    }


    @Override
    public void onRefresh() {
        requestGuardStarList();
    }

    @Override
    public void onGlobalLayout() {
        if (!isMeasured) {
            isMeasured = true;
        }
    }

    @Override
    public void slidingUp() {
        if (mListView != null) {
            // Jumps the list to its first row.
            mListView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nodata_click_tv) {
            // Sets the shared channel label before either path opens a room.
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAV_ENCOUNTER.getLabel();
            // Chooses between a local random pick from the live rooms and a network query for a
            // recommended room.
            if (!AppUtils.isDaguanRecommendDisplayed()) {
                RoomListResult.Data data = LiveUtils.pickRandomLiveRoom(0);
                if (data != null) {
                    ShowUtils.openRoomFromList(getActivity(), data, "关注邂逅");
                }
            } else {
                // Only the first room of the response is opened; a failed request or an empty list
                // shows a toast instead.
                PublicAPI.getDataGrandRoomList(UserUtils.getUserId(), 0L, 0, 1, 0).enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        PromptUtils.showLongToast("暂无推荐");
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        RoomListResult roomListResult = (RoomListResult) result;
                        if (roomListResult != null && roomListResult.getDataList().size() > 0) {
                            RoomListResult.Data data = roomListResult.getDataList().get(0);
                            ShowUtils.openRoomFromList(getActivity(), data, "关注邂逅");
                        } else {
                            PromptUtils.showLongToast("暂无推荐");
                        }
                    }
                });
            }
        }
    }
}
