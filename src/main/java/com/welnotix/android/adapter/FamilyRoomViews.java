package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.framework.utils.ImageUtils;

/**
 * 广场的“推荐家族房”：三个房间格子，点击进入家族房。
 */
public class FamilyRoomViews {

    private final RoomItemViews[] items;

    public FamilyRoomViews(View container) {
        items = RoomItemViews.addAll(container, 3);
    }

    /**
     * 把家族房绑定到第 index 个格子；room 为 null 时隐藏格子（保留位置）。
     */
    public void bindRoom(int index, final FamilyRoom room) {
        RoomItemViews item = items[index];
        if (room == null) {
            item.getItemView().setVisibility(View.INVISIBLE);
            item.getItemView().setOnClickListener(null);
            return;
        }
        item.getItemView().setVisibility(View.VISIBLE);
        item.getTagView().setVisibility(View.GONE);
        item.setLive(room.isLive());
        item.setNickName(room.getName());
        item.setVisitorCount(String.valueOf(room.getFakeVisitorCount()));
        ImageUtils.loadImage(item.getCoverView(), room.getPic(), R.drawable.img_room_def);
        item.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, LiveActivity.class);
                intent.putExtra("room_id", room.getId());
                intent.putExtra("room_type", RoomType.FAMILY.getValue());
                intent.putExtra("room_cover", room.getPic());
                intent.putExtra("room_name", room.getName());
                context.startActivity(intent);
            }
        });
    }
}
