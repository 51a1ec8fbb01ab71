/*
 * Keeps references to the subviews of one star or conversation list row. It looks each of them up
 * by id once, when constructed from the row view, so callers can fill them on every bind without
 * searching again. The fields are public and written directly by callers. Any id missing from the
 * inflated layout leaves its field null. getItemView returns the row this holder was built from.
 */
package com.welnotix.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.waterdrop.WaterDrop;

public class StarItemHolder {

    public ImageView cover;
    public TextView levelText;
    public TextView titleText;
    public TextView timeText;
    public TextView subText;
    public RoundTextView liveFlag;
    public WaterDrop unreadBadge;
    public ImageView micIcon;//专属麦位

    private View itemView;

    public StarItemHolder(View v) {
        itemView = v;
        cover = (ImageView) v.findViewById(R.id.star_cover);
        levelText = (TextView) v.findViewById(R.id.img_user_level);
        titleText = (TextView) v.findViewById(R.id.id_star_title);
        subText = (TextView)v.findViewById(R.id.id_sub_text);
        liveFlag = (RoundTextView) v.findViewById(R.id.id_live_flag);
        unreadBadge = (WaterDrop) v.findViewById(R.id.water_drop_friend_msg_unread_count);
        micIcon = (ImageView) v.findViewById(R.id.img_mic);
        timeText = (TextView) v.findViewById(R.id.txt_conversation_msg_time);
    }

    public final View getItemView() {
        return itemView;
    }
}
