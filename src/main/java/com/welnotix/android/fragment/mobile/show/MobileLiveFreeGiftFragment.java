/*
 * Shows, for the current live room, a pull-to-refresh list of the users who sent free gifts, as
 * ranked by the server. onCreate captures the room id, and onCreateView builds the list once and
 * starts the first load. updateList asks LiveAPI for that room's rank, cuts it to the rank limit
 * and numbers the rows, then hands it to the adapter. Pull-to-refresh and the Updatable update
 * call both reach updateList, but only while the fragment is visible. The gift name given to
 * newInstance travels in the arguments bundle and becomes the adapter's content.
 */
package com.welnotix.android.fragment.mobile.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MobileLiveFreeGiftListAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.RankSpendResult;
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
import java.util.Iterator;
import java.util.Map;

/**
 * 送免费礼物用户
 */
public class MobileLiveFreeGiftFragment extends BaseFragment implements
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData,
        Updatable {

    /**
     * Static, holds the name passed to the most recent newInstance call. Each instance reads its
     * own name from the fragment's arguments bundle.
     */
    private static String giftName;
    /**
     * Key under which newInstance stores the gift name and onCreateView reads it back.
     */
    private static final String ARG_GIFT_NAME = "gift_name";
    private static final String TAG = MobileLiveFreeGiftFragment.class
            .getSimpleName();
    /**
     * memedarank默认取前99
     */
    private static final int MEMEDA_RANK_COUNT = 99;

    private View mRootView;
    private MobileLiveFreeGiftListAdapter mAdapter;
    private UltimateRecyclerView mUltimateRecyclerView;
    private TextView mNoDataText;
    private View mNoDataView;
    /**
     * Set once in onCreate from LiveCommonData, and every later request in updateList uses this
     * stored id.
     */
    private long mRoomId;

    /**
     * Stores the gift name in the fragment's arguments, so the adapter in onCreateView picks it up.
     */
    public static Fragment newInstance(String giftname) {
        // Each call overwrites this static value, so it only matches the newest instance;
        // onCreateView reads it only when the fragment has no arguments.
        giftName = giftname;
        MobileLiveFreeGiftFragment fragment = new MobileLiveFreeGiftFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GIFT_NAME, giftname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mRoomId = LiveCommonData.getRoomId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call, and later calls return the same root
        // view. A view can have only one parent, so the else branch detaches it from the old
        // parent before it is returned and attached again.
        if (this.mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_audience_layout, null);
            mNoDataView = mRootView.findViewById(R.id.no_data_view);
            mNoDataText = (TextView) mNoDataView.findViewById(R.id.no_data_text);

            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setBackgroundResource(R.color.transparent);
            mUltimateRecyclerView.setRefreshBackgroundColor(getResources().getColor(R.color.black_color_80p));
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            mUltimateRecyclerView.setRefreshColorResource(R.color.black_color_80p);

            mAdapter = new MobileLiveFreeGiftListAdapter(getActivity());
            mAdapter.setContent(getArguments() != null ? getArguments().getString(ARG_GIFT_NAME) : giftName);
            // A span count of 1 lays the rank out as a single column.
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            View footer = inflater.inflate(R.layout.layout_refresh_footer, null);
            mUltimateRecyclerView.setLoadMoreView(footer);
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();
            // The first load is called directly, so unlike onRefresh and update it does not check
            // visibility.
            this.updateList();
        } else {
            ViewGroup vp = (ViewGroup) mRootView.getParent();
            if (vp != null) {
                // removeAllViews empties the whole old parent, not only this root view.
                vp.removeAllViews();
            }
        }
        return mRootView;
    }

    /**
     * Maps command ids to methods of this class by name, and the methods are found by reflection,
     * so renaming a handler makes registration throw NoSuchMethodException.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandsMap)
            throws NoSuchMethodException {
        CommandMapBuilder.of(this, commandsMap)
                .register(CommandID.REQUEST_FRIEND_LIST_FINISHED,
                        "onRequestFriendListSuccess")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    public void updateList() {

        // The request is asynchronous, and both callbacks work on the views built in onCreateView.
        LiveAPI.getFreeGiftRank(mRoomId).enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // On failure the spinner stops and the empty message is shown, while the adapter
                // keeps whatever data it already had.
                mUltimateRecyclerView.refreshComplete();
                mNoDataText.setText(R.string.no_live_fans);
                mNoDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                final RankSpendResult result = (RankSpendResult) baseResult;
                int pos = 0;
                // One pass over the list numbers the first MEMEDA_RANK_COUNT entries from 0 and
                // removes the rest through the iterator, which avoids
                // ConcurrentModificationException. For example, 120 entries keep ranks 0 to 98 and
                // lose the last 21, leaving 99.
                Iterator<RankSpendResult.Data> iter = result.getDataList().iterator();
                while (iter.hasNext()) {
                    RankSpendResult.Data spendSata = iter.next();
                    if (pos >= MEMEDA_RANK_COUNT) {
                        iter.remove();
                    } else {
                        spendSata.setSpendRank(pos);
                    }
                    pos++;
                }
                // The text is set before the size check, so the empty view, whenever it shows,
                // carries the same message as on failure.
                mNoDataText.setText(R.string.no_live_fans);
                if (result.getDataList().size() <= 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                }
                // The adapter gets the trimmed, numbered list. The spinner stops only after the
                // data is in place.
                mAdapter.setRankSpendResult(result);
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
