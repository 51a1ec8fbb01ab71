/*
 * Shows family rooms two to a row. A `FamilyRoomListResult` is set on the adapter, and `getCount`
 * turns its room count into a row count. Each call to `getView` takes the rooms at indexes
 * `2*position` and `2*position+1` and passes each to `bindRoom`. `bindRoom` fills one cell and
 * attaches a tap that opens `LiveActivity`, plus a long-press that adds or removes the room as a
 * favourite.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

import java.util.List;

public class FamilyRoomListAdapter extends SimpleBaseAdapter {
    /**
     * Used to inflate rows, resolve strings and drawables, and start activities from click
     * handlers.
     */
    private Context context;
    /**
     * Stays null until `setListResult` is called; while null, `getCount` reports zero rows, so
     * `getView` is not asked for any.
     */
    private FamilyRoomListResult listResult;

    public FamilyRoomListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference; the caller is expected to refresh the list afterwards so the new
     * row count takes effect.
     */
    public final void setListResult(FamilyRoomListResult listResult) {
        this.listResult = listResult;
    }

    // Two rooms per row, rounded up
    public int getCount() {
        // Halving the size and adding its low bit rounds up, so 5 rooms give 2 + 1 = 3 rows, 4
        // rooms give 2 + 0 = 2 rows, and 0 rooms give 0 rows.
        return listResult != null ? (listResult.getDataList().size() >> 1) + (listResult.getDataList().size() & 1) : 0;
    }

    /**
     * Row `position` covers rooms `2*position` and `2*position+1`; the second one may not exist
     * for the last row when the count is odd.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_family_room_list_item, null);
            convertView.setTag(new TwoItemHolder(convertView));
        }
        // Only the first row gets 6dp of top padding. Every row sets its padding explicitly, so a
        // recycled first row does not carry that padding elsewhere.
        int h = DisplayUtils.dpToPx(6);
        convertView.setPadding(0, position == 0 ? h : 0, 0, 0);
        List<FamilyRoom> familyRooms = listResult.getDataList();
        FamilyRoom leftRoom = familyRooms.get(position * 2);
        FamilyRoom rightRoom = null;
        // With 5 rooms, row 2 has left room index 4 and would need index 5. The size check fails,
        // so `rightRoom` stays null.
        if (familyRooms.size() > position * 2 + 1) {
            rightRoom = familyRooms.get(position * 2 + 1);
        }

        // The holder was stored in the tag at inflation, so recycled views skip the `findViewById`
        // lookups.
        TwoItemHolder holder = (TwoItemHolder) convertView.getTag();
        bindRoom(holder.leftHolder, leftRoom);
        if (rightRoom != null) {
            holder.rightView.setVisibility(View.VISIBLE);
            bindRoom(holder.rightHolder, rightRoom);
        } else {
            // `INVISIBLE` rather than `GONE` keeps the empty right cell's layout space, so the
            // lone left room keeps its position and width. A recycled row that had a right room is
            // hidden again here.
            holder.rightView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Sets every field and both listeners on each bind, so nothing from a room previously shown in
     * a recycled cell is left behind.
     */
    private void bindRoom(final FamilyRoomHolder holder, final FamilyRoom room) {
        ImageUtils.loadImage(holder.picView, room.getPic(), R.drawable.img_room_def);
        // Passes the room's id, family room type, cover and name to `LiveActivity` as extras keyed
        // by plain strings.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveActivity.class);
                intent.putExtra("room_id", room.getId());
                intent.putExtra("room_type", RoomType.FAMILY.getValue());
                intent.putExtra("room_cover", room.getPic());
                intent.putExtra("room_name", room.getName());
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Logged-out users only get the login dialog; the event is still consumed so no
                // click follows.
                if (!UserUtils.isLoggedIn()) {
                    AppUtils.showLoginDialog(context);
                    return true;
                }
                // A favourite room gets a removal prompt; otherwise an add-favourite command
                // carrying the room id is sent through the `CommandCenter` singleton.
                if (UserUtils.isFavFamilyRoom(room.getId())) {
                    RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context,room.getName(), room.getId(), RoomType.FAMILY);
                } else {
                    CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_FAMILY_ROOM, room.getId()));
                }
                return true;
            }
        });

        holder.nameView.setText(room.getName());
        holder.liveView.setVisibility(room.isLive() ? View.VISIBLE : View.GONE);
        // The visitor count is only shown for live rooms; other rooms show a fixed text and a
        // different icon instead.
        if (room.isLive()) {
            holder.visitorCountView.setText(context.getString(R.string.audience_count, room.getFakeVisitorCount()));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_playing);
            // `setCompoundDrawables` draws using the drawable's own bounds, so they are set to its
            // minimum size first; without bounds the icon would not appear at a visible size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.visitorCountView.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.visitorCountView.setText("休息中...");
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_no_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.visitorCountView.setCompoundDrawables(drawable, null, null, null);
        }
        // Prefixing an empty string turns the count into text; passing an int to `setText` would
        // be read as a string resource id.
        holder.starCountView.setText("" + room.getStarCount());
    }

    /**
     * Holds the left and right cell views of one row, each with its own `FamilyRoomHolder`.
     */
    private class TwoItemHolder {
        private View leftView;
        private View rightView;
        private FamilyRoomHolder leftHolder;
        private FamilyRoomHolder rightHolder;

        public TwoItemHolder(View convertView) {
            leftView = convertView.findViewById(R.id.list_item_family_room_left);
            leftHolder = new FamilyRoomHolder(leftView);
            rightView = convertView.findViewById(R.id.list_item_family_room_right);
            rightHolder = new FamilyRoomHolder(rightView);
        }
    }

    private class FamilyRoomHolder {
        private TextView visitorCountView;
        private TextView starCountView;
        private TextView nameView;
        private ImageView picView;
        private View liveView;
        private View itemView;

        public FamilyRoomHolder(View convertView) {
            // `itemView` is the whole cell, and the click and long-click listeners are attached to
            // it.
            this.itemView = convertView;
            visitorCountView = (TextView) convertView.findViewById(R.id.txt_family_room_visitor_count);
            starCountView = (TextView) convertView.findViewById(R.id.txt_family_room_star_count);
            nameView = (TextView) convertView.findViewById(R.id.txt_family_room_name);
            picView = (ImageView) convertView.findViewById(R.id.img_family_room_pic);
            liveView = convertView.findViewById(R.id.is_live);
        }
    }
}
