/*
 * Pages through a family's members in a pull-to-refresh, load-more list under a scrolling header,
 * as one page of a pager. onRefreshStart and onLoadMoreStart both call requestMemberList, which
 * asks FamilyAPI for 20 members per page. On a fresh load it reverses the page and moves the
 * cached leaders, then the big leader, to the top. Responses are merged into mMemberListResult,
 * which also serves as the "nothing loaded yet" marker for refreshDelayWithoutData.
 * mAllDataLoaded, taken from each response, is reported to the list through isAllDataLoaded.
 */
package com.welnotix.android.fragment.family;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FamilyMemberListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.util.Collections;

public class FamilyMemberListFragment extends ScrollTabHolderFragment implements
        OnDataChangeObserver,RefreshDelayWithoutData,Updatable,
        ZrcListView.OnLoadMoreStartListener,ZrcListView.OnRefreshStartListener,ZrcListView.OnScrollListener,
        ZrcListView.OnAllDataLoadedProvider{
    private static final String ARG_FAMILY_ID = "family_id";
    /**
     * Index of this fragment's page in the pager; it is passed on with every scroll event.
     */
    private static final String ARG_PAGE = "rotate_page";
    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";

    private long mFamilyId;
    private boolean mIsFamilyMember;
    private int mPage;
    private FamilyMemberListResult mMemberListResult;
    private FamilyMemberListAdapter mMemberListAdapter;

    private ZrcListView mListView;

    private boolean mAllDataLoaded = false;

    public static Fragment newInstance(long familyId,boolean isFamilyMember,int page){
        Fragment fragment = new FamilyMemberListFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_FAMILY_MEMBER,isFamilyMember);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; otherwise getArguments() is null.
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        DataChangeNotification.getInstance().registerObserver(
                IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        // Only FAMILY_NEW_COMMENT_REPLY causes a reload in onDataChanged.
        DataChangeNotification.getInstance().registerObserver(
                IssueKey.FAMILY_NEW_COMMENT_REPLY,this, ObserverGroup.getFamilyGroup()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ZrcListView) inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setDividerHeight(0);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mListView.setFadingEdgeLength(0);
        mListView.setBackgroundResource(R.color.white);
        // The list checks isAllDataLoaded through the provider set next, and calls onLoadMoreStart
        // when the user reaches the end.
        mListView.setLoadMoreEnabled(true);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setOnRefreshStartListener(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.getEmptyView().setHint(R.string.family_member_list_empty_hint);
        // The adapter gets the family id as well as the context.
        mMemberListAdapter = new FamilyMemberListAdapter(getActivity(),mFamilyId);
        View mHeaderView = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        int placeHolder = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        // Same spacer as the cost list: placeholder height, plus the cost tab height for members
        // only.
        int tabHeight = mIsFamilyMember?getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height):0;
        mHeaderView.setLayoutParams(new ZrcAbsListView.LayoutParams(placeHolder + tabHeight));
        mListView.addHeaderView(mHeaderView);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mMemberListAdapter);
        return mListView;
    }

    /**
     * Picks the cache entry that holds this family's info. It is MY_FAMILY when a logged-in user
     * belongs to this family; otherwise the id is appended to FAMILY_INFO_BY_ID, so id 42 gives
     * "FAMILY_INFO_BY_ID42".
     */
    private String getCacheResultKey() {
        // Checks for a null family first, because a logged-in user may have no family.
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getFamily() != null && mFamilyId == UserUtils.getUserInfo().getData().getFamily().getFamilyId()) {
            return ObjectCacheID.MY_FAMILY.name();
        }
        return new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(mFamilyId).toString();
    }

    private void requestMemberList(final boolean fromScratch){
        // fromScratch passes null so a new first request is computed without the old pages. Size
        // 20 is used for both the request and setSize below.
        final int nextPage = ResultUtils.getNextPage(fromScratch?null:mMemberListResult, 20);
        FamilyAPI.getMemberList(mFamilyId,nextPage,20).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // Reports failure to whichever list action started the request, so its indicator
                // stops.
                if(fromScratch){
                    mListView.refreshFailed();
                }else{
                    mListView.loadMoreFailed();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                FamilyMemberListResult memberListResult = (FamilyMemberListResult) result;
                if(fromScratch) {
                    // Reordering is done only on a fresh load; later pages are appended in server
                    // order.
                    Collections.reverse(memberListResult.getDataList());
                    FamilyInfoResult oldResult = (FamilyInfoResult) Cache.get(getCacheResultKey());
                    if (oldResult != null && oldResult.getData() != null) {
                        if (oldResult.getData().getLeaders() != null && oldResult.getData().getLeaders().size() != 0) {
                            // Removing the leaders before inserting them stops a leader already on
                            // this page from appearing twice. The comparison uses the member
                            // type's equals. All cached leaders are inserted, even those not on
                            // this page.
                            memberListResult.getDataList().removeAll(oldResult.getData().getLeaders());
                            memberListResult.getDataList().addAll(0, oldResult.getData().getLeaders());
                        }
                        // Runs after the leaders so the big leader ends up first. Example:
                        // reversed page [a, L1, b], leaders [L1, L2], big leader B gives [L1, L2,
                        // a, b], then [B, L1, L2, a, b].
                        if (oldResult.getData().getBigLeader() != null) {
                            memberListResult.getDataList().remove(oldResult.getData().getBigLeader());
                            memberListResult.getDataList().add(0, oldResult.getData().getBigLeader());
                        }
                    }
                }
                // Stores the page and size so the next getNextPage call can work from the merged
                // result.
                memberListResult.setPage(nextPage);
                memberListResult.setSize(20);
                checkIfAllDataLoaded(memberListResult);
                // A fresh load replaces the list; a later page is appended to it.
                mMemberListResult = (FamilyMemberListResult) ResultUtils.combineResult(fromScratch ? null : mMemberListResult, memberListResult);
                mMemberListAdapter.setMemberListResult(mMemberListResult);
                mMemberListAdapter.notifyDataSetChanged();
                if (fromScratch) {
                    mListView.refreshComplete();
                } else {
                    mListView.loadMoreComplete();
                }
            }
        });
    }


    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if(IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)){
            update();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // A null result means no request has succeeded yet, so only a list that was never filled
        // loads by itself.
        if(this.isVisible()
                && mMemberListResult==null
                && !mListView.isRefreshing()){
            mListView.autoRefresh();
        }
    }

    @Override
    public void update() {
        // Skips a hidden fragment or a refresh already running, so repeated notifications start at
        // most one request.
        if(this.isVisible()){
            if(!mListView.isRefreshing()){
                mListView.autoRefresh();
            }
        }
    }

    private void checkIfAllDataLoaded(FamilyMemberListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    @Override
    public void adjustScroll(int scrollHeight,int headerHeight) {
        // The header offset is 0 while the pager header is partly visible (|scrollHeight| below
        // headerHeight) and the full list header height otherwise.
        boolean isShown = Math.abs(scrollHeight)<headerHeight;
        mListView.setHeaderOffset(isShown?0:mListView.getHeaderHeight());
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        requestMemberList(false);
    }

    @Override
    public void onRefreshStart() {
        requestMemberList(true);
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The holder may be unset, so scroll events are forwarded only when one is present.
        if(mScrollTabHolder!=null){
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPage);
        }
    }
}
