/*
 * Shows favorite family rooms in a BaseAdapter list, each row with a cover, a name and a live
 * indicator. Callers fill the list returned by getFavRooms, and getCount and getView read that
 * same list. A tap opens LiveActivity for the room as a family room. A long press offers to remove
 * the room from favorites, or asks the user to log in first.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FavFamilyRoom;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 我的家族房间列表适配器
 */
public class MyFamilyRoomListAdapter extends BaseAdapter {

    private Context context;
    private List<FavFamilyRoom> favRooms;

    public MyFamilyRoomListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 返回收藏夹家族房间缓存列表
     */
    public final List<FavFamilyRoom> getFavRooms() {
        // The list is created lazily, so callers always get a list to add to; the adapter keeps
        // this instance, so its contents are what the list shows.
        if (favRooms == null) {
            favRooms = new ArrayList<>(0);
        }
        return favRooms;
    }

    @Override
    public int getCount() {
        // There are zero rows until getFavRooms has created the list.
        return favRooms == null ? 0 : favRooms.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; getView reads favRooms directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A view is inflated only when none is recycled; the holder is stored in the tag, so later
        // binds skip the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_my_star_list_item_old, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FavFamilyRoom favRoom = favRooms.get(position);

        int coverWidth = DisplayUtils.dpToPx(40);
        int coverHeight = DisplayUtils.dpToPx(40);
        ImageUtils.loadImage(holder.coverView, favRoom.getPic(), coverWidth, coverHeight, R.drawable.default_user_bg);
        if (favRoom.isLive()) {
            holder.liveFlag.setImageResource(R.raw.gif_audio_playing);
            holder.liveFlag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the row layout.
            holder.liveFlag.setVisibility(View.INVISIBLE);
        }

        holder.nameView.setText(favRoom.getName());
        // Listeners are replaced on each bind, so a recycled view opens the room it now shows, not
        // the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveActivity.class);
                intent.putExtra("room_id", favRoom.getId());
                // room_type marks this as a family room for LiveActivity.
                intent.putExtra("room_type", RoomType.FAMILY.getValue());
                intent.putExtra("room_cover", favRoom.getPic());
                intent.putExtra("room_name", favRoom.getName());
                context.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (UserUtils.isLoggedIn()) {
                    RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, favRoom.getName(), favRoom.getId(), RoomType.FAMILY);
                } else {
                    AppUtils.showLoginDialog(context);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }

        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private GifImageView liveFlag;

        public final void bindViews(View view) {
            coverView = (ImageView) view.findViewById(R.id.star_cover);
            nameView = (TextView) view.findViewById(R.id.star_name);
            liveFlag = (GifImageView)view.findViewById(R.id.id_live_flag);
        }
    }

}
