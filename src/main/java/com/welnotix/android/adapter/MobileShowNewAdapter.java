/*
 * Binds live room rows in a RecyclerView that may carry a header view, reusing the base adapter's
 * room cell binding, and opens the tapped room. Before opening, it hands the current room list and
 * the tapped position to MobileLiveActivity through static fields, which that screen reads.
 */
package com.welnotix.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.ShowUtils;

import java.util.ArrayList;

/**
 * 移动Mobile端直播房间列表适配器
 */
public class MobileShowNewAdapter extends BaseRecyclerViewAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return super.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // only data rows are bound here; the header row and rows past the data are skipped
        if (position >= getItemCount() || position > (headerView != null ? getDataCount() : getDataCount() - 1) || (headerView != null && position <= 0)) {
            return;
        }

        // With a header view, adapter position 1 maps to data index 0 and every later row shifts
        // down by one; without a header, positions and data indexes match.
        final RoomListResult.Data data = ((RoomListResult) dataResult).getDataList().get(headerView != null ? position - 1 : position);
        final BaseRecyclerViewAdapter.ViewHolder mobileHolder = (BaseRecyclerViewAdapter.ViewHolder) holder;
        mobileHolder.reset();
        RoomViewHolder roomHolder = mobileHolder.getRoomHolder();
        super.bindRoomViewHolder(mobileHolder, roomHolder, data, false, true);

        roomHolder.getRootView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These are static fields shared with MobileLiveActivity; the list is copied into
                // a new ArrayList when the row is tapped, so later changes to the adapter's data
                // list do not alter it.
                MobileLiveActivity.sRoomIndex = position;
                MobileLiveActivity.sRoomList = new ArrayList<>();
                MobileLiveActivity.sRoomList.addAll(dataResult.getDataList());
                // The level comes from the bean total in the room's finance data, with 0 used when
                // finance is absent; the two zeros and the empty string fill fields that this row
                // does not supply.
                ShowUtils.openRoom(mobileHolder.getContext(),
                        new StarRoomInfo(data.getIsLive(), data.getId(), data.getXyStarId(), data.getPicUrl(),
                                data.getAppCoverUrl(), data.getNickName(), 0, 0, "", data.getRealVisitorCount(),
                                (int)LevelUtils.beanLevelOf(data.getFinance() != null ? data.getFinance().getBeanCountTotal() : 0).getLevel(),
                                data.getFollowers(),data.getVtype(), data.getLiveType(), data.getFinance()));
            }
        });

    }

}
