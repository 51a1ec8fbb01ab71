package com.welnotix.android.adapter;

import android.view.View;

/**
 * 广场的“热门推荐”：九个房间格子，第一个放大显示。
 */
public class RecommendStarRoomViews {

    public final RoomItemViews first;
    public final RoomItemViews second;
    public final RoomItemViews third;
    public final RoomItemViews fourth;
    public final RoomItemViews fifth;
    public final RoomItemViews sixth;
    public final RoomItemViews seventh;
    public final RoomItemViews eighth;
    public final RoomItemViews ninth;

    public RecommendStarRoomViews(View container) {
        RoomItemViews[] items = RoomItemViews.addAll(container, 9);
        first = items[0];
        second = items[1];
        third = items[2];
        fourth = items[3];
        fifth = items[4];
        sixth = items[5];
        seventh = items[6];
        eighth = items[7];
        ninth = items[8];
    }
}
