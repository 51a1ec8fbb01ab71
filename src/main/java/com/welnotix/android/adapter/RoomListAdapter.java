package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.ImageUtils;

import java.util.List;

/**
 * 房间列表：每行一个房间封面。房间取自给定的列表，没有给列表时取自请求结果。
 */
public class RoomListAdapter extends BaseRoomListAdapter {

    private final List<RoomListResult.Data> roomList;
    /** 热门列表的前三名标出“主播头条”标记。 */
    private boolean hotList;

    public RoomListAdapter(Context context) {
        this(context, null);
    }

    public RoomListAdapter(Context context, List<RoomListResult.Data> roomList) {
        this.context = context;
        this.roomList = roomList;
    }

    /** 清空之前的结果。 */
    public final void init() {
        result = null;
        if (roomList != null) {
            roomList.clear();
        }
    }

    public final void setIsHotList(boolean hotList) {
        this.hotList = hotList;
    }

    private List<RoomListResult.Data> getRooms() {
        if (roomList != null) {
            return roomList;
        }
        return result instanceof RoomListResult ? ((RoomListResult) result).getDataList() : null;
    }

    @Override
    public int getCount() {
        List<RoomListResult.Data> rooms = getRooms();
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return getRooms().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getRooms().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_recycler_universal_room_item, null);
            convertView.setTag(new RoomViewHolder(convertView));
        }
        RoomViewHolder holder = (RoomViewHolder) convertView.getTag();
        RoomListResult.Data data = getRooms().get(position);
        holder.setStarHeadTagVisibility(hotList && position < 3 ? View.VISIBLE : View.GONE);
        holder.setRightHint(data.getIsLive(), data.getFormatFakeVisitorCount());
        holder.setOuterContent(true, data);
        // Rooms that are not live show the resting text instead of the title.
        holder.setInnerContent("", data.getIsLive() ? data.getTitle() : "休息中");
        final int size = ShowConfig.getCoverImageSize();
        ImageUtils.loadImage(holder.getImageView(), data.getLiveType() != RoomType.MOBILE.getValue() ? data.getCoverUrl() : data.getAppCoverUrl(), size, size, R.drawable.img_room_def);
        bindRoomClick(holder.getRootView(), data);
        return convertView;
    }
}
