/*
 * Shows the live rooms the current user manages, with live rooms first, as a pull-to-refresh list.
 * requestManageStarList sets mManualRefresh and issues a GET_MY_MANAGE_STAR_LIST command. The
 * command center then calls back through the method names registered in onLoadCommandMap. A
 * success starts RefreshDataAsyncTask, which rebuilds mStarsList from Cache on a background thread
 * and then, on the UI thread, hands it to the adapter and shows or hides the empty view.
 * Pull-to-refresh, login, logout, update() and a successful removal all go through the same
 * request path. When the list is empty, a button opens either a random live room or a recommended
 * room fetched from PublicAPI.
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
import com.welnotix.android.adapter.MyFavListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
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

public class MyManageFragment extends BaseFragment implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        OnDataChangeObserver,
        PullRefreshLayout.OnRefreshListener,
        OnSlidingUpListener,
        RefreshDelayWithoutData, Updatable {
    private static final String TAG = MyManageFragment.class.getSimpleName();
    private View mRootView = null;
    private RelativeLayout mNoDataView = null;
    private PullRefreshLayout mRefreshView = null;
    private ListView mListView = null;

    /**
     * Replaced as a whole by refreshData rather than changed in place. It starts empty, so
     * updateEmptyStatus shows the no-data view until the first rebuild finishes.
     */
    private List<FavStarInfo> mStarsList = new ArrayList<FavStarInfo>();
    private MyFavListAdapter mAdapter;
    /**
     * Holds the newest rebuild task, so that starting another rebuild can cancel it while it is
     * still running.
     */
    private RefreshDataAsyncTask mRefreshDataAsyncTask;
    /**
     * Set by every request and cleared by whichever result callback handles it. While it is false,
     * success and failure callbacks do nothing, so results this fragment did not ask for do not
     * rebuild the list.
     */
    private boolean mManualRefresh;

    public static MyManageFragment newInstance() {
        return new MyManageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are removed in onDestroy through removeObserver(this).
        DataChangeNotification.getInstance().addGroupObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addGroupObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getDefaultGroup());
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Each handler is found by name, so the registered methods must stay public under these
        // exact names and signatures. onLoginFinish must keep its CommonResult parameter. A
        // renamed method makes this throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_MY_MANAGE_STAR_LIST_SUCCESS, "onRequestManageStarsSuccess")
                .register(CommandID.REQUEST_MY_MANAGE_STAR_LIST_FAIL, "onRequestManageStarsFailed")
                .register(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_SUCCESS, "onRequestRemoveManageStarSuccess")
                .register(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_FAIL, "onRequestRemoveManageStarFail")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register(CommandID.LOGOUT, "onLogout");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused whenever the view is recreated. The
        // initial list request is therefore sent only on first inflation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_fav, null);
            mRefreshView = (PullRefreshLayout) mRootView.findViewById(R.id.tag_star_refresh_view);
            mListView = (ListView) mRootView.findViewById(R.id.tag_star_list_view);
            mNoDataView = (RelativeLayout) mRootView.findViewById(R.id.nodata_view);
            mNoDataView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);
            TextView tipsText = (TextView) mNoDataView.findViewById(R.id.nodata_text);
            // The empty-state tip is set in code, not taken from the layout.
            tipsText.setText("没有管理的直播间");

            mRefreshView.setOnRefreshListener(this);
            // The only effect of this listener is to set isMeasured in onGlobalLayout.
            mRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            // Adds an 8dp spacer, painted in the main background colour, below the last row.
            // Divider height 0 removes the separators between rows.
            View footer = new View(getActivity());
            footer.setBackgroundResource(R.color.main_bg);
            footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8)));
            mListView.addFooterView(footer);
            mListView.setDividerHeight(0);

            mAdapter = new MyFavListAdapter(getActivity());
            mListView.setAdapter(mAdapter);

            requestManageStarList();
        } else {
            // The cached view may still be attached to the container it was given before. It must
            // be detached before it is returned, or adding it again throws IllegalStateException.
            // removeAllViews clears every child of that parent, not only this view.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    private void requestManageStarList() {
        // The flag is set before the command runs, so a callback that arrives from inside execute
        // still sees it as true.
        mManualRefresh = true;
        Command command = new Command(CommandID.GET_MY_MANAGE_STAR_LIST);
        CommandCenter.getInstance().execute(command);
    }

    public void onRequestManageStarsSuccess() {
        // On success the spinner is stopped at once, while the rebuilt list appears later when the
        // async task posts its result.
        if (mManualRefresh) {
            starRefreshDataAsyncTask();
            mRefreshView.setRefreshing(false);
            mManualRefresh = false;
        }
    }

    public void onRequestManageStarsFailed() {
        if (mManualRefresh) {
            mRefreshView.setRefreshing(false);
            mManualRefresh = false;
        }
    }

    /**
     * Runs inside doInBackground. If the cache holds nothing or has no star rooms, mStarsList
     * becomes an empty list. Null rooms are skipped. Live rooms are sorted by visitor count,
     * highest first, and rooms that are not live follow in cache order. For example, live A with
     * 10 visitors, live B with 50 and offline C give B, A, C.
     */
    private void refreshData() {
        ManageStarResult manageStarResult = Cache.getMyManageStarList();
        final List<FavStarInfo> liveList = new ArrayList<FavStarInfo>();
        List<FavStarInfo> list = new ArrayList<FavStarInfo>();

        if (manageStarResult != null && manageStarResult.getData().getStarRooms().size() > 0) {
            for (int i = 0; i < manageStarResult.getData().getStarRooms().size(); i++) {
                RoomStarResult.Room room = manageStarResult.getData().getStarRooms().get(i);
                if (room != null) {
                    FavStarInfo favStarInfo = new FavStarInfo();
                    favStarInfo.setIsLive(room.isLive());
                    favStarInfo.setNickName(room.getNickName());
                    favStarInfo.setType(2);
                    favStarInfo.setRoomId(room.getRoomId());
                    favStarInfo.setStarId(room.getStarId());
                    favStarInfo.setRoomPicUrl(room.getPicUrl());
                    favStarInfo.setUserPicUrl(room.getPic());
                    favStarInfo.setVisitorCount(room.getFakeVisitorCount());
                    favStarInfo.setLiveType(room.getLiveType());
                    favStarInfo.setTimestamp(room.getTimeStamp());
                    favStarInfo.setFinance(room.getFinance());
                    if (favStarInfo.isLive()) {
                        liveList.add(favStarInfo);
                    } else {
                        list.add(favStarInfo);
                    }
                }
            }

            if (liveList.size() > 0) {
                Collections.sort(liveList, new Comparator<FavStarInfo>() {
                    @Override
                    public int compare(FavStarInfo lhs, FavStarInfo rhs) {
                        // Sorts from most visitors to fewest. With lhs 10 and rhs 50 this returns
                        // 40, which is positive, so lhs goes after rhs.
                        return rhs.getVisitorCount() - lhs.getVisitorCount();
                    }
                });
            }

            if (list.size() > 0) {
                liveList.addAll(list);
            }
        }
        // Written on the background thread and read in onPostExecute on the UI thread once this
        // task finishes.
        this.mStarsList = liveList;
    }

    private void starRefreshDataAsyncTask() {
        // Cancelling a running task means its onPostExecute is not called. Only the task started
        // here then pushes its list to the adapter.
        if (mRefreshDataAsyncTask != null && mRefreshDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshDataAsyncTask.cancel(true);
        }
        mRefreshDataAsyncTask = new RefreshDataAsyncTask();
        mRefreshDataAsyncTask.execute();
    }

    private void updateEmptyStatus() {
        LogUtils.debug(TAG, "updateEmptyStatus");
        // INVISIBLE hides the view but keeps the space it takes in the layout.
        if (mStarsList.size() == 0) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
    }

    private class RefreshDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the number of managed rooms, for example 3, before the adapter is updated.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_MY_MANAGE_STAR_NUM, Integer.valueOf(mStarsList.size()));
            mAdapter.setStarList(mStarsList);
            mAdapter.notifyDataSetChanged();

            updateEmptyStatus();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.debug(TAG, "refreshDelayWithoutData");
        // Rebuilds only from the cached data, with no network request, and only while the fragment
        // is visible.
        if (this.isVisible()) {
            starRefreshDataAsyncTask();
        }
    }

    public void onRequestRemoveManageStarSuccess() {
        PromptUtils.showToast(R.string.remove_manage_success);
        // Requests the list again so that the removed room disappears once the new data arrives.
        requestManageStarList();
    }

    public void onRequestRemoveManageStarFail() {
        PromptUtils.showToast(R.string.remove_manage_fail);
    }

    public void onLoginFinish(CommonResult result) {
        LogUtils.debug(TAG, "onLoginFinish");
        // Only a successful login while the fragment is visible triggers a reload.
        if (result.getResultCode() == ResultCode.SUCCESS && this.isVisible()) {
            requestManageStarList();
        }
    }

    public void onLogout() {
        LogUtils.debug(TAG, "onLogout");
        // updateEmptyStatus runs right away against the list as it stands now, before any new data
        // has arrived.
        requestManageStarList();
        updateEmptyStatus();
    }

    @Override
    public void update() {
        LogUtils.debug(TAG, "update");
        requestManageStarList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onRefresh() {
        requestManageStarList();
    }

    @Override
    public void onGlobalLayout() {
        // The listener is never removed, so this runs on every layout pass, but only the first
        // pass changes the flag.
        if (!isMeasured) {
            isMeasured = true;
        }
    }

    private boolean isMeasured;

    @Override
    public void slidingUp() {
        if (mListView != null) {
            // Scrolls back to the first row.
            mListView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nodata_click_tv: {

                //Sensors Analytics 渠道重新赋值
                SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAV_ENCOUNTER.getLabel();

                // If the recommendation entry is not shown, picks a random live room locally.
                // Otherwise it fetches recommendations and opens the first one. Both paths pass
                // the same source label to openRoomFromList.
                boolean isDaguanEntry = AppUtils.isDaguanRecommendDisplayed();
                if (!isDaguanEntry) {
                    RoomListResult.Data data = LiveUtils.pickRandomLiveRoom(0);
                    if (data != null) {
                        ShowUtils.openRoomFromList(getActivity(), data, "关注邂逅");
                    }
                } else {
                    // 通过接口拉取推荐房间
                    PublicAPI.getDataGrandRoomList(UserUtils.getUserId(), 0L, 0, 1, 0).enqueue(new RequestCallback() {
                        @Override
                        public void onRequestFailure(BaseResult result) {
                            // A failed request and an empty result show the same toast.
                            PromptUtils.showToast("暂无推荐");
                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            RoomListResult data = (RoomListResult) result;
                            // A null result or an empty data list falls back to the "no
                            // recommendation" toast.
                            if (data != null && data.getDataList().size() > 0) {
                                RoomListResult.Data live = data.getDataList().get(0);
                                ShowUtils.openRoomFromList(getActivity(), live, "关注邂逅");
                            } else {
                                PromptUtils.showToast("暂无推荐");
                            }
                        }
                    });
                }
                break;
            }
        }
    }
}
