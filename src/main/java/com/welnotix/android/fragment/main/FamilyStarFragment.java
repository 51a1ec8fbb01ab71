/*
 * Shows the signed-in user's family: a header with cover, badge, name and member and online-anchor
 * counts, above a single-column list of family stars fetched from FamilyAPI 20 at a time.
 * Pull-to-refresh, sliding up, update and several notifications all lead into requestStarList.
 * requestStarList uses the recycler view's loading flag to drop overlapping requests, and on
 * success it merges or replaces the adapter data through setListResult. Login, logout and family
 * changes arrive as commands bound by method name, and comment replies arrive through
 * DataChangeNotification. A user without a family sees the no-data view instead of the list.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.FamilyStarsListNewAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 家族Star
 */
public class FamilyStarFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver, PullRefreshLayout.OnRefreshListener, OnSlidingUpListener, RefreshDelayWithoutData, Updatable ,UltimateRecyclerView.OnLoadMoreListener{

    private static final String TAG = FamilyStarFragment.class.getSimpleName();
    /**
     * Inflated once and reused when onCreateView runs again, so the list and its adapter keep
     * their data.
     */
    private View mRootView;
    /**
     * Mirrors the last page result; refresh clears it, and it decides whether load-more stays
     * enabled.
     */
    private boolean mIsAllDataLoaded = false;
    private LinearLayout mNodataView;
    private FamilyStarsListNewAdapter mAdapter;
    private UltimateRecyclerView mUltimateRecyclerView;
    private View mHeaderView;
    private ImageView mFamilyCover;
    private TextView mFamilyTag;
    private TextView mFamilyName;
    private TextView mFamilyTotal;
    private TextView mFamilyOnline;
    private TextView mFamilyStarTitle;

