/*
 * Lists the love groups ranked for the current live room, sorted by their rank value before
 * display. onCreate captures the room id, and onCreateView builds the recycler view once, gives
 * the adapter the group name from LiveCommonData and starts the first load. updateList requests
 * LoveGroupApi's rank for the stored room, sorts the reply and toggles the empty view. It then
 * hands the result to the adapter. Pull-to-refresh and Updatable.update reload only while the
 * fragment is visible.
 */
package com.welnotix.android.fragment.mobile.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MobileLiveLoveGroupListAdapter;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.RankGroupResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class MobileLiveLovegGroupRankFragment extends BaseFragment implements
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData,
        Updatable {

    private static final String TAG = MobileLiveLovegGroupRankFragment.class
            .getSimpleName();

    private View mRootView;
    /**
     * These fields have package access, unlike the private root view and room id.
     */
    MobileLiveLoveGroupListAdapter mAdapter;
    UltimateRecyclerView mUltimateRecyclerView;
    TextView mNoDataText;
    View mNoDataView;
    /**
     * Set once in onCreate, and every request in updateList uses this stored id.
     */
    private long mRoomId;

    public static Fragment newInstance() {
        return new MobileLiveLovegGroupRankFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mRoomId = LiveCommonData.getRoomId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once, and later calls detach the same root view from its old
        // parent before returning it, since a view can have only one parent.
        if (this.mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_audience_layout, null);
            mNoDataView = mRootView.findViewById(R.id.no_data_view);
            mNoDataText = (TextView) mNoDataView.findViewById(R.id.no_data_text);

            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setBackgroundResource(R.color.transparent);
            mUltimateRecyclerView.setRefreshBackgroundColor(getResources().getColor(R.color.black_color_80p));
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            mUltimateRecyclerView.setRefreshColorResource(R.color.black_color_80p);

            // The group name is read from LiveCommonData once, when the adapter is created.
            mAdapter = new MobileLiveLoveGroupListAdapter(getActivity(), LiveCommonData.getGroupName());
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            View footer = inflater.inflate(R.layout.layout_refresh_footer, null);
            mUltimateRecyclerView.setLoadMoreView(footer);
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();
            // The first load is called directly, without the visibility check that onRefresh and
            // update apply.
            this.updateList();
        } else {
            ViewGroup vp = (ViewGroup) mRootView.getParent();
            if (vp != null) {
                vp.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandsMap)
            throws NoSuchMethodException {
        // Command ids map to methods of this class by name through reflection, so a renamed
        // handler makes registration throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandsMap)
                .register(CommandID.REQUEST_FRIEND_LIST_FINISHED,
                        "onRequestFriendListSuccess")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    public void updateList() {
        LoveGroupApi.getLoveGroupRank(mRoomId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // On failure the spinner stops and the no-group message shows, while the adapter
                // keeps its previous data.
                mUltimateRecyclerView.refreshComplete();
                mNoDataText.setText(R.string.no_love_group);
                mNoDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                final RankGroupResult result = (RankGroupResult) baseResult;

                // The list is sorted in place, ascending by love-group rank. Explicit comparisons
                // return -1, 1 or 0 without subtracting the values. Ranks 3, 1, 2 become 1, 2, 3.
                // Equal ranks compare as 0, and since Collections.sort is stable they keep the
                // server's order.
                Collections.sort(result.getDataList(),
                        new Comparator<RankGroupResult.Data>() {
                            @Override
                            public int compare(RankGroupResult.Data lhs, RankGroupResult.Data rhs) {
                                return (lhs.getLoveGroupRank() < rhs.getLoveGroupRank()) ? -1
                                        : ((lhs.getLoveGroupRank() > rhs.getLoveGroupRank()) ? 1 : 0);
                            }
                        });

                // The text is set before the size check, so an empty reply and a failed one show
                // the same message.
                mNoDataText.setText(R.string.no_love_group);
                if (result.getDataList().size() <= 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                }
                // The adapter gets the sorted list, and the spinner stops only after the data is
                // in place.
                mAdapter.setRankGroupResult(result);
                mAdapter.notifyDataSetChanged();
                mUltimateRecyclerView.refreshComplete();
            }
        });
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.debug(TAG, "refreshDelayWithoutData");
        if (!this.isVisible()) {

        }
    }

    @Override
    public void update() {
        // The host calls update, and a hidden fragment skips the network request.
        if (this.isVisible()) {
            updateList();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads only while the fragment is visible.
        if (this.isVisible()) {
            updateList();
        }
    }

    public void onLoginFinish(CommonResult result) {
        ResultCode code = ResultCode.SUCCESS;
    }

    public void onLogout() {
    }
}
