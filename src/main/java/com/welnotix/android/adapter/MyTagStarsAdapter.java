/*
 * Binds the stars under a tag as room cards in a RecyclerView, reading entries from the base
 * class's dataResult as a TagStarsResult. A tap on a card fills static fields of
 * MobileLiveActivity with the whole room list and the tapped position, then opens that room
 * through ShowUtils.
 */
package com.welnotix.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.TagStarsResult;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.ShowUtils;

import java.util.ArrayList;

/**
 * 标签下的明星
 */

public class MyTagStarsAdapter extends BaseRecyclerViewAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return super.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Non-data positions, slot 0 when a header is set and anything past the data, are left
        // unbound.
        if (position >= getItemCount() ||
                (headerView != null && position > getDataCount()) ||
                (headerView == null && position >= getDataCount()) ||
                (headerView != null && position == 0)) {
            return;
        }
        // With a header, adapter position 1 maps to list entry 0.
        final RoomListResult.Data data = ((TagStarsResult)dataResult).getDataList().get(headerView != null ? position - 1 : position);
        if (data != null) {
            final BaseRecyclerViewAdapter.ViewHolder baseHolder = (BaseRecyclerViewAdapter.ViewHolder) holder;
            // reset clears the recycled holder before bindRoomViewHolder fills it with this entry.
            baseHolder.reset();
            final RoomViewHolder roomViewHolder = baseHolder.getRoomHolder();
            super.bindRoomViewHolder(baseHolder, roomViewHolder, data, false,true);
            roomViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These statics are set before openRoom so the opened room can reach the list;
                    // sRoomIndex gets the adapter position as given, and sRoomList is a fresh copy
                    // of every entry in dataResult.
                    MobileLiveActivity.sRoomIndex = position;
                    MobileLiveActivity.sRoomList = new ArrayList<>();
                    MobileLiveActivity.sRoomList.addAll(dataResult.getDataList());
                    // The level passed along is derived from the total bean count, with 0 used
                    // when finance is null.
                    ShowUtils.openRoom(baseHolder.getContext(), new StarRoomInfo(data.getIsLive(), data.getXyStarId(), data.getId(), data.getPicUrl(), data.getAppCoverUrl(), data.getNickName(), 0, 0, "", data.getRealVisitorCount(), (int)LevelUtils.beanLevelOf((data.getFinance() == null) ? 0L : data.getFinance().getBeanCountTotal()).getLevel(), data.getFollowers(), data.getVtype(), data.getLiveType(), data.getFinance()));
                }
            });
        }
    }
}
