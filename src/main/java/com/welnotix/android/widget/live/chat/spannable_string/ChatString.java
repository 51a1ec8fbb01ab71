/*
 * Builds the pieces of one chat line into a caller-supplied SpannableStringBuilder array: a row of
 * badge icons, a clickable nickname and an optional bracketed level figure. The left flag chooses
 * slots 1, 2 and 3; otherwise slots 5, 6 and 7 are written. The icon row starts as a text template
 * of placeholder tokens, and each token is either covered by an image span or deleted.
 * buildChatLine and buildChatLineWithId are shortcuts into buildFullChatLine with fixed defaults.
 * Star, admin and top-spender data come from LiveCommonData only when the object was built for a
 * live room, and resource icons go through loadBitmap's shared cache.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.TagImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.VipClickSpan;

import java.util.List;

public class ChatString extends CommonData {
    /**
     * When false, the star, admin and top-spender lookups are skipped. The star icon for the
     * room's current star and the top-spender icon are then never shown, and nickname clicks get
     * false through ClickSpan.
     */
    protected boolean isLiveRoom = true;
    /**
     * One click span instance reused on the VIP icon of every line this object builds.
     */
    private VipClickSpan vipClickSpan = new VipClickSpan();
    /**
     * Passed unchanged to LevelSpanUtils when the level icon span is made.
     */
    private View levelView;
    private int userLevelGifHeight;//直播间显示礼物icon的高度
    /**
     * Overwritten on every buildFullChatLine call from mLevel, just before the level span is
     * created.
     */
    private int levelWidth;

    public ChatString(boolean isLive, View levelView) {
        isLiveRoom = isLive;
        this.levelView = levelView;
        // The same pixel height sizes all icons here, not only gift icons: resource bitmaps,
        // badges, the level span and the room tag.
        userLevelGifHeight = DisplayUtils.getDimensionPixelSize(R.dimen.user_level_gif_height);
    }

    /**
     * Builds a left-side line with no head ids, room type 0, no rider, no privilege gift, no
     * badges and all visibility flags on. A non-empty roomId therefore gets the default lemon tag.
     */
    protected final void buildChatLine(long targetUserId, String nickName, String roomId, long level,
                                       int type, VipType vipType, long mLevel, boolean is_manager,
                                       SpannableStringBuilder[] builders) {
        buildFullChatLine(true, targetUserId, nickName, null, roomId, 0, level, type, 0,
                vipType, mLevel, is_manager, 0, null, true,
                true, true, true, builders);
    }

    /**
     * Same as buildChatLine but with level and type fixed at 0. With level 0 no bracketed level
     * piece is made, and the role and star-role icons depend on how 0 compares with the UserRole
     * values.
     */
    protected final void buildChatLineWithId(long targetUserId, String nickName, String roomId,
                                             VipType vipType, long mLevel, boolean is_manager, SpannableStringBuilder[] builders) {
        buildFullChatLine(true, targetUserId, nickName, null, roomId, 0, 0, 0, 0,
                vipType, mLevel, is_manager, 0, null, true,
                true, true, true, builders);
    }

    protected final void buildFullChatLine(boolean left, long targetUserId, String nickName, String headIds,
                                           String roomId, int roomType, long level,
                                           int type, int riderId, VipType vipType,
                                           long mLevel, boolean is_manager, int giftId, int[] badges,
                                           boolean isSpendMostVisible, boolean isGuardVisible, boolean isAdminVisible,boolean isVipVisible,
                                           SpannableStringBuilder[] builders) {
        // Managers get nothing written: the method returns without touching the array.
        if (!is_manager) {
            // The bracketed piece is skipped when level is zero or negative, or equal to the
            // user's id. For example, level 5 for user 100 gives "(5)" followed by the cute icon.
            boolean showMyCute = !(level <= 0 || level == targetUserId);
            // Carried by the nickname's ClickSpan so a tap can act on this user.
            ChatUserInfo targetUserInfo = new ChatUserInfo(targetUserId, level, nickName, headIds, vipType, type, mLevel, false);

            String myCuteStr = "(" + level + ")";
            if (showMyCute) {
                SpannableStringBuilder myCute = new SpannableStringBuilder("[[cute_icon]]");
                myCute.setSpan(new CenterVerticalImageSpan(context, loadBitmap(R.drawable.icon_cute_num)), 0, "[[cute_icon]]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (left) {
                    builders[3] = new SpannableStringBuilder();
                    builders[3].append(myCuteStr).append(myCute);
                } else {
                    builders[7] = new SpannableStringBuilder();
                    builders[7].append(myCuteStr).append(myCute);
                }
            }

            // Resulting template: "icon level spendMost guard admin type badge mip vip enter  star
            // ". Every token keeps its trailing space, and enter has two. The tokens are handled
            // in this order, and each index is searched again after earlier deletions because
            // every deletion shifts later positions. Math.max turns a missing token's -1 into 0.
            String builder = new StringBuilder().append("icon ").append("level ").append("spendMost ").append("guard ").append("admin ").
                    append("type ").append("badge ").append("mip ").append("vip ").append("enter  ").append("star ").toString();
            SpannableStringBuilder flagBuilder = new SpannableStringBuilder(builder);
            AudienceListResult admins = null;
            long starId = -1;
            long spendMostId = -1;

            // Outside a live room these stay null and -1.
            if (isLiveRoom) {
                starId = LiveCommonData.getStarId();
                admins = LiveCommonData.getAdminListResult();
                spendMostId = LiveCommonData.getTopOneUserId();
            }

            //特权礼物图标
            int iconFlagIndex = Math.max(0, flagBuilder.toString().indexOf("icon "));
            // Privilege gift icon: a giftId of 0 removes the token together with its space.
            if (giftId == 0) {
                flagBuilder.replace(iconFlagIndex, iconFlagIndex + "icon ".length(), "");
            } else {
                // The gift list is read as JSON from preferences on every call and searched
                // linearly by id. If the list is absent, the gift is not found or its icon url is
                // empty, the token is removed.
                String result = Preferences.getStringPref("mprivilege_gift_list", "");
                Gson gson = new Gson();
                List<GiftListResult.Gift> gifts = gson.fromJson(result, new TypeToken<List<GiftListResult.Gift>>() {
                }.getType());
                String url = null;
                if (gifts != null) {
                    for (int i = 0; i < gifts.size(); i++) {
                        if (giftId == gifts.get(i).getId()) {
                            url = gifts.get(i).getmMIconUrl();
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(url)) {
                        flagBuilder.replace(iconFlagIndex, iconFlagIndex + "icon ".length(), "");
                    } else {
                        // Only an already cached bitmap is used. If it is shorter than the target
                        // height it is scaled up to a square of that size. The span covers "icon"
                        // and leaves the space as a separator.
                        Bitmap giftIcon = ImageCacheUtils.getCache().loadCachedBitmap(url, null, userLevelGifHeight, userLevelGifHeight);
                        if (giftIcon != null) {
                            if (giftIcon.getHeight() < userLevelGifHeight) {
                                giftIcon = Bitmap.createScaledBitmap(giftIcon, userLevelGifHeight, userLevelGifHeight, true);
                            }
                            flagBuilder.setSpan(new CenterVerticalImageSpan(context, giftIcon), iconFlagIndex, iconFlagIndex + "icon ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            //图片加入缓存
                            ImageCacheUtils.getCache().loadAsync(url, userLevelGifHeight, userLevelGifHeight, new ImageCache.Callback() {
                                @Override
                                public void onBitmapLoaded(String path, Bitmap bitmap) {
                                }
                            });
                            flagBuilder.replace(iconFlagIndex, iconFlagIndex + "icon ".length(), "");
                        }
                    }
                } else {
                    flagBuilder.replace(iconFlagIndex, iconFlagIndex + "icon ".length(), "");
                }
            }
            //富豪等级
            int levelFlagIndex = Math.max(0, flagBuilder.toString().indexOf("level "));
            // The level icon is never removed. Levels up to 29 get a 30dp wide span and higher
            // levels 38dp, so level 29 gives 30dp and 30 gives 38dp.
            if (mLevel <= 29) {
                levelWidth = DisplayUtils.dpToPx(30);
            }else {
                levelWidth = DisplayUtils.dpToPx(38);
            }
            flagBuilder.setSpan(LevelSpanUtils.createLevelSpan(context, (int) mLevel, levelView,levelWidth, userLevelGifHeight), levelFlagIndex, levelFlagIndex + "level ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //消费之最
            int spendMostFlagIndex = Math.max(0, flagBuilder.toString().indexOf("spendMost "));
            // Top spender: shown only in a live room, when visible, and when the user is the
            // room's top-one user id.
            if (isSpendMostVisible && spendMostId == targetUserId && isLiveRoom) {
                int resId = R.drawable.img_spend_most;
                Bitmap spendMostDrawable = loadBitmap(resId);
                CenterVerticalImageSpan spendMostSpan = new CenterVerticalImageSpan(context, spendMostDrawable);
                flagBuilder.setSpan(spendMostSpan, spendMostFlagIndex, spendMostFlagIndex + "spendMost ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                flagBuilder.replace(spendMostFlagIndex, spendMostFlagIndex + "spendMost ".length(), "");
            }

            //守护列表标记
            int guardFlagIndex = Math.max(0, flagBuilder.toString().indexOf("guard "));
            // Computed regardless of isGuardVisible, because the nickname color further down also
            // depends on it.
            boolean isGuard = AudienceUtils.isGuardUser(targetUserId, LiveCommonData.getGuardListResult());
            if (isGuardVisible && isGuard) {
                int resId = R.drawable.ic_guard_list_title;
                Bitmap guardDrawable = loadBitmap(resId);
                CenterVerticalImageSpan guardSpan = new CenterVerticalImageSpan(context, guardDrawable);
                flagBuilder.setSpan(guardSpan, guardFlagIndex, guardFlagIndex + "guard ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                flagBuilder.replace(guardFlagIndex, guardFlagIndex + "guard ".length(), "");
            }

            //管理员标记
            int adminFlagIndex = Math.max(0, flagBuilder.toString().indexOf("admin "));
            // A null admin list, which is always the case outside a live room, hides the admin
            // icon.
            if (isAdminVisible && admins != null && AudienceUtils.isUserInAudience(targetUserId, admins)) {
                int resId = R.drawable.img_manager;
                Bitmap adminDrawable = loadBitmap(resId);
                CenterVerticalImageSpan adminSpan = new CenterVerticalImageSpan(context, adminDrawable);
                flagBuilder.setSpan(adminSpan, adminFlagIndex, adminFlagIndex + "admin ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                flagBuilder.replace(adminFlagIndex, adminFlagIndex + "admin ".length(), "");
            }

            //角色标记
            int typeFlagIndex = Math.max(0, flagBuilder.toString().indexOf("type "));
            // Operator, customer service and proxy roles each get their own icon; any other type
            // removes the token.
            if (type == UserRole.OPERATER.getValue()) {
                int resId = R.drawable.img_operations_personnel;
                Bitmap operaterDrawable = loadBitmap(resId);
                CenterVerticalImageSpan operaterSpan = new CenterVerticalImageSpan(context, operaterDrawable);
                flagBuilder.setSpan(operaterSpan, typeFlagIndex, typeFlagIndex + "type ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (type == UserRole.CUSTOMER_SERVICE.getValue()) {
                int resId = R.drawable.img_customer_service;
                Bitmap serviceDrawable = loadBitmap(resId);
                CenterVerticalImageSpan serviceSpan = new CenterVerticalImageSpan(context, serviceDrawable);
                flagBuilder.setSpan(serviceSpan, typeFlagIndex, typeFlagIndex + "type ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (type == UserRole.PROXY.getValue()) {
                int resId = R.drawable.img_proxy;
                Bitmap proxyDrawable = loadBitmap(resId);
                CenterVerticalImageSpan proxySpan = new CenterVerticalImageSpan(context, proxyDrawable);
                flagBuilder.setSpan(proxySpan, typeFlagIndex, typeFlagIndex + "type ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                flagBuilder.replace(typeFlagIndex, typeFlagIndex + "type ".length(), "");
            }

            //徽章
            int badgeFlagIndex = Math.max(0, flagBuilder.toString().indexOf("badge "));
            SpannableStringBuilder finalBadgeBuilder = new SpannableStringBuilder();
            // Each badge id is resolved through Cache and the image cache. Ids with no record or
            // no cached bitmap are skipped silently.
            if (badges != null && badges.length > 0) {
                for (int i = 0; i < badges.length; i++) {
                    UserBadgeResult.Data badgeData = Cache.findBadge(badges[i]);
                    if (badgeData == null) {
                        continue;
                    }
                    Bitmap badgeDrawable = ImageCacheUtils.getCache().loadCachedBitmap(badgeData.getmPicUrl(), null, Integer.MAX_VALUE, Integer.MAX_VALUE);
                    if (badgeDrawable == null) {
                        continue;
                    }
                    String flag;
                    // Every badge except the array's last gets an extra space. This depends on the
                    // position in the array, not on whether later badges were skipped. The image
                    // covers all six characters of "badge ", so the extra space is what separates
                    // icons. Two found badges give "badge  badge ".
                    if (i == badges.length - 1) {
                        flag = "badge ";
                    } else {
                        flag = "badge " + " ";
                    }
                    SpannableStringBuilder badgeBuilder = new SpannableStringBuilder(flag);
                    badgeDrawable = BitmapUtils.scaleToHeight(badgeDrawable, userLevelGifHeight);
                    CenterVerticalImageSpan badgeSpan = new CenterVerticalImageSpan(context, badgeDrawable);
                    badgeBuilder.setSpan(badgeSpan, 0, "badge ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalBadgeBuilder.append(badgeBuilder);
                }
                // Only the word "badge" is replaced, so the template's own trailing space stays
                // after the badge group. If every badge was skipped, the word is replaced by
                // nothing and the space remains.
                flagBuilder.replace(badgeFlagIndex, badgeFlagIndex + "badge ".length() - 1, finalBadgeBuilder);
            } else {
                flagBuilder.replace(badgeFlagIndex, badgeFlagIndex + "badge ".length(), "");
            }
            //守护
            int mipFlagIndex = Math.max(0, flagBuilder.toString().indexOf("mip "));
            // Rider 0 removes the token. Values 1 to 4 pick their own icons, and any other
            // non-zero value falls back to icon_m1.
            if (riderId == 0) {
                flagBuilder.replace(mipFlagIndex, mipFlagIndex + "mip ".length(), "");
            } else {
                int riderResId = R.drawable.icon_m1;
                if (riderId == 1) {
                    riderResId = R.drawable.icon_m1;
                } else if (riderId == 2) {
                    riderResId = R.drawable.icon_m2;
                } else if (riderId == 3) {
                    riderResId = R.drawable.icon_m3;
                } else if (riderId == 4) {
                    riderResId = R.drawable.icon_msuper;
                }
                Bitmap riderDrawable = loadBitmap(riderResId);
                CenterVerticalImageSpan riderSpan = new CenterVerticalImageSpan(context, riderDrawable);
                flagBuilder.setSpan(riderSpan, mipFlagIndex, mipFlagIndex + "mip ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //VIP标记
            int vipFlagIndex = Math.max(0, flagBuilder.toString().indexOf("vip "));
            // Any VIP type other than NONE shows the same icon. The same range also gets the
            // shared click span so the icon can be tapped.
            if (isVipVisible && vipType != VipType.NONE) {
                int resId = R.drawable.img_vip_extreme;
                Bitmap vipDrawable = loadBitmap(resId);
                CenterVerticalImageSpan vipSpan = new CenterVerticalImageSpan(context, vipDrawable);
                flagBuilder.setSpan(vipSpan, vipFlagIndex, vipFlagIndex + "vip ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (vipClickSpan != null) {
                    flagBuilder.setSpan(vipClickSpan, vipFlagIndex, vipFlagIndex + "vip ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                flagBuilder.replace(vipFlagIndex, vipFlagIndex + "vip ".length(), "");
            }

            //进入房间标记
            int enterFlagIndex = Math.max(0, flagBuilder.toString().indexOf("enter  "));
            // Room tag: the first six characters ("enter ") are replaced by the room id, which
            // keeps one trailing space. A tag span then covers exactly the id; for "123" that is
            // three characters followed by a space.
            if (!StringUtils.isEmpty(roomId)) {
                int roomBg = R.drawable.bg_lemon;
                int textColor = R.color.enter_room_name_lemon_color;
                // Room types 1 to 5 pick a background and text color pair; any other value keeps
                // the lemon pair.
                if (roomType == 1) {
                    roomBg = R.drawable.bg_lemon;
                    textColor = R.color.enter_room_name_lemon_color;
                } else if (roomType == 2) {
                    roomBg = R.drawable.bg_cool;
                    textColor = R.color.enter_room_name_cool_color;
                } else if (roomType == 3) {
                    roomBg = R.drawable.bg_girl;
                    textColor = R.color.enter_room_name_girl_color;
                } else if (roomType == 4) {
                    roomBg = R.drawable.bg_science_fiction;
                    textColor = R.color.enter_room_name_science_fiction_color;
                } else if (roomType == 5) {
                    roomBg = R.drawable.bg_nobility;
                    textColor = R.color.enter_room_name_nobility_color;
                }
                Drawable enterRoomFlagDrawable = context.getResources().getDrawable(roomBg);
                TagImageSpan tagImageSpan = new TagImageSpan(enterRoomFlagDrawable, roomId, context.getResources().getColor(textColor), userLevelGifHeight);
                flagBuilder.replace(enterFlagIndex, enterFlagIndex + "enter  ".length() - 1, roomId);
                flagBuilder.setSpan(tagImageSpan, enterFlagIndex, enterFlagIndex + roomId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                flagBuilder.replace(enterFlagIndex, enterFlagIndex + "enter  ".length(), "");
            }

            //明星图标
            int starFlagIndex = Math.max(0, flagBuilder.toString().indexOf("star "));
            // The current room's star gets img_star. Otherwise a user whose role is STAR gets
            // img_star_o, even outside a live room.
            if (targetUserId == starId && isLiveRoom) {
                int resId = R.drawable.img_star;
                Bitmap starDrawable = loadBitmap(resId);
                CenterVerticalImageSpan starSpan = new CenterVerticalImageSpan(context, starDrawable);
                flagBuilder.setSpan(starSpan, starFlagIndex, starFlagIndex + "star ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (type == UserRole.STAR.getValue()) {
                int resId = R.drawable.img_star_o;
                Bitmap starDrawable = loadBitmap(resId);
                CenterVerticalImageSpan starSpan = new CenterVerticalImageSpan(context, starDrawable);
                flagBuilder.setSpan(starSpan, starFlagIndex, starFlagIndex + "star ".length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                flagBuilder.replace(starFlagIndex, starFlagIndex + "star ".length(), "");
            }

            //标志
            if (left) {
                builders[1] = new SpannableStringBuilder();
                builders[1].append(flagBuilder);
            } else {
                builders[5] = new SpannableStringBuilder();
                builders[5].append(flagBuilder);
            }

            //昵称
            int nameColor = vipType != VipType.SUPER_VIP && !isGuard ? nicknameLinkedColor : superUserNameColor;
            SpannableString nickNameBuilder = new SpannableString(nickName);
            ClickSpan clickSpan = new ClickSpan(nameColor, targetUserInfo, isLiveRoom);
            nickNameBuilder.setSpan(clickSpan, 0, nickNameBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (left) {
                builders[2] = new SpannableStringBuilder();
                builders[2].append(nickNameBuilder);
                // The bracketed level piece is tinted with the nickname color. This check tests
                // whatever slot 3 holds, so a piece left from an earlier call with the same array
                // is recolored as well.
                if (builders[3] != null) {
                    builders[3].setSpan(new ForegroundColorSpan(nameColor), 0, builders[3].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                builders[6] = new SpannableStringBuilder();
                builders[6].append(nickNameBuilder);
                if (builders[7] != null) {
                    builders[7].setSpan(new ForegroundColorSpan(nameColor), 0, builders[7].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Decoded resource icons are kept in the ChatUtils singleton keyed by resource id. A miss
     * decodes the resource scaled to the shared icon height, passing 0 for width, and stores the
     * result for later calls.
     */
    private Bitmap loadBitmap(int resId) {
        Bitmap bitmap = ChatUtils.getInstance().getBitmap(resId);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeResourceScaled(context.getResources(), resId, 0, userLevelGifHeight);
            ChatUtils.getInstance().putBitmap(resId, bitmap);
        }
        return bitmap;
    }


}
