/*
 * Shows the streamers of one family in a paged pull-to-refresh list that sits beneath a shared
 * scrolling header. Pull-to-refresh asks for the first page and replaces the list, while load-more
 * asks for the next page and appends it, with 20 items per page. The all-loaded flag from the
 * latest page is reported back to the list view. A header placeholder reserves room for the host's
 * header, and scroll forwarding plus adjustScroll keep this list aligned with it across tabs.
 * Comment-reply notifications and explicit updates trigger a refresh, and becoming visible sets
 * the analytics channel name.
 */
package com.welnotix.android.fragment.family;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MyFamilyStarListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * 家族主播列表
 */
public class FamilyStarListFragment extends ScrollTabHolderFragment
        implements OnDataChangeObserver, RefreshDelayWithoutData, Updatable, ZrcListView.OnAllDataLoadedProvider,
        ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener, ZrcListView.OnScrollListener {

    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";
    private static final String ARG_PAGE = "rotate_page";
    private static final String ARG_FAMILY_ID = "family_id";
    /**
     * Fixed at creation; members get a taller header placeholder that leaves room for the cost
     * tab.
     */
    private boolean mIsFamilyMember;
    // LoadMore
    private boolean mAllDataLoaded = false;
    private ZrcListView mListView;
    private MyFamilyStarListAdapter mStarListAdapter;
    /**
     * Holds all pages loaded so far and stays null until the first success, which
     * refreshDelayWithoutData uses as its cue to load.
     */
    private FamilyStarListResult mStarListResult;
    private long mFamilyId;
    /**
     * Tab index sent along with scroll events so the holder knows which page scrolled.
     */
    private int mPage;

    public static Fragment newInstance(long familyId, boolean isFamilyMember, int page) {
        final FamilyStarListFragment fragment = new FamilyStarListFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_FAMILY_MEMBER, isFamilyMember);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this,
                ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this,
                ObserverGroup.getFamilyGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ZrcListView) inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setOnAllDataLoadedProvider(this);
        // A zero cache colour hint, a null divider with zero height and no fading edge give plain
        // rows on the white background.
        mListView.setCacheColorHint(0);
        mListView.setDivider((Drawable) null);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setBackgroundResource(R.color.white);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnRefreshStartListener(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.getEmptyView().setHintText(R.string.family_star_list_empty_hint);

        mStarListAdapter = new MyFamilyStarListAdapter(getActivity());

        final View header = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        int heightPlaceholder = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        // Placeholder height, plus the cost tab height for members. For example, 200 px plus 40 px
        // gives 240 px for a member and 200 px for anyone else.
        int headerHeight = mIsFamilyMember ? heightPlaceholder + getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height)
                : heightPlaceholder;
        header.setLayoutParams(new ZrcAbsListView.LayoutParams(headerHeight));
        // The header row pushes the first streamer below the host's overlapping header.
        mListView.addHeaderView(header);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mStarListAdapter);


        return mListView;
    }

    private void requestStarList(final boolean isRefresh) {

        // 刷新时从第一页开始请求
        final int page = ResultUtils.getNextPage(isRefresh ? null : mStarListResult, 20);
        // For load-more, the accumulated result is passed so that ResultUtils derives the page
        // after the last one loaded, with 20 items per page.
        FamilyAPI.getFamilyStarList(mFamilyId, page, 20)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        final FamilyStarListResult starListResult = (FamilyStarListResult) result;
                        // Page and size are stamped on the response so that the next getNextPage
                        // call and combineResult can work from them.
                        starListResult.setPage(page);
                        starListResult.setSize(20);
                        // The flag comes from the newest page alone, before merging.
                        checkIfAllDataLoaded(starListResult);
                        // A refresh drops the earlier pages by combining with null, while
                        // load-more appends this page to mStarListResult.
                        mStarListResult = (FamilyStarListResult) ResultUtils
                                .combineResult(isRefresh ? null : mStarListResult, starListResult);
                        mStarListAdapter.setListResult(mStarListResult);
                        mStarListAdapter.notifyDataSetChanged();

                        // Tells the list which operation finished so that the matching indicator
                        // stops.
                        if (isRefresh) {
                            mListView.setRefreshSuccess();
                        } else {
                            mListView.setLoadMoreSuccess();
                        }
                    }
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // On failure, the accumulated list is kept unchanged and only the
                        // indicator is reset.
                        if(isRefresh) {
                            mListView.setRefreshFail();
                        }else {
                            mListView.setLoadMoreFail();
                        }
                    }
                });
    }


    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // Only comment-reply notices trigger a refresh; other keys are ignored here.
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            this.update();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (isVisible()) {
            // Refreshes only when nothing has loaded yet and no refresh is already running.
            if (mStarListResult == null && !mListView.isRefreshing()) {
                mListView.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the analytics channel only for the page the user sees, both here and when the
        // visibility hint changes.
        if (getUserVisibleHint()) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAMILY_LIST.getLabel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAMILY_LIST.getLabel();
        }
    }


    @Override
    public void update() {
        if (isVisible()) {
            // Avoids starting a second refresh while one is running.
            if (!mListView.isRefreshing()) {
                mListView.refresh();
            }
        }
    }


    private void checkIfAllDataLoaded(final FamilyStarListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }


    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // While the header is still partly showing (absolute scrollHeight below headerHeight),
        // this list scrolls to its top; otherwise it scrolls to the header offset. For example,
        // scrollHeight -100 with headerHeight 240 scrolls to 0.
        boolean isScrollable = Math.abs(scrollHeight) < headerHeight;
        mListView.scrollToOffset(isScrollable ? 0 : mListView.getHeaderOffset());
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mScrollTabHolder comes from the parent class and may be null. When present, it receives
        // each scroll event together with this page's index.
        if(mScrollTabHolder != null){
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPage);
        }
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        // Load-more appends the next page.
        requestStarList(false);
    }

    @Override
    public void onRefreshStart() {
        // Refresh replaces the list with the first page.
        requestStarList(true);
    }
}