    public static Fragment newInstance() {
        return new FamilyStarFragment();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Commands are bound to methods by name, so updateMyFamily, onLoginFinish(CommonResult)
        // and onLogout must keep these names and signatures; a missing one surfaces as
        // NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap).register(CommandID.MY_FAMILY_CHANGE, "updateMyFamily").register(CommandID.LOGIN_FINISHED, "onLoginFinish").register(CommandID.LOGOUT, "onLogout");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are subscribed, but onDataChanged reacts only to comment replies; onDestroy
        // removes this observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view tree. The header must be added before setEmptyView so
        // that the EMPTY_KEEP_HEADER mode has a header to keep.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_family_star_layout, null);
            mNodataView = (LinearLayout) mRootView.findViewById(R.id.nodata_view);
            mRootView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.mRecyclerView.setBackgroundColor(getResources().getColor(R.color.transparent));
            mUltimateRecyclerView.setHasFixedSize(false);
            mAdapter = new FamilyStarsListNewAdapter(getContext());
            // A grid layout with a span of one renders as a plain vertical list.
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            addHeaderView(inflater);
            mUltimateRecyclerView.setEmptyView(R.layout.empty_view_withbg, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
            mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer_with_bg,null));
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.setOnLoadMoreListener(this);
        } else {
            // A reused root view may still sit in its old container; clearing every child of that
            // container detaches it so it can be returned again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the analytics channel label only when this page is the one the user sees.
        if (getUserVisibleHint()) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAMILY.getLabel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, hence the null checks. A dimmed loading dialog
        // appears only when the page becomes visible with no data and the no-data view is not
        // shown. requestStarList's callbacks or its no-family branch dismiss it.
        if (mNodataView != null && !mNodataView.isShown() && mAdapter != null && mAdapter.getDataCount() <= 0 && getUserVisibleHint()) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAMILY.getLabel();
            PromptUtils.showLoadingWithDim(getActivity());
        }
    }

    private void addHeaderView(LayoutInflater inflater) {
        mHeaderView = inflater.inflate(R.layout.family_star_list_header_view, null);
        mHeaderView.findViewById(R.id.id_header_view).setOnClickListener(this);
        mHeaderView.findViewById(R.id.id_family_rank).setOnClickListener(this);
        mFamilyCover = (ImageView) mHeaderView.findViewById(R.id.family_cover);
        mFamilyTag = (TextView) mHeaderView.findViewById(R.id.family_badge_tag);
        mFamilyName = (TextView) mHeaderView.findViewById(R.id.family_badge_name);
        mFamilyTotal = (TextView) mHeaderView.findViewById(R.id.id_family_num);
        mFamilyOnline = (TextView) mHeaderView.findViewById(R.id.id_family_online);
        mFamilyStarTitle = (TextView) mHeaderView.findViewById(R.id.id_family_start_title);
        mUltimateRecyclerView.setHeaderView(mHeaderView);
        // Stays hidden until setListResult first runs.
        mHeaderView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rank link and the no-data prompt both open the family list.
            case R.id.id_family_rank:
            case R.id.nodata_click_tv:
                startActivity(new Intent(getActivity(), FamilyActivity.class));
                break;
            case R.id.id_header_view:
                UserInfoResult infoResult = UserUtils.getUserInfo();
                // Family details open only when the current user info has a family.
                if (infoResult.getData().getFamily() != null) {
                    Intent intent = new Intent(getActivity(), FamilyDetailsActivity.class);
                    intent.putExtra("family_id", UserUtils.getUserInfo().getData().getFamily().getFamilyId());
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a page or a load-more is in flight. Otherwise it clears the all-loaded
        // flag, scrolls to the top and asks for the first page again.
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isLoading()) {
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            requestStarList(true);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // Only comment replies trigger a reload; FAMILY_DETAILS_TYPE_CHANGE is received and
        // ignored.
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            requestStarList(true);
            return;
        }
    }

    @Override
    public void slidingUp() {
        if (mUltimateRecyclerView != null) {
            onRefresh();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // Ends the pull spinner first, then starts a fresh load, and only while the fragment is
        // visible.
        if (isVisible()) {
            mUltimateRecyclerView.refreshComplete();
            onRefresh();
        }
    }

    @Override
    public void update() {
        // Loads only when the page is visible, not already refreshing, and the adapter currently
        // holds no result.
        if (isVisible() && !mUltimateRecyclerView.isRefreshing() && mAdapter.getDataResult() == null) {
            onRefresh();
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Load-more uses the same in-flight guard as refresh and requests the page after the
        // adapter's current data.
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isLoading()) {
            requestStarList(false);
        }
    }
    /**
     * isRefresh chooses between replacing the list from the first page and appending the next
     * page. The no-family branch below also calls stopLoading, since otherwise the isLoading guard
     * would block every later request.
     */
    private void requestStarList(final boolean isRefresh) {
        LogUtils.log(TAG, "requestStarList");
        // startLoading marks the list busy; the request callbacks call stopLoading.
        if(mUltimateRecyclerView.isLoading()){
            return;
        }
        mUltimateRecyclerView.startLoading();
        UserInfoResult infoResult = UserUtils.getUserInfo();
        // Without user info or a family, the list is cleared and swapped for the no-data view. The
        // busy flag and loading dialog are released at once because no request is made.
        if (infoResult == null || infoResult.getData().getFamily() == null) {
            setListResult(null, 0);
            mNodataView.setVisibility(View.VISIBLE);
            mUltimateRecyclerView.setVisibility(View.GONE);
            mUltimateRecyclerView.stopLoading();
            PromptUtils.dismissLoading();
            return;
        }
        Family family = infoResult.getData().getFamily();
        final long familyId = family.getFamilyId();
        // The header name comes from the user info; the rest of the header comes from the cached
        // family record.
        initHeaderView(infoResult.getData().getFamily().getFamilyName());
        DataListResult dataResult = mAdapter.getDataResult();
        // Passing null on refresh makes ResultUtils start from the first page. On load-more it
        // derives the next page from the accumulated result. Pages hold 20 items, the same size
        // sent to the API and stamped on the result.
        int page = ResultUtils.getNextPage(isRefresh ? null : dataResult, 20);
        mUltimateRecyclerView.setRefreshing(true);
        FamilyAPI.getFamilyStarList(familyId, page, 20).execute(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                LogUtils.log(TAG, "onRequestSuccess");
                FamilyStarListResult result = (FamilyStarListResult) baseResult;
                mNodataView.setVisibility(View.GONE);
                mUltimateRecyclerView.setVisibility(View.VISIBLE);
                // Stamping page and size onto the result lets the next getNextPage call, after
                // combining, continue from this page.
                result.setPage(page);
                result.setSize(20);
                // When the server reports everything loaded, load-more is disabled and the no-more
                // footer is shown; the next successful request sets it again from its own result.
                mIsAllDataLoaded = result.isAllDataLoaded();
                mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.showNoMore();
                }
                // On refresh the old data is dropped by passing null; on load-more the new page is
                // combined with what the adapter already holds.
                FamilyStarListResult combinedResult = (FamilyStarListResult)ResultUtils.combineResult(isRefresh?null:(FamilyStarListResult) mAdapter.getDataResult(), result);
                // For example, a load-more that returns 20 stars passes 20 here, so the header
                // keeps the counts set from the first page.
                if (isRefresh)
                    setListResult(combinedResult, 0);
                else
                    setListResult(combinedResult, result.getDataList().size());
                mUltimateRecyclerView.stopLoading();
                PromptUtils.dismissLoading();
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                LogUtils.log(TAG, "onRequestFailure");
                // A failed request keeps whatever the adapter already shows and hides the no-data
                // view.
                FamilyStarListResult result = (FamilyStarListResult) baseResult;
                PromptUtils.dismissLoading();
                mNodataView.setVisibility(View.GONE);
                mUltimateRecyclerView.stopLoading();
                // Re-applying the current data and handling the error code are skipped when the
                // page is not visible.
                if (isVisible()) {
                    setListResult((FamilyStarListResult) mAdapter.getDataResult(), 0);
                    AppUtils.handleResultCode(result.getCode());
                }
            }
        });
    }

    private void initHeaderView(String familyName) {
        // Cover, badge text, badge color and name are set only when family info is cached under
        // MY_FAMILY; otherwise the header keeps its previous contents.
        FamilyInfoResult familyInfoResult = (FamilyInfoResult) Cache.get(ObjectCacheID.MY_FAMILY.name());
        if (familyInfoResult != null) {
            if (familyInfoResult != null) {
                ImageUtils.loadImage(mFamilyCover, familyInfoResult.getData().getFamilyPic(), DisplayUtils.dpToPx(40) , DisplayUtils.dpToPx(40) , R.drawable.default_user_bg);
                mFamilyName.setText(familyName);
                // The badge text takes one of two fixed colors, chosen by whether weekSupport
                // equals 1.
                mFamilyTag.setTextColor(familyInfoResult.getData().getWeekSupport() == 1? Color.parseColor("#FFC107") : Color.parseColor("#46505E"));
                mFamilyTag.setText(familyInfoResult.getData().getBadgeName());
            }
        }
    }

    private void setListResult(FamilyStarListResult baseResult, int appendSize) {
        // Null or empty data hides the star title with INVISIBLE, which keeps its space, yet still
        // shows the header so the family info remains visible.
        if (baseResult == null || baseResult.getDataList().size() == 0) {
            mFamilyStarTitle.setVisibility(View.INVISIBLE);
            mHeaderView.setVisibility(View.VISIBLE);
        } else {
            // Counts and title are refreshed only for a whole-list result (appendSize 0); appended
            // pages leave the header alone.
            if (appendSize == 0) {
                mFamilyTotal.setText("成员：" + baseResult.getCount() + "人");
                mFamilyOnline.setText("在线主播：" + baseResult.getLives() + "人");
                mHeaderView.setVisibility(View.VISIBLE);
                mFamilyStarTitle.setVisibility(View.VISIBLE);
            }
        }
        // The adapter receives the given result in every case, null included, and redraws fully.
        mAdapter.setDataResult(baseResult);
        mAdapter.notifyDataSetChanged();
    }

    public void updateMyFamily() {
        LogUtils.log(TAG, "updateMyFamily");
        // Reloads only while attached and visible; otherwise the change is picked up by
        // a later refresh.
        if (isAdded() && isVisible()) {
            requestStarList(true);
        }
    }

    public void onLoginFinish(CommonResult commonResult) {
        // Only a successful login reloads; other result codes leave the list as it is.
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            requestStarList(true);
        }
    }

    public void onLogout() {
        // Clears the adapter and header state and shows the no-data view; no request is made, so
        // the loading flag is untouched.
        setListResult(null, 0);
        mNodataView.setVisibility(View.VISIBLE);
        mUltimateRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two addObserver calls in onCreate.
        DataChangeNotification.getInstance().removeObserver(this);
    }
}
