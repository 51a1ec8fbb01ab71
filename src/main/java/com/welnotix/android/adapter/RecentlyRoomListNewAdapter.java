/*
 * Adapter for a recently-visited room list that reuses the base adapter's room binding and can add
 * a start time or join time to each room. The time text depends on timeMode, set through
 * setTimeMode before binding. Tapping a room opens it; in the new room style, tapping a live room
 * also copies the whole list and the tapped position into MobileLiveActivity for swiping. Taps
 * made from SearchActivity also send a Umeng analytics event.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.ShowUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecentlyRoomListNewAdapter extends BaseRecyclerViewAdapter {
    protected Context context;
    /**
     * 0, the default, adds no time text. 1 shows the data's timestamp followed by "开播". Any other
     * positive value shows the found time followed by "入驻", and the mode is also passed to
     * TimeUtils.formatTime.
     */
    private int timeMode;

    public RecentlyRoomListNewAdapter(Context context) {
        this.context = context;
    }

    public final void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (!(position < getItemCount() && (headerView != null ? position <= getDataCount() : position < getDataCount())
                && (headerView == null || position > 0))) {
            return;
        }
        ViewHolder adapterHolder = (ViewHolder) holder;
        // The adapter position is used directly as the index into the data list.
        final RoomListResult.Data data = (RoomListResult.Data) getDataResult().getDataList().get(position);
        bindRoomViewHolder(adapterHolder, adapterHolder.getRoomHolder(), data, false, true);
        if (timeMode > 0) {
            RoomViewHolder vh = adapterHolder.getRoomHolder();
            String innerContent = "";
            if (timeMode > 0) {
                long timestamp = timeMode == 1 ? data.getTimestamp() : data.getFoundTime();
                String modeContent = timeMode == 1 ? "开播" : "入驻";
                innerContent = TimeUtils.formatTime(timestamp, timeMode) + modeContent;
            }
            vh.setInnerContent("", innerContent);
        }

        adapterHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sRoomIndex is taken from the adapter position, and sRoomList gets every entry in
                // the list, including rooms that are not live.
                if((LiveCommonData.isNewRoomStyle()) && data.getIsLive()) {
                    MobileLiveActivity.sRoomIndex = position;
                    MobileLiveActivity.sRoomList = new ArrayList<>();
                    MobileLiveActivity.sRoomList .addAll(getDataResult().getDataList());
                }
                ShowUtils.openRoomFromList(context, data, "");
                // 搜索页面搜索结果item统计
                if (context instanceof SearchActivity) {
                    MobclickAgent.onEvent(context, "搜索_结果点击");
                }
            }
        });
    }
}
