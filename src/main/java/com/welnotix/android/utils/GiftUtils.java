/*
 * Looks up gifts, red packets and their images in the local cache, sends gifts after checking bag
 * stock or coin balance, and builds chat text and a flying animation for sent gifts. When an id is
 * missing, the lookups ask RequestUtils to reload the list, so a null return may be followed later
 * by a refreshed cache. Three dialog entry points validate the selection and count, hand off to
 * RequestUtils, then hide the keyboard and close the dialog. The recent-gift list in Cache is read
 * by getMergedGiftList, which filters it against the current catalogs, and written by
 * updateRecentGifts, which moves the last sent gift to the front.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.FreeGiftConfig;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.gift.FreeGiftDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftUtils {
    /**
     * 根据ID获取礼物信息
     */
    public static GiftListResult.Gift getGiftById(long id) {
        // Scans the whole list without stopping, so if ids repeat, the last match wins.
        GiftListResult.Gift gift = null;
        GiftListResult giftListResult = Cache.getGiftList();
        if (giftListResult != null) {
            for (GiftListResult.Gift candidate : giftListResult.getData().getGiftList()) {
                if (candidate.getId() == id) {
                    gift = candidate;
                }
            }
        }
        // A miss, including having no cached list, triggers a reload of the gift list, but this
        // call still returns null.
        if (gift == null) {
            com.welnotix.android.utils.RequestUtils.loadGiftList();
        }
        return gift;
    }


    /**
     * 获取缓存里的礼物列表
     */
    public static GiftListResult getGiftListCache() {
        return Cache.getGiftList();
    }


    /**
     * 获取缓存里的红包列表
     */

    public static RedPacketListResult getRedPacketListCache() {
        return Cache.getRedPacketList();
    }

    /**
     * 根据ID获取礼物图片URL
     */
    public static String getPicUrlById(long id) {
        String url = null;
        try {
            // Mobile gift pictures are preferred; any exception while walking that list is ignored
            // and the lookup falls through to the general catalog.
            MobileGiftListResult mobileGiftListResult = Cache.getMobileGiftList();
            if (mobileGiftListResult != null) {
                for (MobileGiftListResult.MobileGift gift : mobileGiftListResult.getData().getMobileList()) {
                    if (gift.getId() == id) {
                        url = gift.getPicUrl();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            // Fallback to Cache.findGift; a null gift throws here and is swallowed, so url stays
            // null.
            try {
                GiftListResult.Gift gift = Cache.findGift(id);
                url = gift.getPicUrl();
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * 根据ID获取红包的礼物信息
     */
    public static RedPacketListResult.Gift getRedPacketGiftById(long id) {
        RedPacketListResult.Gift gift = null;
        RedPacketListResult giftListResult = Cache.getRedPacketList();
        if (giftListResult != null) {
            // Same last-match rule as getGiftById, applied to the red packet list; a miss also
            // triggers a reload.
            for (RedPacketListResult.Gift candidate : giftListResult.getListData()) {
                if (candidate.getId() == id) {
                    gift = candidate;
                }
            }
        }
        if (gift == null) {
            com.welnotix.android.utils.RequestUtils.loadRedPacketList();

        }
        return gift;
    }

    /**
     * 获取背包礼物列表
     */
    public static BagGiftResult getBagGiftCache() {
        return Cache.getBagGiftList();
    }

    /****
     *获取铃铛缓存
     *
     */
    public static BellGiftListResult getBellGiftListCache() {
        return Cache.getBellGiftList();
    }


    /**
     * 发送礼物 选房间点的
     */
    public static void sendGiftFromSelection(BaseDialog dialog, long userId, GiftListResult.Gift gift, int num, ImageView imageView) {
        // Validation order is a missing gift or image first, then a non-positive count; neither
        // case sends anything.
        if (gift == null || imageView == null) {
            PromptUtils.showToast(R.string.please_select_gift);
        } else if (num <= 0) {
            PromptUtils.showToast(R.string.please_give_gift_number);
        } else {
            // Broadcasts the selection as an array ordered [gift, num, userId] under SELECT_GIFT
            // before sending, so listeners must read it in that order.
            Object[] objects = new Object[3];
            objects[0] = gift;
            objects[1] = num;
            objects[2] = userId;
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_GIFT, objects);
            // silent is false here, so the gift-list dialog is asked to refresh whenever the stock
            // or balance check passes.
            GiftUtils.sendGift(dialog.getContext(), userId, gift, num, imageView, false);
            //隐藏键盘
            InputMethodUtils.hideSoftInput(dialog.getCurrentFocus());
            //关闭对话框
            dialog.dismiss();
        }
    }

    /**
     * 直接发送单个礼物 （连飞动画）
     */
    public static void sendGiftDirect(BaseDialog dialog, GiftListResult.Gift gift, int num, ImageView imageView) {
        if (gift == null || imageView == null) {
            PromptUtils.showToast(R.string.please_select_gift);
        } else if (num <= 0) {
            PromptUtils.showToast(R.string.please_give_gift_number);
        } else {
            // Sends to the current room through sendGiftToUser without a target user id, and
            // without the local stock or balance checks that sendGift performs.
            RequestUtils.sendGiftToUser(LiveCommonData.getRoomId(), gift.getId(), num, dialog.getContext(), imageView);
            //隐藏键盘
            InputMethodUtils.hideSoftInput(dialog.getCurrentFocus());
            //关闭对话框
            dialog.dismiss();
        }
    }

    /**
     * 发送礼物 礼物面板点击送方式
     */
    public static void sendGiftToUser(BaseDialog dialog, long userId, GiftListResult.Gift gift, int num, ImageView imageView) {
        if (gift == null || imageView == null) {
            PromptUtils.showToast(R.string.please_select_gift);
        } else if (num <= 0) {
            PromptUtils.showToast(R.string.please_give_gift_number);
        } else {
            // Same validation as above, then passes the price and target user to
            // sendGiftWithCount; no local balance check happens here.
            RequestUtils.sendGiftWithCount(LiveCommonData.getRoomId(), gift.getId(), gift.getName(), gift.getCoinPrice(), userId, num, dialog.getContext(), imageView);
            //隐藏键盘
            InputMethodUtils.hideSoftInput(dialog.getCurrentFocus());
            //关闭对话框
            dialog.dismiss();
        }
    }

    /**
     * 发送礼物
     *
     * @param silent    silent==true时，不通知刷新礼物列表
     */
    public static void sendGift(Context context, long targetId, GiftListResult.Gift gift, int num, ImageView imageView, boolean silent) {
        // Bag gifts are paid from stock; all other gifts are paid from coins.
        if (gift instanceof BagGift) {
            // The free gift is checked against the counter held in FreeGiftDialog instead of the
            // cached bag map.
            if (((BagGift) gift).getId() == FreeGiftDialog.freeGiftId) {
                if (FreeGiftDialog.freeGiftCont >= num) {
                    RequestUtils.sendFreeGift(LiveCommonData.getRoomId(), targetId, num);
                } else {
                    PromptUtils.showToast(R.string.bag_gift_not_enough);
                }
            } else {
                boolean isBagGiftEnoughToSend = false;
                BagGiftResult bagGiftResult = Cache.getBagGiftList();
                if (bagGiftResult != null) {
                    Map<Long, Integer> integerMap = bagGiftResult.getData().getBagMap();
                    // Stock must be present in the bag map for this id; a null map or missing
                    // entry counts as not enough. Example: the map holds 3 for this id and num is
                    // 5, so 3 >= 5 is false and a toast is shown.
                    if (integerMap != null && integerMap.get(((BagGift) gift).getId()) != null) {
                        isBagGiftEnoughToSend = integerMap.get(((BagGift) gift).getId()) >= num;
                    }
                }
                if (isBagGiftEnoughToSend) {
                    RequestUtils.sendGiftWithStats(LiveCommonData.getRoomId(), gift.getId(), gift.getName(), targetId, num, context, imageView);
                    if (!silent) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
                    }
                } else {
                    PromptUtils.showToast(R.string.bag_gift_not_enough);
                }
            }
        } else {
            // The balance must cover price times count; for example, a price of 100 with num 10
            // needs at least 1000 coins.
            if (UserUtils.getUserInfo().getData().getFinance().getCoinCount() >= gift.getCoinPrice() * num) {
                // A gift whose name equals the god_of_wealth string goes through sendGiftOnce
                // instead of the recorded send.
                if (context.getString(R.string.god_of_wealth).equals(gift.getName())) {
                    RequestUtils.sendGiftOnce(context, LiveCommonData.getRoomId(), gift.getCoinPrice(), num, imageView);
                } else {
                    // When num is 10, the image view is passed as null.
                    RequestUtils.sendGiftWithRecord(LiveCommonData.getRoomId(), gift.getId(), gift.getName(), gift.getCoinPrice(), targetId, num, context, num == 10 ? null : imageView);
                }
                if (!silent) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
                }
            } else {
                // With too few coins, the recharge screen is opened and an analytics event is
                // logged.
                PromptUtils.showToast(R.string.money_not_enough);
                //跳转充值界面
                AppUtils.startRechargeActivity(context);
                MobclickAgent.onEvent(context, "传统直播间_礼物面板_无余额时礼物点击");
            }
        }
    }

    /**
     * 开启礼物飞行动画
     */
    public static void playGiftAnimation(ImageView sourceImageView, Activity activity) {
        if (sourceImageView != null) {
            //找到Activity的根视图，用于添加动画
            final ViewGroup decorViews = (ViewGroup) activity
                    .getWindow().getDecorView();
            final ImageView iv = new ImageView(activity);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //未送出前的礼物图片
            iv.setImageDrawable(sourceImageView.getDrawable());

            //获取点击的位置,作为动画起始位置
            int[] loc = new int[2];
            sourceImageView.getLocationOnScreen(loc);
            // A (0,0) location is treated as not found: the start y is replaced by a fixed height
            // and x stays 0.
            if (loc[0] == 0 && loc[1] == 0) {
                loc[1] = 1223; //未取到位置时使用默认起始高度
            }
            //动画结束位置
            int toYDelta = DisplayUtils.getScreenWidth() / 2;
            Animation scaleAnimation = AnimationUtils.buildScaleAnimation(1F, 2F, 1, 2, 1000, 2000);
            Animation translateAnimation = AnimationUtils.createTranslateAnimation(loc[0], toYDelta, loc[1], (int) (toYDelta * 3 / 4f), 2000);
            final AnimationSet animationSet = AnimationUtils.createAnimationSet(scaleAnimation, translateAnimation);
            // The copy is added to the window's decor view so it can fly over all content.
            decorViews.addView(iv);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted rather than done inside onAnimationEnd, so the view tree
                    // changes only after the current callback returns.
                    decorViews.post(new Runnable() {
                        @Override
                        public void run() {
                            decorViews.removeView(iv);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv.startAnimation(animationSet);
        }
    }

    /**
     * 获取最近使用的礼物列表
     * 去除其中不在售的礼物，红包和铃铛礼物除外
     */
    public static ArrayList<GiftListResult.Gift> getMergedGiftList() {
        //取最近使用 最多8个
        ArrayList<GiftListResult.Gift> usedGiftList = Cache.getLatestUsedGiftList();
        // Builds id maps of the regular, red packet and bell catalogs; only the regular map
        // decides whether a gift is still for sale.
        GiftListResult giftListResult = Cache.getGiftList();
        HashMap<Long, GiftListResult.Gift> giftMap = new HashMap<>();
        //礼物列表按ID建表,用于查询最近使用的礼物
        if (giftListResult != null && giftListResult.getData().getGiftList().size() > 0) {
            for (GiftListResult.Gift gift : giftListResult.getData().getGiftList()) {
                giftMap.put(gift.getId(), gift);
            }
        }
        RedPacketListResult redPacketListResult = getRedPacketListCache();
        HashMap<Long, GiftListResult.Gift> redPacketGiftMap = new HashMap<>();
        if (redPacketListResult != null && redPacketListResult.getListData().size() > 0) {
            for (RedPacketListResult.Gift gift : redPacketListResult.getListData()) {
                redPacketGiftMap.put(gift.getId(), gift);
            }
        }
        BellGiftListResult bellGiftListResult = getBellGiftListCache();
        HashMap<Long, GiftListResult.Gift> bellGiftMap = new HashMap<>();
        if (bellGiftListResult != null && bellGiftListResult.getListData().size() > 0) {
            // Bell entries share the RedPacketListResult.Gift type.
            for (RedPacketListResult.Gift gift : bellGiftListResult.getListData()) {
                bellGiftMap.put(gift.getId(), gift);
            }
        }

        ArrayList<GiftListResult.Gift> removeGiftList = new ArrayList<>();
        //遍历最近使用,找出不在售的礼物
        if (giftMap.size() > 0 && usedGiftList != null && usedGiftList.size() > 0) {
            for (GiftListResult.Gift gift : usedGiftList) {
                // Red packet and bell gifts are kept without a sale check and keep their counts.
                if (redPacketGiftMap.containsKey(gift.getId())||bellGiftMap.containsKey
                        (gift.getId())) {
                    continue;
                }
                GiftListResult.Gift cacheGift = giftMap.get(gift.getId());
                // Removals are collected and applied after the loop, because removing from a list
                // inside a for-each loop would throw ConcurrentModificationException.
                if (cacheGift == null || !cacheGift.isForSale()) {
                    removeGiftList.add(gift);
                }
                // Bag gifts in the recent list get their count reset to 0, including ones that are
                // about to be removed.
                if (gift instanceof BagGift) {
                    ((BagGift) gift).setNum(0);
                }
            }
            //在最近使用中去除这些礼物
            for (GiftListResult.Gift gift : removeGiftList) {
                usedGiftList.remove(gift);
            }
        }

        return usedGiftList;
    }

    /**
     * Maximum length of the recent-gift list.
     */
    private static final int RECENT_GIFT_SIZE = 8;

    /**
     * 发送完成后进行最近使用列表更新
     */
    public static void updateRecentGifts() {
        // The gift just sent is held in Cache as a temporary entry; if none is set, nothing
        // changes.
        GiftListResult.Gift gift = Cache.getTemporaryGift();
        if (gift != null) {
            //需要操作的缓存列表
            ArrayList<GiftListResult.Gift> recentList = Cache.getLatestUsedGiftList();
            //避免null情况
            recentList = recentList == null ? new ArrayList<GiftListResult.Gift>
                    () : recentList;
            //查重
            for (GiftListResult.Gift recentGift : recentList) {
                // Breaking right after the remove keeps the for-each loop from advancing its
                // iterator over a modified list, so at most one earlier entry with the same id is
                // dropped.
                if (recentGift.getId() == gift.getId()) {
                    recentList.remove(recentGift);
                    break;
                }
            }
            //插入gift到最顶部
            recentList.add(0, gift);
            //长度判断,超出时去掉最后一个
            int size = recentList.size();
            // At most one entry is added per call, so dropping one entry is enough; for example, 8
            // entries plus the new one give 9, and the ninth is removed.
            if (size > RECENT_GIFT_SIZE) {
                recentList.remove(size - 1);
            }
            // The updated list is written back so the next getMergedGiftList call sees it.
            Cache.setLatestUsedGiftList(recentList);
        }

    }


    /**
     * 赠送成功后，根据后台返回的奖励礼物列表动态
     * 拼装 奖励礼物的文本及图片
     */
    public static SpannableStringBuilder buildAwardMessage(Context
                                                                   context, ArrayList<Message.SendGiftModel.Data.AwardGift> allModelList) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");

        // By default the separator uses chat_enter_room and counts and names use
        // chat_gift_message; the group-name flag switches both to color_mobile_system.
        int giftMessageColor = context.getResources().getColor(R.color.chat_enter_room);
        int userMessageColor = context.getResources().getColor(R.color.chat_gift_message);
        if (LiveCommonData.isGroupNameFlag()){// 如果是靓号
            giftMessageColor = context.getResources().getColor(R.color.color_mobile_system);
            userMessageColor = context.getResources().getColor(R.color.color_mobile_system);
        }
        if (allModelList != null && allModelList.size() > 0) {
            long shownCount = 0;
            for (Message.SendGiftModel.Data.AwardGift awardGift : allModelList) {
                long awardGiftId = awardGift.getAwardGiftId();
                long awardGiftCount = awardGift.getAwardGiftCount();
                String giftName = "";
                // getGiftById may trigger a gift-list reload for an unknown award id.
                GiftListResult.Gift findGift = GiftUtils.getGiftById(awardGiftId);
                if (findGift != null) {
                    giftName = findGift.getName();
                }
                // Entries with no known name, a non-positive count or a non-positive id are
                // skipped entirely, including their icon.
                if (!TextUtils.isEmpty(giftName) && awardGiftCount > 0 && awardGiftId > 0) {
                    SpannableStringBuilder entryText = null;
                    String separator = context.getString(R.string.win_separation2);
                    // shownCount counts appended entries, not list positions, so the first entry
                    // actually shown gets the separator even if earlier ones were skipped.
                    if (shownCount <= 0) {// 第一条拼接稍有不同
                        // Example: a first shown entry of 2 of a gift named Rose builds separator
                        // + "2个Rose", with the separator in giftMessageColor and the rest in
                        // userMessageColor.
                        entryText = new SpannableStringBuilder(separator +
                                awardGiftCount + "个" + giftName);
                        int spanStart = 0;
                        int end = spanStart + separator.length();
                        entryText.setSpan(new ForegroundColorSpan(giftMessageColor), spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanStart = end;
                        end = entryText.length();
                        entryText.setSpan(new ForegroundColorSpan(userMessageColor), spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Later entries start with a space and are colored entirely in
                        // userMessageColor.
                        entryText = new SpannableStringBuilder(" " + awardGiftCount + "个" + giftName);

                        int start = 0;
                        int end = entryText.length();
                        entryText.setSpan(new ForegroundColorSpan(userMessageColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    //append
                    ssb.append(entryText);
                    //append gift icon
                    // Always added, as on the gift line itself (SendGiftString); this version has
                    // no setting that hides gift icons in chat.
                    ssb.append(buildGiftIcon(context, awardGiftId));
                    shownCount++;
                }

            }
        }
        return ssb;
    }

    /**
     * 根据礼物ID拼装礼物图标，图片未缓存时只返回空格
     */
    public static SpannableStringBuilder buildGiftIcon(Context context, long giftId) {
        // Starts with one space, so an icon can occupy index 1 onward.
        SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
        GiftListResult.Gift gift = Cache.findGift(giftId);
        if (gift != null && gift.getPicUrl() != null) {
            // Requests the picture at 16dp by 16dp; when getBitmap returns null, the result stays
            // a single space.
            Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(gift.getPicUrl(), null, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
            if (bitmap != null) {
                ssb.append(" ");
                // The image span covers only the second space, from index 1 to the end, which
                // leaves the first space as a gap after the text.
                ssb.setSpan(new CenterVerticalImageSpan(context, bitmap), 1, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    public static FreeGiftConfig getFreeGiftConfig() {
        FreeGiftConfig freeGiftConfig = null;
        Map<String, String> configMap = Cache.getPropertiesList();
        if (configMap != null) {
            // The free_gift entry of the cached properties map holds FreeGiftConfig as JSON; a
            // parse error is printed and leaves the config null.
            String jsonConf = configMap.get("free_gift");
            if (!StringUtils.isEmpty(jsonConf)) {
                try {
                    freeGiftConfig = new GsonBuilder().create().fromJson(jsonConf, FreeGiftConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing properties map, an empty entry and a parse failure all reach this call with a
        // null config.
        return ReflectUtils.instantiateOrDefault(freeGiftConfig, FreeGiftConfig.class);
    }
}
