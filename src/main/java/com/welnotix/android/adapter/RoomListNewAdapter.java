/*
 * Binds room rows from the base adapter's RoomListResult, letting bindRoomViewHolder fill each
 * room view and adding the tap handling here. Entries with id 0 keep their slot but are made
 * invisible. A tap on a live room in the new room style stores the list index and a copy of the
 * whole data list in MobileLiveActivity's static fields. The tap then opens the room, sets the
 * analytics distinct id from the row's star tag, and raises the search-history-save notice.
 */
package com.welnotix.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.utils.ShowUtils;

import java.util.ArrayList;

public class RoomListNewAdapter extends BaseRecyclerViewAdapter {
    /**
     * When true, each bound holder gets applySelectMode before its room data is bound.
     */
    public boolean selectMode = false;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        return super.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base class binds first, and this method then adds the room-specific state and click
        // handling.
        super.onBindViewHolder(holder, position);
        if (position < getItemCount() && (headerView != null ? position <= getDataCount() : position < getDataCount()) && (headerView == null || position > 0)) {
            final RoomListResult.Data data = ((RoomListResult) dataResult).getDataList().get(headerView != null ? position - 1 : position);
            ViewHolder newHolder = (ViewHolder) holder;
            if (selectMode) {
                newHolder.applySelectMode();
            }
            final RoomViewHolder roomHolder = newHolder.getRoomHolder();
            // Index into the data list with the header excluded; with a header, position 4 gives
            // index 3. It indexes the same list that is copied into sRoomList.
            final int dataIndex = headerView != null ? position - 1 : position;
            // An id of 0 hides the room view with INVISIBLE, so it keeps its space in the row.
            if (data.getId() == 0) {
                roomHolder.getRootView().setVisibility(View.INVISIBLE);
            } else {
                roomHolder.getRootView().setVisibility(View.VISIBLE);
            }
            super.bindRoomViewHolder(newHolder, roomHolder, data, false, true);
            roomHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LiveCommonData.isNewRoomStyle() && data.getIsLive()) {
                        MobileLiveActivity.sRoomIndex = dataIndex;
                        // The list is copied only when a result exists; otherwise only the index
                        // is updated.
                        if (getDataResult() != null) {
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(getDataResult().getDataList());
                        }
                    }
                    ShowUtils.openRoomFromList(newHolder.getContext(), data, null);
                    SensorsConfig.setDistinctId(roomHolder.getStarTag());
                    // Fired after the room is opened and the distinct id is set.
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.ISSUE_SEARCH_HISTORY_SAVE);

                }
            });
        }
    }

}
