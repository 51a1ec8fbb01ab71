/*
 * Shows one family's member cost list in a pull-to-refresh list with a pinned header, as one page
 * of a pager whose header scrolls. onCreate reads the family id, membership flag and page index
 * from the arguments and registers for two family notifications. onCreateView builds the list and
 * calls refreshDelayWithoutData, which auto-refreshes only while the adapter is empty. Each
 * refresh start runs requestMemberCostList, which hands the whole response to the adapter and
 * reports a member count to FamilyDetailsActivity when that is the host. Scroll events are passed
 * to mScrollTabHolder, tagged with this fragment's page index.
 */
package com.welnotix.android.fragment.family;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.FamilyMemberCostListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyMemberCostListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.pinned.PinnedHeaderZrcListView;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;

public class FamilyCostMemberListFragment extends ScrollTabHolderFragment implements
OnDataChangeObserver,RefreshDelayWithoutData,Updatable,ZrcListView.OnRefreshStartListener,ZrcListView.OnScrollListener{
    private static final String ARG_FAMILY_ID = "family_id";
    private static final String ARG_PAGE = "rotate_page";
    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";

    private long mFamilyId;
    private boolean mIsFamilyMember;
    private int mPage;
    private FamilyMemberCostListAdapter mMemberListAdapter;

    private PinnedHeaderZrcListView mListView;

    /**
     * Puts the values in the arguments Bundle rather than in fields, so they are restored when
     * Android recreates the fragment.
     */
    public static Fragment newInstance(long familyId,boolean isFamilyMember,int page){
        Fragment fragment = new FamilyCostMemberListFragment();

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
        // Relies on newInstance having set the arguments; a fragment built any other way has null
        // arguments and fails here.
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        // Both keys are registered, but onDataChanged acts only on FAMILY_NEW_COMMENT_REPLY.
        DataChangeNotification.getInstance().registerObserver(
                IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().registerObserver(
                IssueKey.FAMILY_NEW_COMMENT_REPLY,this, ObserverGroup.getFamilyGroup()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because the list itself becomes the fragment's root view.
        mListView = (PinnedHeaderZrcListView) inflater.inflate(R.layout.pinned_refresh_load_list_view, null);
        mListView.setDividerHeight(0);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mListView.setBackgroundResource(R.color.white);
        mListView.setFadingEdgeLength(0);
        mListView.setOnRefreshStartListener(this);
        mListView.getEmptyView().setHint(R.string.family_cost_member_list_empty_hint);
        mMemberListAdapter = new FamilyMemberCostListAdapter(getActivity());
        View mHeaderView = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        // The spacer header is the placeholder height, plus the cost tab height only for members.
        // With a 200px placeholder and a 48px tab, a member gets a 248px spacer and a non-member
        // gets 200px.
        int placeHolder = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        int tabHeight = mIsFamilyMember?getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height):0;
        mHeaderView.setLayoutParams(new ZrcAbsListView.LayoutParams(placeHolder + tabHeight));
        mListView.addHeaderView(mHeaderView);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mMemberListAdapter);
        // Runs once the view exists, so the first load starts without waiting for an outside call.
        refreshDelayWithoutData();
        return mListView;
    }

    private void requestMemberCostList(){
        FamilyAPI.getMemberCostList(mFamilyId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // Failure leaves the adapter's previous data on screen.
                mListView.refreshFailed();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // The cast assumes getMemberCostList always answers with a
                // FamilyMemberCostListResult.
                FamilyMemberCostListResult costListResult = (FamilyMemberCostListResult) result;
                mMemberListAdapter.setCostListResult(costListResult);
                mMemberListAdapter.notifyDataSetChanged();
                mListView.refreshComplete();
                // If the fragment has been detached, getActivity() is null and the instanceof test
                // is false, so no count is sent. The count sums both lists: 3 previous entries and
                // 5 current entries report 8.
                if(getActivity() instanceof FamilyDetailsActivity){
                    ((FamilyDetailsActivity)getActivity()).updateCostMemberCount(
                            costListResult.getData().getLastList().size()+costListResult.getData().getCurList().size());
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
        // Refreshes only when attached, showing no rows and not already refreshing, so a list that
        // already has data is not reloaded.
        if(isAdded() && mMemberListAdapter.getDataCount()==0
                && !mListView.isRefreshing()){
            mListView.autoRefresh();
        }
    }


    @Override
    public void update() {
        // Skips hidden fragments and a refresh already in progress, so repeated notifications
        // start at most one request.
        if(isVisible()){
            if(!mListView.isRefreshing()){
                mListView.autoRefresh();
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight,int headerHeight) {

        // If the pager header is still partly on screen (|scrollHeight| below headerHeight), the
        // list header offset is 0. Otherwise it is offset by its full height. With headerHeight
        // 300, a scroll of -100 gives 0 and a scroll of -400 gives getHeaderHeight().
        boolean isShown = Math.abs(scrollHeight)<headerHeight;
        mListView.setHeaderOffset(isShown?0:mListView.getHeaderHeight());
    }

    @Override
    public void onRefreshStart() {
        requestMemberCostList();
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The holder may be unset, for example when the pager has not attached one yet.
        if(mScrollTabHolder!=null){
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPage);
        }
    }
}
