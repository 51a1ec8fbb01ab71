package com.welnotix.android.adapter;

import android.view.View;

/**
 * 广场的“户外直播”推荐：一行三个房间格子。
 */
public class MobileRoomViews {

    private final RoomItemViews[] items;

    public MobileRoomViews(View container) {
        items = RoomItemViews.addAll(container, 3);
    }

    public RoomItemViews getFirst() {
        return items[0];
    }

    public RoomItemViews getSecond() {
        return items[1];
    }

    public RoomItemViews getThird() {
        return items[2];
    }
}
