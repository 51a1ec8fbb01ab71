package com.welnotix.android.adapter;

import android.view.View;

/**
 * 广场的“优秀新人”推荐：四个房间格子。
 */
public class NewStarRoomViews {

    public final RoomItemViews first;
    public final RoomItemViews second;
    public final RoomItemViews third;
    public final RoomItemViews fourth;

    public NewStarRoomViews(View container) {
        RoomItemViews[] items = RoomItemViews.addAll(container, 4);
        first = items[0];
        second = items[1];
        third = items[2];
        fourth = items[3];
    }
}
