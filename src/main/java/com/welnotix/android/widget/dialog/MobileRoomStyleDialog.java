/*
 * Bottom-anchored, full-width sheet for choosing one of four live room visual styles stored in
 * LiveCommonData. The constructor wires the four items, fills each with its icon and label, then
 * highlights the stored style. A click on a style that is not active moves the highlight, stores
 * the new RoomStyleType and broadcasts UPDATE_STYLE through DataChangeNotification. Choosing the
 * old style also broadcasts ROOM_RESET_STATUS and starts the live activity again. The index order
 * 0 black, 1 white, 2 night, 3 old is shared by the constructor, onClick and updateSelection.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class MobileRoomStyleDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept for looking up strings and for starting the live activity from onClick.
     */
    private Context context;

    /**
     * The context must be an Activity, because it is cast to reach the window manager; any other
     * Context throws ClassCastException here.
     */
    public MobileRoomStyleDialog(Context context) {
        super(context, R.layout.mobile_room_style_dialog);
        WindowManager manager = ((Activity) context).getWindowManager();
        Window window = this.getWindow();
        WindowManager.LayoutParams lay = window.getAttributes();
        // The window takes the full default display width, so with the gravity below the sheet
        // sits flush along the bottom edge.
        lay.width = manager.getDefaultDisplay().getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lay);
        window.setWindowAnimations(R.style.AnimationDialog);
        this.context = context;
        // The dialog itself is the single listener for all four items, and onClick tells them
        // apart by view id.
        findViewById(R.id.room_style_black_item).setOnClickListener(this);
        findViewById(R.id.room_style_white_item).setOnClickListener(this);
        findViewById(R.id.room_style_night_item).setOnClickListener(this);
        findViewById(R.id.room_style_old_item).setOnClickListener(this);
        // Each item layout reuses the child ids room_style_img and room_style_name_tv, so each
        // lookup is scoped to its item view and not to the whole dialog.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                View styleItem = findViewById(R.id.room_style_black_item);
                ImageView imgView = (ImageView) styleItem.findViewById(R.id.room_style_img);
                imgView.setImageResource(R.drawable.icon_room_style_black);
                TextView textView = (TextView) styleItem.findViewById(R.id.room_style_name_tv);
                textView.setText(context.getString(R.string.room_style_black));
            } else if (i == 1) {
                View styleItem = findViewById(R.id.room_style_white_item);
                ImageView imgView = (ImageView) styleItem.findViewById(R.id.room_style_img);
                imgView.setImageResource(R.drawable.icon_room_style_white);
                TextView textView = (TextView) styleItem.findViewById(R.id.room_style_name_tv);
                textView.setText(context.getString(R.string.room_style_white));
            } else if (i == 2) {
                View styleItem = findViewById(R.id.room_style_night_item);
                ImageView imgView = (ImageView) styleItem.findViewById(R.id.room_style_img);
                imgView.setImageResource(R.drawable.icon_room_style_night);
                TextView textView = (TextView) styleItem.findViewById(R.id.room_style_name_tv);
                textView.setText(context.getString(R.string.room_style_night));
            } else {
                View styleItem = findViewById(R.id.room_style_old_item);
                ImageView imgView = (ImageView) styleItem.findViewById(R.id.room_style_img);
                imgView.setImageResource(R.drawable.icon_room_style_old);
                TextView textView = (TextView) styleItem.findViewById(R.id.room_style_name_tv);
                textView.setText(context.getString(R.string.room_style_old));
            }
        }
        // The stored style's getValue() is used directly as the highlight index, so it has to
        // follow the same 0-3 order as updateSelection.
        updateSelection(LiveCommonData.getRoomStyle().getValue());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.room_style_black_item) {
            // Clicking the style that is already active does nothing: no highlight change, no
            // store and no broadcast.
            if (LiveCommonData.getRoomStyle() != RoomStyleType.BLACK) {
                updateSelection(0);
                // The new style is stored before the broadcast, so observers that read
                // LiveCommonData when UPDATE_STYLE arrives see the new value.
                LiveCommonData.setRoomStyle(RoomStyleType.BLACK);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
        } else if (id == R.id.room_style_white_item) {
            if (LiveCommonData.getRoomStyle() != RoomStyleType.WHITE) {
                updateSelection(1);
                LiveCommonData.setRoomStyle(RoomStyleType.WHITE);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
        } else if (id == R.id.room_style_night_item) {
            if (LiveCommonData.getRoomStyle() != RoomStyleType.NIGHT) {
                updateSelection(2);
                LiveCommonData.setRoomStyle(RoomStyleType.NIGHT);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
        } else if (id == R.id.room_style_old_item) {
            // The old style is refused when the mobile flag is set or the room type is MOBILE; the
            // toast is shown and nothing else changes.
            if(LiveCommonData.isMobileRoom() || LiveCommonData.getRoomType() == RoomType.MOBILE) {
                PromptUtils.showToast("手机直播间暂不支持怀旧模式");
                return;
            }
            // The restart below runs even when the old style was already active, because it sits
            // outside this check.
            if (LiveCommonData.getRoomStyle() != RoomStyleType.OLD) {
                updateSelection(3);
                LiveCommonData.setRoomStyle(RoomStyleType.OLD);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
            // Reopen the live room so it is shown in the old style
            try {
                // The reset is broadcast before launching so current room observers can react
                // first. The activity class is looked up by name at runtime, and a
                // ClassNotFoundException is only printed, which leaves the style stored but the
                // room not restarted.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ROOM_RESET_STATUS);
                Class<?> clazz = Class.forName("com.welnotix.android.activity.LiveActivity");
                Intent it = new Intent(context, clazz);
                // The current room id and room type value travel as extras, so the activity opens
                // the same room.
                it.putExtra("room_id", LiveCommonData.getRoomId());
                it.putExtra("room_type", LiveCommonData.getRoomType().getValue());
                context.startActivity(it);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Highlights item index by giving its image background the selection drawable and showing its
     * index marker, and clears the other three. For example, index 2 leaves only night
     * highlighted; an index outside 0-3 clears all four.
     */
    private void updateSelection(int index) {
        for (int i = 0; i < 4; i++) {
            View view;
            if (i == 0) {
                view = findViewById(R.id.room_style_black_item);
            } else if (i == 1) {
                view = findViewById(R.id.room_style_white_item);
            } else if (i == 2) {
                view = findViewById(R.id.room_style_night_item);
            } else if (i == 3) {
                view = findViewById(R.id.room_style_old_item);
            } else {
                view = null;
            }
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.room_style_img_bg);
            ImageView imgView = (ImageView) view.findViewById(R.id.room_style_index);
            if (i == index) {
                layout.setBackgroundResource(R.drawable.icon_room_style_select);
                imgView.setVisibility(View.VISIBLE);
            } else {
                // A transparent background removes the highlight.
                layout.setBackgroundColor(Color.TRANSPARENT);
                imgView.setVisibility(View.GONE);
            }
        }
    }

}
