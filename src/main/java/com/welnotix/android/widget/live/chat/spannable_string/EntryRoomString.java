/*
 * Builds the chat line shown when a user enters the room. It puts a colored user name in slot 2,
 * passes the same array to buildFullChatLine, and places an entry phrase in slot 8 that may carry
 * the user's mount text and icon. Message fields are first copied into locals with defaults, so a
 * null message yields an empty name and no mount. Hidden users appear under the mysterious-person
 * name and keep the plain in-room phrase. Mount text is skipped when senderInfo reports vip
 * hiding.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MountInfo;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

public class EntryRoomString extends ChatString {


    public EntryRoomString(Message.EnterRoomModel message, View view, boolean isStarRoom) {
        super(isStarRoom, view);
        String enterRoomName = "";//入场名称
        int enterRoomNameBg = 0;//入场背景色
        String userPic = "";
        String nickname = "";
        long userId = 0L;
        long mountId = 0;
        String carName = "";
        int vip = 0;
        int mVip = 0;
        int userType = 0;
        boolean isGuard = false;
        int isHide = 0;
        long level = 0;
        long cuteNum = 0;
        Family family = null;
        int mvipIconId = 0;
        int[] medalList = null;

        if (message != null) {
            final Message.EnterRoomModel.Data data = message.getData();
            userId = data.getUserId();
            nickname = data.getNickName();
            userPic = data.getUserPic();
            enterRoomName = data.getEnterRoomName();
            enterRoomNameBg = data.getEnterRoomNameBg();
            carName = data.getCarName();
            vip = data.getVip();
            mVip = data.getMVip();
            userType = data.getUserType();

            isGuard = data.isGuard();
            // A guard with a positive guard card id shows that card as the mount; otherwise the
            // ordinary mount id is used, where 0 means no mount text is built.
            if (isGuard && data.getGuardCardId() > 0) {
                mountId = data.getGuardCardId();
            } else {
                mountId = data.getMountId();
            }
            isHide = data.getVipHidingFlag();

            level = LevelUtils.userLevelOf(data.getSpend()).getLevel();
            cuteNum = data.getCuteNum();
            family = data.getFamily();
            mvipIconId = data.getMvipIconId();
            medalList = data.getMedalList();
        }
        VipType type = VipType.NONE;
        // Maps the numeric vip to its enum. The loop has no break, so if several constants share a
        // value the last one wins, and an unknown value stays NONE.
        for (VipType vipType : VipType.values()) {
            if (vipType.getValue() == vip) {
                type = vipType;
            }
        }

        final ChatUserInfo senderInfo = new ChatUserInfo(userId, cuteNum, nickname, userPic, type, mVip, userType, level, isHide == 1, family);
        String userName = nickname;
        if (isHide == 1) {
            userName = context.getString(R.string.mysterious_person);
        }
        String remoteEnter = "";
        if (message != null && message.getData().isNearBy()) {
            remoteEnter = "从附近";
        }
        // Guards who are not hidden get the protect-star phrase and everyone else the in-room
        // phrase, with the nearby prefix in front when the message says so.
        String nestInTxt = remoteEnter + ((isGuard && isHide != 1) ? protectStar : inRoom);

        // Two leading spaces separate the phrase from the name. The mount text is later inserted
        // at the phrase's index, normally right after these spaces.
        String essential = "  " + nestInTxt;

        //设置进入房间部分的字串
        SpannableStringBuilder[] builder = new SpannableStringBuilder[10];
        SpannableStringBuilder enterBuilder = new SpannableStringBuilder(essential);

        builder[2] = new SpannableStringBuilder(userName);
        if (isHide == 1) {
            builder[2].setSpan(new ForegroundColorSpan(announcementColor), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder[2].setSpan(new ForegroundColorSpan(enterRoomColor), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The same array is handed to buildFullChatLine before slot 8 is set, so anything it
        // writes into slot 8 is replaced below.
        buildFullChatLine(true, userId, nickname, userPic, enterRoomName, enterRoomNameBg, cuteNum, userType, mVip, type, level, senderInfo.isVipHiding(), mvipIconId, medalList, true, true, true, true, builder);
        if (!senderInfo.isVipHiding()) { //神秘人不显示坐骑消息
            SpannableStringBuilder ssbRide = new SpannableStringBuilder("");
            // The mount is looked up only when the MOUNT_MALL entry is cached. Otherwise, or when
            // no info exists for the id, ssbRide stays empty and the later insert adds nothing.
            if (mountId != 0 && Cache.contains(ObjectCacheID.MOUNT_MALL)) {
                final MountInfo mountInfo = MountInfo.getMountInfoFromMountId(mountId);
                String enterInfo = ride;
                if (mountInfo != null) {
                    if (!StringUtils.isEmpty(mountInfo.getEnterInfo())) {
                        enterInfo = mountInfo.getEnterInfo();
                    }
                    // The text reads enter info, a space, the name and a trailing space. The
                    // message's car name is used unless it is empty and the mount has a name of
                    // its own.
                    ssbRide.append(enterInfo + " " + (StringUtils.isEmpty(carName) && mountInfo.getMountName() != null ? mountInfo.getMountName() : carName) + " ");
                    // Example: enter info "ab" and name "xyz" give "ab xyz ", so iconStartIndex is
                    // 7 and the name color covers indexes 2 to 7, that is the space, the name and
                    // the trailing space.
                    int iconStartIndex = ssbRide.length();
                    if (mountInfo.getMountPicUrl() != null) {
                        //替换图标
                        Bitmap tempBmp = ImageCacheUtils.getCache().getBitmap(mountInfo.getMountPicUrl(), null, DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(20));
                        if (tempBmp != null) {
                            ssbRide.append("icon ");

                            ssbRide.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_name_color)), enterInfo.length(), iconStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The image span covers the four letters of the placeholder word and
                            // leaves its trailing space as plain text.
                            ssbRide.setSpan(new CenterVerticalImageSpan(context, tempBmp), iconStartIndex, ssbRide.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // With no cached bitmap, the name color runs to the end and the icon
                            // is only requested. The empty callback leaves this line text-only,
                            // and a later entry message can pick up the cached bitmap.
                            ssbRide.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_name_color)), enterInfo.length(), ssbRide.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            //将图片加载到Cache中
                            ImageCacheUtils.getCache().loadAsync(mountInfo.getMountPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                @Override
                                public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                                }
                            });
                        }
                    } else {
                        ssbRide.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_name_color)), enterInfo.length(), iconStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            enterBuilder.insert(enterBuilder.toString().indexOf(nestInTxt), ssbRide);
        }
        builder[8] = new SpannableStringBuilder();
        builder[8].append(enterBuilder);
        this.builders = builder;
    }

}
