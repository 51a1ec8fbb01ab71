/*
 * Shows rooms from a search or category result in a RecyclerView, optionally after one header row
 * that occupies position 0. Each data row is bound by the base class's room binder, and this class
 * then adds location text and distance. Tapping a row opens that room; in the new room style, a
 * live room first copies the whole list and the tapped index into static fields of
 * MobileLiveActivity. setNearbyMode changes what binding shows, so it takes effect only for rows
 * bound after the call.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryRoomListAdapter extends
        BaseRecyclerViewAdapter {

    private Context context;
    private List<RoomListResult.Data> rooms;
    /**
     * Set to true in the constructor; when false, rows show no location and a zero distance.
     */
    private boolean locationEnabled;
    /**
     * In nearby mode, rows show the province instead of the city, and rooms closer than 75 are
     * flagged to show the near entry.
     */
    private boolean nearbyMode;

    public SearchCategoryRoomListAdapter(final Context context,
                                         final List<RoomListResult.Data> rooms) {
        this.context = context;
        this.rooms = rooms;
        locationEnabled = true;
    }

    public final void setNearbyMode(boolean nearbyMode) {
        this.nearbyMode = nearbyMode;
    }

    @Override
    public final int getDataCount() {
        // A null list counts as zero rows rather than failing.
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);

        if (position >= getItemCount()) {
            return;
        }

        int dataSize = getDataCount();

        // With a header, position 0 is the header and data rows sit at 1..dataSize; without one
        // they sit at 0..dataSize-1. For example, with 3 rooms and a header, position 4 returns
        // here.
        if(headerView != null && position > dataSize || headerView == null && position >= dataSize) {
            return;
        }

        // The header row is left to the base class; a data row's list index is position - 1 when a
        // header is present.
        if (headerView == null || position > 0) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            bindRoomViewHolder(holder, holder.getRoomHolder(), rooms.get(headerView == null ? position
                    : position - 1), false, true);
            RoomViewHolder roomHolder = holder.getRoomHolder();
            // The index is captured at bind time, so the click uses the row this view was bound
            // for.
            final int dataIndex = headerView == null ? position : position - 1;
            roomHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A live room's list is copied into a new ArrayList, so the live screen keeps
                    // its own list and the tapped index even if this adapter's list later changes.
                    if (LiveCommonData.isNewRoomStyle()) {
                        RoomListResult.Data room = rooms.get(dataIndex);
                        if (room.getIsLive()) {
                            MobileLiveActivity.sRoomIndex = dataIndex;
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(rooms);
                        }
                    }
                    ShowUtils.openRoomFromList(context, rooms.get(dataIndex), "正在热播");
                }
            });
        }
    }

    @Override
    protected final void bindRoomViewHolder(UltimateRecyclerviewViewHolder viewHolder, RoomViewHolder holder, RoomListResult.Data starRoomInfo, boolean showIndex, boolean showStatus) {
        super.bindRoomViewHolder(viewHolder, holder, starRoomInfo, showIndex, showStatus);
        if (locationEnabled) {
            Location location = starRoomInfo.getLocation();
            String loc = null;
            if (location != null) {
                // A null location leaves loc null, and only the distance is passed on.
                loc = nearbyMode ? location.getProvince() : location.getCity();
            }
            if (nearbyMode) {
                double dis = starRoomInfo.getDis();
                // This changes the room data object itself: a distance of 40 sets the flag, while
                // 80 leaves it as it was, since it is never reset to false here.
                if (dis < 75.0D) {
                    starRoomInfo.setShowNearEntry(true);
                }
            }
            holder.setDistance(context, loc, starRoomInfo.getDis());
        } else {
            holder.setDistance(context, null, 0.0D);
        }
    }

}
