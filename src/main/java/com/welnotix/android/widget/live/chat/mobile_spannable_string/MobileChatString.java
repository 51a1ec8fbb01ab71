/*
 * Builds the styled pieces of one chat line for a single user and writes them into slots of a
 * caller-supplied SpannableStringBuilder array. A subclass fills a ProcessUserInfo and calls
 * buildMessage. It starts from a template of placeholder words and turns each word into an image
 * span or deletes it, giving a row of icons. It also adds a coloured, optionally clickable name.
 * Left-side users use slots 1–3 and right-side users use slots 5–7. Icon bitmaps come from
 * loadIconBitmap, which keeps decoded resources in the shared ChatUtils cache so that later lines
 * reuse them.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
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
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_event.TagImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.VipClickSpan;
import com.welnotix.android.widget.live.chat.spannable_string.CommonData;

import java.util.List;

public class MobileChatString extends CommonData {
    /**
     * One click span shared by every VIP icon this object builds.
     */
    private VipClickSpan vipClickSpan = new VipClickSpan();
    /**
     * Pixel height used for every icon, level span and entry tag on the line.
     */
    private int levelHeight;
    /**
     * Recomputed on each non-star level span: 30dp for levels up to 29, 38dp above.
     */
    private int levelSpanWidth;

    /**
     * Passed to LevelSpanUtils.createLevelSpan; stays null when the no-argument constructor is
     * used.
     */
    private View view;

    public MobileChatString(View view){
        super();
        this.view = view;
        this.levelHeight = DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height);
    }

    public MobileChatString(){
        super();
        this.levelHeight = DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height);
    }

    /**
     * Input bundle for buildMessage. The caller must set segments, or nothing is built. The admin,
     * vip, topSpender and clickable switches default to true, so those features appear unless the
     * caller turns them off.
     */
    protected class ProcessUserInfo {
        public int userRole;
        public int mipLevel;
        public long userId;
        public String nickName;
        public String picUrl;
        public boolean hidden;
        public long cuteNum;
        public boolean guard;
        /**
         * Gates the top-1/2/3 spender icon; the rank itself comes from LiveCommonData.
         */
        public boolean topSpender = true;
        public Family family;
        public int giftId;
        /**
         * Output slots, indexed directly at 1, 2, 3, 5, 6 and 7, so the array needs at least eight
         * entries.
         */
        public SpannableStringBuilder[] segments;
        /**
         * Chooses slots 1/2/3 when true and 5/6/7 when false.
         */
        public boolean leftSide = true;
        public VipType vipType = VipType.NONE;

        /**
         * 开关控制
         */
        public boolean admin = true;
        public boolean vip = true;
        public long userLevel;
        public long levelValue;
        /**
         * Only takes effect when userId is the room star; the level span is then built from
         * levelValue instead of userLevel.
         */
        public boolean useSelfLevel = false;
        public boolean clickable = true;
        /**
         * When set and clickable is true, used on the name instead of a default ClickMobileSpan.
         */
        public ClickMobileSpan clickSpan;
        public int[] badgeIds;
        /**
         * A value of zero or below drops the group-level span.
         */
        public int groupLevel;

        /**
         * Values 1 to 5 choose the entry background and text colour; any other value keeps the
         * lemon style.
         */
        public int enterStyle;
        public String enterTag;
    }

    /**
     * Each placeholder word in the template is found again with indexOf, because earlier deletions
     * shift every later word. A kept word gets a span over the word only, and its trailing space
     * stays as a separator. A dropped word is removed together with its space. An index that is
     * not found (-1) is clamped to 0. The matches are case-sensitive, so "level " does not hit the
     * "Level" inside "groupLevel ".
     */
    protected final void buildMessage(ProcessUserInfo userInfo) {
        if (userInfo.segments == null) {
            return;
        }

        // A hidden user gets only the name, coloured like a VIP name, in slot 2 (slot 6 on the
        // right side). It gets no icons, no click span, and slots 1 and 5 stay untouched.
        if (userInfo.hidden) {
            int nameSlot = userInfo.leftSide ? 2 : 6;
            // nickName must be non-null here, since its length bounds the colour span.
            userInfo.segments[nameSlot] = new SpannableStringBuilder(userInfo.nickName);
            userInfo.segments[nameSlot].setSpan(new ForegroundColorSpan(mobileVipNameColor), 0, userInfo.nickName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            long starId = LiveCommonData.getStarId();
            // Used only by the default ClickMobileSpan on the name further down.
            ChatUserInfo clickInfo = new ChatUserInfo(userInfo.userId, userInfo.cuteNum,
                    userInfo.nickName, userInfo.picUrl, userInfo.vipType,
                    userInfo.userRole, userInfo.userLevel, false, userInfo.family);
            // Order of the words here is the order of the icons on screen; each word ends in one
            // space.
            String prefix = "groupLevel " + "spendMost " + "icon " + "level "
                    + "guard " + "admin " + "type " + "badge "
                    + "mip " + "vip " + "enter " + "star "
                    + "cuteNum ";
            SpannableStringBuilder userBuilder = new SpannableStringBuilder(prefix);
            // 取观众列表数据
            AudienceListResult audienceListResult = LiveCommonData.getAudienceListResult();


            int groupLevelIndex = userBuilder.toString().indexOf("groupLevel ");
            groupLevelIndex = Math.max(0, groupLevelIndex);
            if (userInfo.groupLevel > 0) {
                // The span covers indices 0 to 10, that is "groupLevel" without its space. When
                // deleted instead, all 11 characters go, and "spendMost " moves to index 0.
                userBuilder.setSpan(LevelSpanUtils.createLevelSpanWithText(
                                context, userInfo.groupLevel, levelHeight,10,  LiveCommonData.getGroupName()), groupLevelIndex,
                        groupLevelIndex + "groupLevel ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                userBuilder.replace(groupLevelIndex, groupLevelIndex + "groupLevel ".length(), "");
            }


            int spendMostIndex = userBuilder.toString().indexOf("spendMost ");
            spendMostIndex = Math.max(0, spendMostIndex);
            // The top-one, top-two and top-three ids are checked in that order, and the first
            // match picks the icon.
            if(userInfo.topSpender && userInfo.userId == LiveCommonData.getTopOneUserId()){
                // 贡献值第一
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_message_top1)), spendMostIndex,
                        spendMostIndex + "spendMost ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if(userInfo.topSpender && userInfo.userId == LiveCommonData.getTopTwoUserId()){
                // 贡献值第二
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_message_top2)), spendMostIndex,
                        spendMostIndex + "spendMost ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if(userInfo.topSpender && userInfo.userId == LiveCommonData.getTopThreeUserId()){
                // 贡献值第三
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_message_top3)), spendMostIndex,
                        spendMostIndex + "spendMost ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                userBuilder.replace(spendMostIndex, spendMostIndex + "spendMost ".length(), "");
            }


            // 显示礼物缩略图
            int iconIndex = userBuilder.toString().indexOf("icon ");
            iconIndex = Math.max(0, iconIndex);
            if (userInfo.giftId == 0) {
                // icon替换为空
                userBuilder.replace(iconIndex, iconIndex + "icon ".length(), "");
            } else {
                // 从Preferences中取礼物列表 mprivilege_gift_list
                String cacheData = Preferences.getStringPref("mprivilege_gift_list", "");
                // The gift list is parsed from preferences on every call that has a gift id. A
                // null list drops the placeholder in the else branch below.
                List<GiftListResult.Gift> giftList = new Gson().fromJson(cacheData,
                        new TypeToken<List<GiftListResult.Gift>>(){}.getType());

                String giftLogo = null;
                if(giftList != null){
                    // 获取每个礼物的id 和  icon的图片地址
                    for(int j = 0; j < giftList.size();j++){
                        // 如果礼物id和获得的礼物id相同 取得礼物icon图片
                        if(userInfo.giftId == giftList.get(j).getId()){
                            // The first gift with a matching id supplies the icon URL.
                            giftLogo = giftList.get(j).getmMIconUrl();
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(giftLogo)) {
                        // 替换为空
                        userBuilder.replace(iconIndex, iconIndex + "icon ".length(), "");
                    } else {
                        // 取得Bitmap cache
                        Bitmap bmp = ImageCacheUtils.getCache().getBitmap(giftLogo, null, levelHeight, levelHeight);
                        if (bmp != null) {
                            if (bmp.getHeight() < levelHeight) {
                                bmp = Bitmap.createScaledBitmap(bmp, levelHeight, levelHeight, true);
                            }
                            userBuilder.setSpan(new CenterVerticalImageSpan(context, bmp),
                                    iconIndex,
                                    iconIndex + "icon ".length() - 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // The callback is empty, so this message is built without the gift
                            // icon whether or not the load later succeeds.
                            ImageCacheUtils.getCache().loadAsync(giftLogo, levelHeight, levelHeight, new ImageCache.Callback() {
                                @Override
                                public final void onBitmapLoaded(String url, Bitmap bitmap) {
                                }
                            });
                            // 替换为空
                            userBuilder.replace(iconIndex, iconIndex + "icon ".length(), "");
                        }
                    }
                } else {
                    userBuilder.replace(iconIndex, iconIndex + "icon ".length(), "");
                }
            }

            int levelIndex = userBuilder.toString().indexOf("level ");
            levelIndex = Math.max(0, levelIndex);
            // The star with useSelfLevel uses the default level span. Everyone else gets a width
            // chosen by level, for example level 35 gives 38dp. The level span is kept in both
            // branches and is never deleted.
            if (userInfo.useSelfLevel && userInfo.userId == starId) {
                userBuilder.setSpan(LevelSpanUtils.createLevelSpanDefault(
                                        context, (int) userInfo.levelValue, levelHeight,10),
                        levelIndex, levelIndex + "level ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (userInfo.userLevel <= 29) {
                    levelSpanWidth = DisplayUtils.dpToPx(30);
                } else {
                    levelSpanWidth = DisplayUtils.dpToPx(38);
                }
                userBuilder.setSpan(LevelSpanUtils.createLevelSpan(context, (int) userInfo.userLevel, this.view, levelSpanWidth, levelHeight), levelIndex, levelIndex + "level ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int guardIndex = userBuilder.toString().indexOf("guard ");
            guardIndex = Math.max(0, guardIndex);
            // Both the caller's guard switch and membership in the room guard list are needed for
            // the icon.
            boolean isGuardUser = AudienceUtils.isGuardUser(userInfo.userId, LiveCommonData.getGuardListResult());
            if (userInfo.guard && isGuardUser) {
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_guard)), guardIndex,
                        guardIndex + "guard ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                userBuilder.replace(guardIndex, guardIndex + "guard ".length(), "");
            }

            int adminIndex = userBuilder.toString().indexOf("admin ");
            adminIndex = Math.max(0, adminIndex);
            // The icon needs the admin switch, a loaded audience list, and AudienceUtils reporting
            // the user in that list.
            if (userInfo.admin && audienceListResult != null && AudienceUtils.isUserInAudience(userInfo.userId, audienceListResult)) {
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_manager)), adminIndex,
                        adminIndex + "admin ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // 不是管理员则替换为空
                userBuilder.replace(adminIndex, adminIndex + "admin ".length(), "");
            }

            int typeIndex = userBuilder.toString().indexOf("type ");
            typeIndex = Math.max(0, typeIndex);
            // Only operator, proxy and customer-service roles get a type icon; other roles drop
            // the word.
            if (userInfo.userRole == UserRole.OPERATER.getValue()) {
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.iconl_mobile_operations_personne)), typeIndex,
                        typeIndex + "type ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (userInfo.userRole == UserRole.PROXY.getValue()) {
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_proxy)), typeIndex,
                        typeIndex + "type ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (userInfo.userRole == UserRole.CUSTOMER_SERVICE.getValue()) {
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_service)), typeIndex,
                        typeIndex + "type ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                userBuilder.replace(typeIndex, typeIndex + "type ".length(), "");
            }

            int badgeIndex = userBuilder.toString().indexOf("badge ");
            badgeIndex = Math.max(0, badgeIndex);
            // Each badge with a cached bitmap becomes its own "badge" item. Every item but the
            // last carries an extra space. The span covers "badge " (six characters), so the extra
            // seventh space separates items.
            SpannableStringBuilder userBadgeBuilder = new SpannableStringBuilder();
            if (userInfo.badgeIds != null && userInfo.badgeIds.length > 0) {
                for (int i = 0; i < userInfo.badgeIds.length; i++) {
                    UserBadgeResult.Data badge = Cache.findBadge(userInfo.badgeIds[i]);
                    if(badge != null) {
                        // Fetched without size limit, then scaled to levelHeight when the span is
                        // made; badges not in Cache or with no cached bitmap are skipped.
                        Bitmap badgeBitmap = ImageCacheUtils.getCache().getBitmap(badge.getmPicUrl(), null,
                                Integer.MAX_VALUE, Integer.MAX_VALUE);
                        if (badgeBitmap != null) {
                            String userStr = "badge " + " ";
                            if (i == userInfo.badgeIds.length - 1) {
                                userStr = "badge ";
                            }
                            SpannableStringBuilder builderItem = new SpannableStringBuilder(userStr);
                            builderItem.setSpan(new CenterVerticalImageSpan(context, BitmapUtils.scaleToHeight(badgeBitmap,
                                            levelHeight)), 0, "badge ".length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            userBadgeBuilder.append(builderItem);
                        }
                    }
                }
                if (userBadgeBuilder.length() > 0) {
                    // Only "badge" (5 characters) is replaced, so the template's own space follows
                    // the inserted items. With no usable badge, the word and its space are
                    // deleted.
                    userBuilder.replace(badgeIndex, badgeIndex + "badge ".length() - 1, userBadgeBuilder);
                } else {
                    userBuilder.replace(badgeIndex, badgeIndex + "badge ".length(), "");
                }
            } else {
                userBuilder.replace(badgeIndex, badgeIndex + "badge ".length(), "");
            }

            int mipIndex = userBuilder.toString().indexOf("mip ");
            mipIndex = Math.max(0, mipIndex);
            // Zero drops the icon. Levels 1–3 map to m1–m3 and 4 maps to msuper. Any other
            // non-zero value, for example 5, keeps the m1 default.
            if (userInfo.mipLevel == 0) {
                userBuilder.replace(mipIndex, mipIndex + "mip ".length(), "");
            } else {
                int res = R.drawable.icon_mobile_m1;
                if (userInfo.mipLevel == 1) {
                    res = R.drawable.icon_mobile_m1;
                } else if (userInfo.mipLevel == 2) {
                    res = R.drawable.icon_mobile_m2;
                } else if (userInfo.mipLevel == 3) {
                    res = R.drawable.icon_mobile_m3;
                } else if (userInfo.mipLevel == 4) {
                    res = R.drawable.icon_mobile_msuper;
                }
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(res)),
                        mipIndex,
                        mipIndex + "mip ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int vipIndex = userBuilder.toString().indexOf("vip ");
            vipIndex = Math.max(0, vipIndex);
            // The VIP icon and the shared click span sit on the same three characters.
            if (userInfo.vip && userInfo.vipType != VipType.NONE) {

                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_vip)),
                        vipIndex,
                        vipIndex + "vip ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(vipClickSpan != null) {
                    userBuilder.setSpan(vipClickSpan, vipIndex,
                            vipIndex + "vip ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                userBuilder.replace(vipIndex, vipIndex + "vip ".length(), "");
            }

            int enterIndex = userBuilder.toString().indexOf("enter ");
            enterIndex = Math.max(0, enterIndex);
            if (!StringUtils.isEmpty(userInfo.enterTag)) {
                // 添加一个背景，在此背景的基础上显示进入房间文字
                int roomLevel = R.drawable.bg_lemon;
                int roomColor = R.color.enter_room_name_lemon_color;
                if(userInfo.enterStyle == 1){
                    roomLevel = R.drawable.bg_lemon;
                    roomColor = R.color.enter_room_name_lemon_color;
                }else if(userInfo.enterStyle == 2){
                    roomLevel = R.drawable.bg_cool;
                    roomColor = R.color.enter_room_name_cool_color;
                }else if(userInfo.enterStyle == 3){
                    roomLevel = R.drawable.bg_girl;
                    roomColor = R.color.enter_room_name_girl_color;
                }else if(userInfo.enterStyle == 4){
                    roomLevel = R.drawable.bg_science_fiction;
                    roomColor = R.color.enter_room_name_science_fiction_color;
                }else if(userInfo.enterStyle == 5){
                    roomLevel = R.drawable.bg_nobility;
                    roomColor = R.color.enter_room_name_nobility_color;
                }
                // The background drawable and the text colour are read from the resources chosen
                // by enterStyle.
                Drawable background = context.getResources().getDrawable(roomLevel);
                TagImageSpan tagImageSpan = new TagImageSpan(background, userInfo.enterTag,
                        context.getResources().getColor(roomColor), this.levelHeight);
                // Replacing only "enter" keeps the template space. The span then covers the tag
                // text: a tag "VIP" becomes "VIP " with the span on the first three characters.
                userBuilder.replace(enterIndex, enterIndex + "enter ".length() - 1, userInfo.enterTag);
                userBuilder.setSpan(tagImageSpan, enterIndex, enterIndex + userInfo.enterTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                userBuilder.replace(enterIndex, enterIndex + "enter ".length(), "");
            }

            int starIndex = userBuilder.toString().indexOf("star ");
            starIndex = Math.max(0, starIndex);
            // The room star gets the star icon. Any other user whose role is STAR gets the
            // other-star icon, and all remaining users drop the word.
            if (userInfo.userId == starId) {
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_star)), starIndex,
                        starIndex + "star ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (userInfo.userRole == UserRole.STAR.getValue()) {
                    userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_star_other)), starIndex,
                            starIndex + "star ".length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    userBuilder.replace(starIndex, starIndex + "star ".length(), "");
                }
            }

            // 判断是否拥有cuteNum
            boolean isDou = userInfo.cuteNum > 0 && userInfo.cuteNum != userInfo.userId;
            int douIndex = userBuilder.toString().indexOf("cuteNum ");
            douIndex = Math.max(0, douIndex);
            // The number is drawn over the icon at draw time. Horizontally it is centred 31dp from
            // the span's start: 14dp plus half of 34dp. Vertically the baseline centres the text
            // between top and bottom. For example, top 0, bottom 40, fm.top -10 and fm.bottom 3
            // give 20 - (-3.5) = 23.5, which is truncated to 23.
            if (isDou) {
                final String cuteNumStr = "" + userInfo.cuteNum;
                final int imageWidthHalf = DisplayUtils.dpToPx(14);
                final int needMimeWidth = DisplayUtils.dpToPx(34);
                final Paint textPaint = new Paint();
                textPaint.setColor(Color.parseColor("#ff8c00"));
                textPaint.setTextSize(DisplayUtils.dpToPx(9));
                textPaint.setTextAlign(Paint.Align.CENTER);
                userBuilder.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(R.drawable.icon_mobile_cute_num_message)) {
                    @Override
                    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                        Paint.FontMetrics fm = textPaint.getFontMetrics();
                        int baseLine = (int)((bottom + top)/2 - (fm.top + fm.bottom)/2.0F);
                        canvas.drawText(cuteNumStr, x + imageWidthHalf + needMimeWidth / 2, baseLine, textPaint);
                    }
                }, douIndex, douIndex + "cuteNum ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                userBuilder.replace(douIndex, douIndex + "cuteNum ".length(), "");
            }

            // A fresh builder replaces whatever the slot held before.
            if (userInfo.leftSide) {
                userInfo.segments[1] = new SpannableStringBuilder();
                userInfo.segments[1].append(userBuilder);
            } else {
                userInfo.segments[5] = new SpannableStringBuilder();
                userInfo.segments[5].append(userBuilder);
            }

            // The guard switch alone, without the guard-list check, takes precedence over
            // SUPER_VIP for the name colour.
            int nameColor = mobileNameColor;
            if (userInfo.guard) {
                nameColor = mobileGuardNameColor;
            } else if (userInfo.vipType == VipType.SUPER_VIP) {
                nameColor = mobileVipNameColor;
            }
            SpannableString name = new SpannableString(userInfo.nickName);
            name.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (userInfo.clickable) {

                if (userInfo.clickSpan != null) {
                    name.setSpan(userInfo.clickSpan, 0, name.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    name.setSpan(new ClickMobileSpan(nameColor, clickInfo), 0, name.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (userInfo.leftSide) {
                userInfo.segments[2] = new SpannableStringBuilder();
                userInfo.segments[2].append(name);

                // If the caller already filled the text slot after the name, that text is
                // recoloured to match the name over its whole length.
                if (userInfo.segments[3] != null) {
                    userInfo.segments[3].setSpan(new ForegroundColorSpan(nameColor), 0, userInfo.segments[3].length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                userInfo.segments[6] = new SpannableStringBuilder();
                userInfo.segments[6].append(name);

                if (userInfo.segments[7] != null) {
                    userInfo.segments[7].setSpan(new ForegroundColorSpan(nameColor), 0, userInfo.segments[7].length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The user id is narrowed to int for the room gift count. A positive count only shows
            // an icon when LevelUtils returns a resource.
            int sparkCount = LiveCommonData.getRoomGiftCount(LiveCommonData.getRoomId(), (int) userInfo.userId);
            if(sparkCount > 0){
                Integer resId = LevelUtils.sparkIconRes(sparkCount);
                if (resId != null) {
                    SpannableStringBuilder spark = new SpannableStringBuilder("spark");
                    spark.setSpan(new CenterVerticalImageSpan(context, loadIconBitmap(resId)), 0, spark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Slot 7 is replaced on both sides, so on the right side this discards the
                    // text coloured just above.
                    userInfo.segments[7] = new SpannableStringBuilder();
                    userInfo.segments[7].append(spark);
                }
            }
        }
    }

    /**
     * Keyed only by resource id. On a cache miss the resource is decoded at levelHeight and
     * stored, so every later call returns the same bitmap.
     */
    private Bitmap loadIconBitmap(final int iconId){
        Bitmap iconBitmap = ChatUtils.getInstance().getBitmap(iconId);
        if(iconBitmap == null){
            iconBitmap = BitmapUtils.decodeResourceScaled(context.getResources(), iconId, 0, levelHeight);
            ChatUtils.getInstance().putBitmap(iconId, iconBitmap);
        }

        return iconBitmap;
    }
}
