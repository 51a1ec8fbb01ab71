/*
 * Turns a room-entry message into the ten-slot builder array used for a chat line. The sender's
 * fields are copied into a ProcessUserInfo whose segments are the same array, so buildMessage
 * writes the user parts straight into it. A hidden sender shows a fixed mysterious-person name and
 * gets no mount text. With a null model, info keeps its defaults and only the entry text is built
 * from them.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MountInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

/**
 * Builds the room-entry line. buildMessage fills the user builders, and slot 8 carries the entry
 * text, with any mount in front of it.
 */
public class EntryRoomString extends MobileChatString {
    public EntryRoomString(Message.EnterRoomModel model) {
        super(null);

        ProcessUserInfo info = new ProcessUserInfo();

        String carName = "";
        long mountId = 0;
        if (model != null) {
            Message.EnterRoomModel.Data data = model.getData();
            info.leftSide = true;
            info.userId = data.getUserId();
            info.picUrl = data.getUserPic();
            info.enterTag = data.getEnterRoomName();
            info.enterStyle = data.getEnterRoomNameBg();
            // Looks up the sender's fan-group level for the current room.
            info.groupLevel = LiveCommonData.getRoomFansCount(LiveCommonData.getRoomId(), (int) data.getUserId());
            int vip = data.getVip();
            // Every VipType is checked, so the last one whose value matches wins; if none matches,
            // vipType keeps its default.
            for (VipType type : VipType.values()) {
                if (type.getValue() == vip) {
                    info.vipType = type;
                }
            }
            info.mipLevel = data.getMVip();
            info.userRole = data.getUserType();
            info.guard = data.isGuard() || AudienceUtils.isGuardUser(data.getUserId(), LiveCommonData.getGuardListResult());
            // Only the flag value 1 counts as hidden.
            info.hidden = (data.getVipHidingFlag() == 1);
            info.nickName = info.hidden ? context.getString(R.string.mysterious_person) : data.getNickName();
            info.userLevel = LevelUtils.userLevelOf(data.getSpend()).getLevel();
            info.cuteNum = data.getCuteNum();
            info.giftId = data.getMvipIconId();
            info.badgeIds = data.getMedalList();
            info.family = data.getFamily();
            carName = data.getCarName();
            // A guard with a positive guard card id shows that card; everyone else shows their
            // mount id, and 0 means no mount.
            mountId = data.isGuard() && data.getGuardCardId() > 0 ? data.getGuardCardId() : data.getMountId();
        }
        String nearby = model != null && model.getData().isNearBy() ? "从附近" : "";

        // Guards who are not hidden get protectStar, all others get inRoom, each with the nearby
        // prefix in front when it applies.
        String last = nearby + (info.guard && !info.hidden ? protectStar : inRoom);

        builders = new SpannableStringBuilder[10];


        // Two leading spaces come before the entry text; the mount text is later inserted between
        // them and that text.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + last);

        info.segments = builders;

        buildMessage(info);

        if(!info.hidden){
            SpannableStringBuilder mountText = new SpannableStringBuilder("");
            // Mount text is only built when the mount catalogue is in the cache; otherwise
            // mountText stays empty and the insert below adds nothing.
            if (mountId != 0 && Cache.contains(ObjectCacheID.MOUNT_MALL)) {
                MountInfo mountInfo = MountInfo.getMountInfoFromMountId(mountId);
                String enterText = ride;
                if (mountInfo != null) {
                    if (!StringUtils.isEmpty(mountInfo.getEnterInfo())) {
                        enterText = mountInfo.getEnterInfo();
                    }

                    // The mount's own name fills in only when the message carried no car name.
                    if (StringUtils.isEmpty(carName) && mountInfo.getMountName() != null) {
                        carName = mountInfo.getMountName();
                    }

                    mountText.append(enterText + spacing + carName + spacing);
                    // The position where the picture placeholder starts, taken before "icon " is
                    // appended.
                    int length = mountText.length();
                    if (mountInfo.getMountPicUrl() != null) {
                        Bitmap bitmap = ImageCacheUtils.getCache().loadCachedBitmap(mountInfo.getMountPicUrl(), null, DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(20));
                        if (bitmap != null) {
                            mountText.append("icon ");
                            // Example: with enterText of 2 chars, spacing of 1 and carName of 3,
                            // length is 7; the colour covers 2..7, "icon " makes the text 12 long,
                            // and the image replaces 7..11, leaving the trailing space.
                            mountText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_name_color)), enterText.length(), length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mountText.setSpan(new CenterVerticalImageSpan(context, bitmap), length, mountText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // With no cached bitmap there is no placeholder, so the colour runs
                            // from the car name to the end.
                            mountText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_name_color)), enterText.length(), mountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // 预加载坐骑图片，下次显示时可直接从缓存取得
                            ImageCacheUtils.getCache().loadAsync(mountInfo.getMountPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                @Override
                                public final void onBitmapLoaded(String url, Bitmap bitmap) {

                                }
                            });
                        }
                    } else {
                        // With no picture URL only the car name part is coloured.
                        mountText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_name_color)), enterText.length(), length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            }

            // Inserts at the first occurrence of last, which follows the two leading spaces.
            builder.insert(builder.toString().indexOf(last), mountText);
        }

        builders[8] = new SpannableStringBuilder();
        builders[8].append(builder);

        builders = builders;
    }
}
