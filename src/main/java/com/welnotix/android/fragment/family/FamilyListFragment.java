/*
 * Shows a paged list of families of one FamilyListType in a recycler view with load-more, backed
 * by a per-type cache in FamilyUtils. The root view is built once, seeded from the cache if
 * present, and reused across onCreateView calls. refreshDelayWithoutData starts a refresh only
 * when there is no cache. update also starts one when the cache is older than EXPIRED_DURATION.
 * onRefresh resets paging and loadMore fetches the next page. Both go through requestFamilyList,
 * which merges each response into mFamilyListResult, writes it back to the cache and redraws.
 * mAllDataLoaded, taken from each response, controls the footer and is reported through
 * isAllDataLoaded.
 */
package com.welnotix.android.fragment.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FamilyListAdapter;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FamilyUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

public class FamilyListFragment extends BaseFragment implements
        OnDataChangeObserver,
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData, Updatable, ZrcListView.OnAllDataLoadedProvider, UltimateRecyclerView.OnLoadMoreListener {

    private static final String ARG_TYPE = "type";
    private static final String ARG_PAGE = "rotate_page";

    private UltimateRecyclerView mUltimateRecyclerView;

    private FamilyListAdapter mAdapter;

    private View mRootView;

    private FamilyListResult mFamilyListResult;

    private int mPage;

    /**
     * One minute in milliseconds; update treats a cached list older than this as stale.
     */
    private static final long EXPIRED_DURATION = 60 * 1000;

    /**
     * Only a default; onCreate replaces it from the arguments.
     */
    private Enums.FamilyListType mType = Enums.FamilyListType.NEW;

    /**
     * Supplies the host pager's current page. A refresh updates the tab count only when that page
     * equals mPage.
     */
    private DataProvider mDataProvider;

    private boolean mAllDataLoaded = false;

    public static FamilyListFragment newInstance(int type, int page) {
        FamilyListFragment fragment = new FamilyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host so the fragment can tell whether it is the page currently shown.
     */
    public interface DataProvider {
        int getCurPage();
    }

    public FamilyListFragment setDataProvider(DataProvider provider) {
        mDataProvider = provider;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        // The type argument is an ordinal into FamilyListType.values(); a value outside its range
        // throws ArrayIndexOutOfBoundsException.
        mType = Enums.FamilyListType.values()[getArguments().getInt(ARG_TYPE)];
        DataChangeNotification.getInstance().registerObserver(
                IssueKey.LOAD_IMAGE, this, ObserverGroup.getImageGroup());
        DataChangeNotification.getInstance().registerObserver(
                IssueKey.CLEAR_IMAGE, this, ObserverGroup.getImageGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Building the view only once keeps the adapter, scroll position and loaded pages when the
        // pager recreates the view.
        if (null == mRootView) {
            mAdapter = new FamilyListAdapter(getActivity());
            // Cached data is shown at once, so the list is not empty while a network refresh is
            // pending.
            if (null != FamilyUtils.getCachedFamilyList(mType)) {
                mFamilyListResult = FamilyUtils.getCachedFamilyList(mType);
                mAdapter.setDataResult(mFamilyListResult);
            }
            mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setRefreshEnabled(false);
            // A grid with span count 1 lays the families out as a single column.
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            mUltimateRecyclerView.setEmptyView(R.layout.empty_view,
                    UltimateRecyclerView.DEFAULT_EMPTY_TYPE, UltimateRecyclerView.DEFAULT_EMPTY_MODE);
            mUltimateRecyclerView.setFooterView(inflater.inflate(R.layout.layout_refresh_footer, null));
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.setOnLoadMoreListener(this);
        } else {
            // A View can have only one parent, so the reused root is detached first.
            // removeAllViews clears every child of that old parent, not just this one.
            final ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreateView, hence the null check on mAdapter. The
        // dim loading prompt shown here is dismissed by either request callback.
        if (mAdapter != null && mAdapter.getDataCount() <= 0 && getUserVisibleHint()) {
            PromptUtils.showLoadingWithDim(getActivity());
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.LOAD_IMAGE.equals(key)) {
            // Redraws every row so newly loaded images appear.
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(key)) {
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (this.isVisible() && !mUltimateRecyclerView.isLoading() && null == FamilyUtils.getCachedFamilyList(mType)) {
            mUltimateRecyclerView.autoRefresh();
        }
    }


    @Override
    public void update() {
        // Example: cached at time 0, checked at 61000 ms: 0 + 60000 < 61000, so it refreshes; at
        // 59000 ms it does not.
        if (this.isVisible() && !mUltimateRecyclerView.isLoading()
                && (null == FamilyUtils.getCachedFamilyList(mType)
                || (FamilyUtils.getCacheTime(mType) + EXPIRED_DURATION) < (System.currentTimeMillis()))) {
            mUltimateRecyclerView.autoRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Ignores the call while a refresh or page load is running, so requests never overlap.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoading()) {
            // The flag is cleared before reloading so load-more works again after a refresh.
            mAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            requestFamilyList(true);
        }
    }

    private void requestFamilyList(final boolean isRefresh) {
        // setLoading marks the view busy before the request goes out, so a second loadMore or
        // refresh is rejected until it finishes.
        if (!mUltimateRecyclerView.isLoading()) {
            mUltimateRecyclerView.setLoading();
            if (isRefresh) {
                // A refresh also issues REQUEST_MY_FAMILY so the user's own family data is
                // reloaded along with the list.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_FAMILY));
            }
            // On refresh, null is passed so the page is computed without earlier results. On
            // load-more it comes from mFamilyListResult. The page size is 20, matching setSize
            // below.
            final int nextPage = ResultUtils.getNextPage(isRefresh ? null : mFamilyListResult, 20);
            FamilyUtils.fetchFamilyList(mType, nextPage).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    // Failure only clears the prompts; mFamilyListResult and the cache are left as
                    // they were.
                    PromptUtils.dismissLoading();
                    mUltimateRecyclerView.refreshComplete();
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    FamilyListResult familyListResult = (FamilyListResult) result;
                    PromptUtils.dismissLoading();
                    mUltimateRecyclerView.refreshComplete();
                    // Stores the requested page and size on the response so the next getNextPage
                    // call, made from the merged result, has them.
                    familyListResult.setPage(nextPage);
                    familyListResult.setSize(20);
                    checkIfAllDataLoaded(familyListResult);
                    // The loading footer stays visible only while more pages remain.
                    mAdapter.setShowFooter(!mAllDataLoaded);
                    if (mAllDataLoaded) {
                        mUltimateRecyclerView.showNoMore();
                    }
                    // A refresh replaces the list with the new page; load-more appends to the
                    // existing result.
                    mFamilyListResult = (FamilyListResult) ResultUtils.combineResult(
                            isRefresh ? null : mFamilyListResult, familyListResult);
                    FamilyUtils.cacheFamilyList(mType, mFamilyListResult);
                    mAdapter.setDataResult(mFamilyListResult);
                    mAdapter.notifyDataSetChanged();
                    // Only a refresh of the page the host is showing sends UPDATE_FAMILY_TAB. It
                    // carries the type label, this response's count and mPage.
                    if (isRefresh && null != mDataProvider && mDataProvider.getCurPage() == mPage) {
                        CommandCenter.getInstance().executeForModule(new Command(CommandID.UPDATE_FAMILY_TAB, mType.getLabel(), familyListResult.getCount(), mPage, null), ModuleID.FAMILY);
                    }
                }
            });
        }
    }

    /**
     * Takes the flag from the latest response only, so the last page fetched decides it.
     */
    private void checkIfAllDataLoaded(FamilyListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void loadMore(int itemsCount, int maxPosition) {
        // Repeats the onRefresh guard so scrolling to the end during a refresh does not fetch a
        // page.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoading()) {
            requestFamilyList(false);
        }
    }
}
