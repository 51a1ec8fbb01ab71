/*
 * Builds the chat line announcing that a room has been muted, from either a pushed
 * Message.ShutupRoom or a RoomStarResult.ShutUp. Both paths take the actor's id, nickname and
 * spend-based level, plus a ttl formatted into shutupRoom. Any other model, or a ShutUp without
 * user info, keeps id 0, an empty name, level 0 and empty text. buildChatLineWithId lays out the
 * actor part, and slot 8 gets the hint-colored text.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.LevelUtils;

/**
 * <p/>
 * 房间禁言消息
 */
public class ShutupRoomString extends ChatString {
    public ShutupRoomString(Object model, View view, boolean isLiveRoom) {
        super(isLiveRoom, view);
        long fromID = 0;
        String nameStr = "";
        String msg = "";
        long level = 0;
        if (model != null) {
            if (model instanceof Message.ShutupRoom) {
                Message.ShutupRoom.From from = ((Message.ShutupRoom) model).getData().getFrom();
                fromID = from.getId();
                nameStr = from.getNickname();
                level = LevelUtils.userLevelOf(from.getFinance().getCoinSpendTotal()).getLevel();
                msg = String.format(shutupRoom, ((Message.ShutupRoom) model).getData().getTtl());
            } else if (model instanceof RoomStarResult.ShutUp) {
                if (((RoomStarResult.ShutUp) model).getUserInfo() != null) {
                    fromID = ((RoomStarResult.ShutUp) model).getUserInfo().getId();
                    nameStr = ((RoomStarResult.ShutUp) model).getUserInfo().getNickName();
                    level = LevelUtils.userLevelOf(((RoomStarResult.ShutUp) model).getUserInfo().getFinance().getCoinSpendTotal()).getLevel();
                    msg = String.format(shutupRoom, ((RoomStarResult.ShutUp) model).getTTL());
                }
            }
        }
        // The loop keeps the last VipType whose value is 0, and stays at NONE if no constant has
        // that value.
        VipType vipType = VipType.NONE;
        for (VipType vip : VipType.values()) {
            if (vip.getValue() == 0) {
                vipType = vip;
            }
        }
        //用户概貌
        ChatUserInfo chatuserInfo = new ChatUserInfo(fromID, 0, nameStr, "",
                vipType, 0, level, false, null);
        // The array is created before buildChatLineWithId, which receives it.
        builders = new SpannableStringBuilder[10];
        //消息
        SpannableStringBuilder message = new SpannableStringBuilder("  " + msg);
        //文字偏移需要依次累加
        int offset = 0;
        // The span covers the two leading spaces plus the formatted text, so the whole message is
        // hint colored.
        int endIndex = offset + ("  " + msg).length();
        message.setSpan(
                new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.chat_color_hint)),
                offset, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置UI
        buildChatLineWithId(fromID, nameStr, "", vipType, level, chatuserInfo.isVipHiding(), builders);

        // Slot 8 is assigned after buildChatLineWithId, so it holds this message whatever that
        // call put there.
        builders[8] = new SpannableStringBuilder();
        builders[8].append(message);

    }
}
