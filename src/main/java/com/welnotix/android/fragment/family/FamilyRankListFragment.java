/*
 * Shows the family ranking list in a pull-to-refresh recycler view and keeps the latest server
 * result in a shared cache. The view is built once and reused. On the first build it shows any
 * cached list and requests fresh data, and pull-to-refresh, update() and refreshDelayWithoutData()
 * all lead back to that same request. A successful request stores the result in the Cache and
 * redraws the adapter. Only when the host's data provider reports this fragment's page as current
 * does it also send an UPDATE_FAMILY_TAB command to the family module, carrying the title, item
 * count, page and a click handler. Image load notifications and the family room list command also
 * feed the adapter.
 */
package com.welnotix.android.fragment.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.adapter.FamilyRankListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 家族排行榜列表
 */
public class FamilyRankListFragment extends BaseFragment
        implements OnDataChangeObserver, PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData, Updatable {

    /**
     * Bundle key under which newInstance stores the page index that onCreate reads back.
     */
    private static final String ARG_PAGE = "rotate_page";
    /**
     * Set by the host through setDataProvider and may stay null, in which case no tab update
     * command is sent after a load.
     */
    FamilyListFragment.DataProvider mDataProvider;
    /**
     * Index of the page this fragment occupies, compared with mDataProvider.getCurPage() so that
     * only the current page updates the tab.
     */
    int mPage;
    UltimateRecyclerView mUltimateRecyclerView;
    /**
     * Kept across view recreations so that onCreateView builds the layout and starts the first
     * request only once.
     */
    private View mRootView;
    FamilyRankListAdapter mAdapter;
    /**
     * Last list shown, null until the cache or a request supplies one; update() and
     * refreshDelayWithoutData() treat null or empty as a reason to refresh.
     */
    FamilyRankListResult mFamilyRankListResult;
    /**
     * Age limit for the cached list in update(): 60 * 1000 = 60 000 ms, one minute.
     */
    private static final long EXPIRED_DURATION = 60 * 1000L;

    /**
     * The page goes through the arguments Bundle so that it survives the framework recreating the
     * fragment.
     */
    public static FamilyRankListFragment newInstance(int page) {
        final FamilyRankListFragment fragment = new FamilyRankListFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public FamilyRankListFragment setDataProvider(FamilyListFragment.DataProvider dataProvider) {
        mDataProvider = dataProvider;
        return this;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        mAdapter = new FamilyRankListAdapter(this.getActivity());
        // Both keys join the image observer group, and onDestroy unregisters this fragment.
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getImageGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getImageGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // Seeds the adapter with the cached list so rows appear before the network answers.
            if (Cache.contains(ObjectCacheID.FAMILY_RANK_LIST)) {
                mFamilyRankListResult = Cache.getFamilyRankList();
                mAdapter.setDataResult(mFamilyRankListResult);
            }

            mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            // A one-column grid lays the rows out as a single list.
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY,
                    UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
            mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer_with_bg, null));
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();

            // Only the first view build triggers a request; later builds reuse the data already
            // loaded.
            requestFamilyRankList();
        } else {
            // A reused root may still be attached to its previous container. Removing every child
            // of that container detaches it, since Android refuses to add a view that already has
            // a parent.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a refresh if nothing was cached, and does nothing while the fragment is not yet
        // visible.
        this.refreshDelayWithoutData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * @see Fragment#setUserVisibleHint(boolean)
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mAdapter != null) {
            // Shows the dimmed loading prompt only when the list is empty and the page becomes
            // visible; the request callbacks dismiss it if the fragment is still visible when they
            // run.
            if (mAdapter.getDataCount() <= 0) {
                if (getUserVisibleHint()) {
                    PromptUtils.showLoadingWithDim(FamilyRankListFragment.this.getActivity());
                }

            }
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> registerMap) throws NoSuchMethodException {
        // The handler is looked up by its name string, so onRequestFamilyRoomListFinished must
        // stay public and keep this exact name.
        CommandMapBuilder.of(this, registerMap)
                .register(CommandID.REQUEST_FAMILY_ROOM_LIST_FINISH, "onRequestFamilyRoomListFinished");
    }


    /**
     * On success, takes the rooms from the command data. On any other result code, falls back to
     * the cached room list. If neither is present, the adapter is left unchanged.
     */
    public void onRequestFamilyRoomListFinished(CommonResult commandResult) {
        if (commandResult.getResultCode() == ResultCode.SUCCESS) {
            FamilyRoomListResult familyRoomListResult = (FamilyRoomListResult) commandResult.getData();
            if (familyRoomListResult != null) {
                mAdapter.setFamilyRooms(familyRoomListResult.getDataList());
            }
        } else {
            List<FamilyRoom> familyRoomList = Cache.getFamilyRoomList();
            if (familyRoomList != null) {
                mAdapter.setFamilyRooms(familyRoomList);
            }
        }
    }

    /**
     * Reads the cached list rather than mFamilyRankListResult, so it counts what was last stored
     * even if this fragment never displayed it, and returns 0 when nothing is cached.
     */
    public int getFamilyListCount() {
        FamilyRankListResult familyRankListResult = Cache.getFamilyRankList();
        return familyRankListResult == null ? 0 : familyRankListResult.getDataList().size();
    }


    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        if (IssueKey.LOAD_IMAGE.equals(key)) {
            // Redraws every row so that newly loaded images get bound.
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(key)) {

        }
    }


    @Override
    public void update() {
        // Skips when hidden or already refreshing so that two requests are not started together.
        if (isVisible() && !mUltimateRecyclerView.isRefreshing()) {
            // Refreshes when there is no data or the cache is stale. For example, an expiry value
            // of 1 000 000 plus 60 000 is below a current time of 1 070 000, so a refresh starts.
            if (mFamilyRankListResult == null || mFamilyRankListResult.getDataList().isEmpty() ||
                    (Cache.getExpiry(ObjectCacheID.FAMILY_RANK_LIST) + EXPIRED_DURATION < System.currentTimeMillis())) {
                mUltimateRecyclerView.startRefresh();
            }
        }
    }


    @Override
    public void refreshDelayWithoutData() {

        if (isVisible() && !mUltimateRecyclerView.isRefreshing()) {
            // Unlike update(), ignores the cache age and refreshes only when nothing is loaded.
            if (mFamilyRankListResult == null || mFamilyRankListResult.getDataList().isEmpty()) {
                mUltimateRecyclerView.startRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh while the fragment is hidden starts no request.
        if (isVisible()) {
            requestFamilyRankList();
        }
    }


    private void requestFamilyRankList() {
        // 从服务器获取最新数据
        FamilyAPI.getFamilyRankList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // Results that arrive after the fragment is hidden are dropped, so the refresh
                // indicator and loading prompt are reset only while it is visible.
                if (isVisible()) {
                    mUltimateRecyclerView.stopRefresh();
                    PromptUtils.dismissLoading();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                final FamilyRankListResult result = (FamilyRankListResult) baseResult;
                if (isVisible()) {
                    // The result replaces the list rather than extending it. Storing it in the
                    // Cache also lets getFamilyListCount and later view builds see it.
                    mFamilyRankListResult = result;
                    Cache.setFamilyRankList(mFamilyRankListResult);
                    mAdapter.setDataResult(mFamilyRankListResult);
                    mAdapter.notifyDataSetChanged();

                    // Only the page the provider reports as current updates the shared family tab,
                    // so background pages do not overwrite it.
                    if (mDataProvider != null && mDataProvider.getCurPage() == mPage) {
                        CommandCenter.getInstance().sendCommand(new Command(CommandID.UPDATE_FAMILY_TAB, getResources().getString(R.string
                                .rank_family), result.getDataList().size(), mPage,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Tapping the tab opens BannerActivity with the ranking
                                        // title and a fixed id.
                                        Intent intent = new Intent(getActivity(), BannerActivity.class);
                                        intent.putExtra("title", getResources().getString(R.string
                                                .rank_family));
                                        intent.putExtra("id", 282L);
                                        startActivity(intent);
                                    }
                                }), ModuleID.FAMILY);
                    }

                    // The indicator stops only after the adapter update and the tab command have
                    // run.
                    mUltimateRecyclerView.stopRefresh();
                    PromptUtils.dismissLoading();
                }
            }
        });
    }

}
