/*
 * Shows the room's guard list under a header with a sofa view and an empty hint, plus a buy
 * button, refreshed through the app's command bus rather than a direct request. onRefresh, or a
 * guard-purchase notification received while resumed, executes REQUEST_ROOM_GUARDS for the current
 * room. When REQUEST_ROOM_GUARDS_SUCCESS arrives, updateList reads the result stored in
 * LiveCommonData and binds it to the header and adapter. Once logged in, the buy button posts
 * ISSUE_MOBILE_GUARD_BUY and finishes the hosting AudienceListActivity.
 */
package com.welnotix.android.fragment.mobile.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.AudienceListActivity;
import com.welnotix.android.adapter.MobileLiveGuardListAdapter;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.center.MobileLiveGuardSofaView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 直播间贵宾席fragment
 */
public class MobileLiveGuardFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver, PullRefreshLayout.OnRefreshListener {

    private static final String TAG = MobileLiveGuardFragment.class.getSimpleName();

    private View mRootView;
    private UltimateRecyclerView mUltimateRecyclerView;
    private MobileLiveGuardListAdapter mAdapter;
    private RoundTextView mBuyButton;
    private MobileLiveGuardSofaView mSofaView;
    /**
     * Captured in onCreate. The guard requests read LiveCommonData.getRoomId() again at call time
     * instead.
     */
    private long mRoomId;

    private TextView mGuardEmptyHintView;

    public static Fragment newInstance() {
        return new MobileLiveGuardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mRoomId = LiveCommonData.getRoomId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree, adapter and header are built only on the first call, and later calls
        // return the same root view.
        if (this.mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_mobile_guard_layout, null);
            mAdapter = new MobileLiveGuardListAdapter(getActivity());
            // The header is inflated on its own and installed with setHeaderView, so the sofa view
            // and the empty hint scroll above the guard rows.
            View headerView = inflater.inflate(R.layout.mobile_live_guard_list_header, null);
            mSofaView = (MobileLiveGuardSofaView) headerView.findViewById(R.id.id_sofa_layout);
            mGuardEmptyHintView = (TextView) headerView.findViewById(R.id.id_guard_empty_hint);
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setBackgroundResource(R.color.transparent);
            mUltimateRecyclerView.setRefreshBackgroundColor(getResources().getColor(R.color.transparent));
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            mUltimateRecyclerView.setHeaderView(headerView);
            mUltimateRecyclerView.setRefreshColorResource(R.color.transparent);
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            View footerView = inflater.inflate(R.layout.layout_refresh_footer, null);
            mUltimateRecyclerView.setLoadMoreView(footerView);
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();
            mBuyButton = (RoundTextView) mRootView.findViewById(R.id.id_guard_bottom_bt);
            mBuyButton.setOnClickListener(this);
            // INVISIBLE hides the button but keeps its space in the layout.
            if (LiveCommonData.isLiveShowMode()) {
                mBuyButton.setVisibility(View.INVISIBLE);
            }
            // loads the guard list through onRefresh
            mUltimateRecyclerView.autoRefresh();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added on resume and removed on pause, so a purchase announced while the
        // fragment is paused triggers no reload.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GUARD_BUY, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_GUARD_BUY.equals(key)) {
            // The room id is read at call time. The reply comes back as
            // REQUEST_ROOM_GUARDS_SUCCESS, which reaches updateList.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandsMap)
            throws NoSuchMethodException {
        // The handler is found by name through reflection, so renaming onRequestRoomGuardsSuccess
        // makes registration throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandsMap)
                .register(CommandID.REQUEST_ROOM_GUARDS_SUCCESS, "onRequestRoomGuardsSuccess");
    }

    /**
     * The command's result is ignored, and the data comes from LiveCommonData inside updateList.
     */
    public void onRequestRoomGuardsSuccess(CommonResult result) {
        updateList();
    }

    public void updateList() {
        // The spinner stops first, so it ends even when no stored result exists and nothing is
        // rebound.
        mUltimateRecyclerView.refreshComplete();
        GuardListResult guardListResult = LiveCommonData.getGuardListResult();
        if (guardListResult != null && guardListResult.getData() != null) {
            GuardListResult.Data guardData = guardListResult.getData();
            // This picks one of three states. If both lists are empty, the hint shows with its
            // current text. If only the current guards are empty, the hint shows the no-guard
            // text. Otherwise the hint is hidden. For example, 0 current guards and 2 past
            // champions gives a visible no-guard hint, and the binding below still runs.
            if (guardData.getCurrentGuardList().size() == 0 && guardData.getLastChampionList().size() == 0) {
                mGuardEmptyHintView.setVisibility(View.VISIBLE);
            } else if (guardData.getCurrentGuardList().size() == 0) {
                mGuardEmptyHintView.setVisibility(View.VISIBLE);
                mGuardEmptyHintView.setText(getContext().getString(R.string.guard_no_guard_hint));
            } else {
                mGuardEmptyHintView.setVisibility(View.GONE);
            }
            mSofaView.bindData(guardListResult);
            mAdapter.setGuardListResult(guardListResult);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // While a refresh or load-more is in progress, no new request is sent, which keeps
        // requests from overlapping.
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) {
            return;
        }

        // The list scrolls to the top so the header and the refresh indicator are in view while
        // loading.
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setRefreshing(true);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_guard_bottom_bt) {
            if (UserUtils.isLoggedIn()) {
                // The cast requires the host to be AudienceListActivity; any other host throws
                // ClassCastException. The notification is posted before the activity finishes.
                AudienceListActivity activity = ((AudienceListActivity) getActivity());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_GUARD_BUY);
                activity.isCloseClean = false;
                activity.finish();
            } else {
                // Users who are not logged in get the login dialog, and the activity stays open.
                LoginUtils.showLoginDialog(getContext());
            }
        }
    }
}
