/*
 * Runs the bottom-anchored gift panel of a live room: a category bar, a paged gift grid, a
 * page-dot row, a detail strip, the coin balance, a send target and either a plain send button or
 * a combo button. Gift selection flows from the pager and the category bar into onGiftPageSwitched
 * and onGiftTypeSwitched, which keep the bar, dots and detail strip in step. Sending reads the
 * selected gift, the count text and the To object stored as the tag of the target text, applies
 * per-type limits, then hands off to GiftUtils. The static instance and the observer and command
 * registrations live from construction until dismiss, which clears them all.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.RecommStarResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.SendGiftTargetSelectorPopWindow;
import com.welnotix.android.widget.live.bottom.combo.GiveComboView;
import com.welnotix.android.widget.live.game.redpacket.RedPacketView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftListDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver, SendGiftTargetSelectorPopWindow.OnSendGiftTargetSelectListener, OnGiftTypeSwitchedListener {

    /**
     * Set at the end of the constructor and cleared in dismiss, so isExist reports whether a panel
     * was built and not yet dismissed.
     */
    private static GiftListDialog instance = null;
    /**
     * Only ever set to true in this class, once a send passes the privilege check, even when a
     * count limit then blocks the request.
     */
    public static boolean mHasSendGift = false;
    Context context;
    private GiftViewPager giftPager;
    private LinearLayout pageIndicatorView;
    private SendGiftBar sendGiftBar;
    private RoundTextView sendButton;
    private RelativeLayout giftDetailView;
    private View leftLayout;
    private TextView targetText;
    private GiftTypeIndicatorBar typeIndicatorBar;
    /**
     * 选择礼物目标对象的弹框
     */
    private SendGiftTargetSelectorPopWindow targetSelector;
    /**
     * Stays -1 unless the cached properties map holds a non-empty "m_vip" value when the
     * constructor runs; sendGift compares it against a gift's category id, not against a user
     * level.
     */
    private int vipLevel = -1;
    //礼物连击按钮
    private GiveComboView comboView;


    /**
     * Wiring order matters: views are looked up first, then loadGiftList fills the pager before
     * updatePageIndicator reads the current page, and observers and commands are registered last
     * so callbacks never hit unset fields.
     */
    public GiftListDialog(Context context) {
        super(context, R.layout.layout_giftlist_dialog, -1, -1, Gravity.BOTTOM);
        this.context = context;
        Window window = this.getWindow();
        //手机直播样式使用新的动画效果
        if (LiveCommonData.isGroupNameFlag()) {
            window.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);
            //设置背景透明
            WindowManager.LayoutParams lp = window.getAttributes();
            // A dim amount of 0 leaves the room behind the panel undimmed in the mobile style.
            lp.dimAmount = 0;
            window.setAttributes(lp);
        } else {
            window.setWindowAnimations(R.style.giftDialogWindowAnim);
        }
        this.findViewById(R.id.id_recharge_bar_text).setOnClickListener(this);
        sendButton = (RoundTextView) this.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        targetText = (TextView) this.findViewById(R.id.target_text);
        typeIndicatorBar = (GiftTypeIndicatorBar) this.findViewById(R.id.gift_type_indicator_bar);
        typeIndicatorBar.setOnGiftTypeSwitchedListener(this);

        giftPager = (GiftViewPager) this.findViewById(R.id.id_gift_content_pager);
        giftPager.setOnGiftTypeSwitchedListener(this);
        pageIndicatorView = (LinearLayout) this.findViewById(R.id.gift_page_indicator_view);

        sendGiftBar = (SendGiftBar) this.findViewById(R.id.send_gift_layout);
        //防止点击穿透
        sendGiftBar.setClickable(true);
        giftDetailView = (RelativeLayout) this.findViewById(R.id.gift_detail_view);
        leftLayout = findViewById(R.id.left_layout);

        // Any touch on the root layout dismisses the panel; returning false lets the touch still
        // reach the views underneath. The send bar is made clickable above so touches on it stop
        // there.
        findViewById(R.id.id_gift_list_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        targetSelector = new SendGiftTargetSelectorPopWindow(context, RoomType.STAR, this);
        final View targetView = this.findViewById(R.id.target_text);
        // Runs once, after the first layout, because only then does the target text have a screen
        // position. The listener removes itself so later layouts don't call setGiftCount again.
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                // Passes the screen y coordinate of the target text, not a count of gifts, into
                // the send bar.
                sendGiftBar.setGiftCount(location[1]);
                targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        this.loadGiftList();
        this.updatePageIndicator();

        RequestUtils.refreshUserInfo(context, true, true, false, false);

        setCanceledOnTouchOutside(true);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_SELECT, this);
        GiftListDialog.instance = this;

        // The methods are bound by their names as strings, so onRequestUserInfoSuccess and
        // onRequestBagInfoSuccess must keep these exact public names or the commands stop reaching
        // them.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess")
                .register(CommandID.REQUEST_BAG_GIFTS_SUCCESS, "onRequestBagInfoSuccess").bind();

        // Asks for the properties list only when it is not cached. The vipLevel read below uses
        // whatever is cached at this moment, so a list that arrives later does not change
        // vipLevel.
        if (!Cache.contains(ObjectCacheID.PROPERTIES_LIST)) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        }

        //礼物连击相关
        comboView = (GiveComboView) this.findViewById(R.id.comboview);
        // Starts hidden. In the mobile style the send button swaps places with it on the first
        // tap, and onComboEnd swaps them back.
        comboView.setVisibility(View.INVISIBLE);
        if (LiveCommonData.isGroupNameFlag()) {
            giftDetailView.setBackgroundColor(context.getResources().getColor(R.color.color_mobile_gift_bg));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) giftDetailView.getLayoutParams();
            lp.bottomMargin = DisplayUtils.dpToPx(8);
            giftDetailView.setLayoutParams(lp);

            giftPager.setBackgroundColor(context.getResources().getColor(R.color.color_mobile_gift_bg));

            pageIndicatorView.setBackgroundColor(context.getResources().getColor(R.color.color_mobile_gift_bg));
            findViewById(R.id.id_recharge_bar_text).setBackgroundResource(R.drawable.icon_mobile_recharge_bt);
            ((TextView) findViewById(R.id.id_send_gift_bar_present_to)).setTextColor(context.getResources().getColor(R.color.white));
            targetText.setTextColor(context.getResources().getColor(R.color.color_mobile_gift_name));
            findViewById(R.id.id_send_to_bg).setBackgroundResource(R.drawable.img_mobile_gift_send_to_bg);
            RoundRelativeLayout countEditLayout = (RoundRelativeLayout) findViewById(R.id.count_edit_layout);
            countEditLayout.getDelegate().setStrokeColor(context.getResources().getColor(R.color.white));
            // The combo button morphs between start and end sizes, colours and stroke; both its
            // first tap and each repeat tap send one gift with the current count.
            comboView.settingMorphParams(GiveComboView.Params.create()
                    //圆角尺寸变化：起始、结束
                    .cornerRadius(dimen(R.dimen.cb_dimen_50),dimen(R.dimen.cb_dimen_60))
                    .width(dimen(R.dimen.cb_dimen_60),dimen(R.dimen.cb_dimen_60))
                    .height(dimen(R.dimen.cb_dimen_25),dimen(R.dimen.cb_dimen_60))
                    .defaultInterpolator()
                    //设置文本
                    .text("赠送")
                    .defaultTextStyle()
                    //常态下背景起始颜色、结束颜色
                    .backgroundColor(color(R.color.color_mobile_gift_send),color(R.color.color_mobile_gift_send))
                    //点击状态下背景起始颜色、结束颜色
                    .pressedBackgroundColor(color(R.color.color_mobile_gift_send_selected),color(R.color.color_mobile_gift_send_selected))
                    //按钮外的padding：起始、结束
                    .padding(dimen(R.dimen.cb_dimen_1),dimen(R.dimen.cb_dimen_6))
                    //描边起始颜色和终止颜色
                    .strokeColor(color(R.color.transparent),color(R.color.color_mobile_gift_send)).strokeGradient()
                    .strokeWidth(dimen(R.dimen.cb_dimen_1)).useStroke()
                    //文字颜色
                    .textColor(color(R.color.white))
                    .comboClickListener(new GiveComboView.ComboClickListener() {
                        @Override
                        public void onFirstClick() {
                            sendGift();
                        }

                        @Override
                        public void onComboClick() {
                            sendGift();
                        }

                        @Override
                        public void onComboEnd() {
                            sendButton.setVisibility(View.VISIBLE);
                            comboView.setVisibility(View.INVISIBLE);
                        }
                    }));
        } else {
            // Outside the mobile style the combo button is dropped, so every later use must go
            // through stopComboRun's null check or the isGroupNameFlag branch in onClick.
            comboView = null;
            giftPager.setBackgroundColor(context.getResources().getColor(R.color.gift_box_bg));
        }

        Map<String, String> propertiesMap = Cache.getPropertiesList();
        if (propertiesMap != null) {
            String vipLevelString = propertiesMap.get("m_vip");
            if (!StringUtils.isEmpty(vipLevelString)) {
                vipLevel = Integer.parseInt(vipLevelString);
            }
        }

        // The first entry of the audience copy becomes the default send target; with an empty list
        // the target text keeps no tag and sendGift will ask the user to pick one.
        List<To> audienceList = LiveCommonData.getAudienceListCopy();
        if (audienceList.size() > 0) {
            To to = audienceList.get(0);
            if (to != null) {
                this.setSelectedMessageFrom(to);
            }
        }
    }

    public static boolean isExist() {
        return GiftListDialog.instance != null;
    }

    public static void release() {
        if(instance!=null){
            if(instance.isShowing()){
                instance.dismiss();
            }
        }
    }

    /**
     * Bag pages are rebuilt only while the panel is showing and only when the last send stored -1
     * as its category, which sendGift writes for bag gifts.
     */
    public void onRequestUserInfoSuccess() {
        this.refreshCoinCount();
        if (this.isShowing() && giftPager != null) {
            if(Preferences.getLongPref("send_category_id", 0)==-1){
                giftPager.refreshBagPages();
            }
        }
    }

    /**
     * A bag refresh always rebuilds the bag pages while the panel is showing, whatever was sent
     * last.
     */
    public void onRequestBagInfoSuccess() {
        this.refreshCoinCount();
        if (this.isShowing() && giftPager != null) {
            giftPager.refreshBagPages();
        }
    }

    /**
     * With a cached gift list the grid is shown at once and the count resets to 1; otherwise a
     * loading tip shows until a notification calls this method again.
     */
    private void loadGiftList() {
        if (GiftUtils.getGiftListCache() != null) {
            this.findViewById(R.id.gift_list_loading_tip).setVisibility(View.GONE);
            giftPager.setVisibility(View.VISIBLE);
            this.updateGiftInfo();
            ((TextView) this.findViewById(R.id.count_edit)).setText("1");

            // The focus notification is posted 100 ms later so the pager has laid out its pages
            // before the current gift is announced.
            giftPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, giftPager.getCurrentGift());
                }
            }, 100);

            long expiry = Cache.getExpiry(ObjectCacheID.GIFT_LIST);
            // Refreshes in the background when the cache timestamp is more than 2 hours old:
            // 7,200,000 ms. For example a timestamp 3 hours back gives 10,800,000 > 7,200,000, so
            // a new request starts while the stale list stays on screen.
            if (System.currentTimeMillis() - expiry > 1000 * 60 * 60 * 2) {
                RequestUtils.loadGiftList();
            }
        } else {
            this.findViewById(R.id.gift_list_loading_tip).setVisibility(View.VISIBLE);
            giftPager.setVisibility(View.GONE);
            //没有礼物图标缓存，起动一次礼物请求
            RequestUtils.loadGiftList();

            // Red packet and bell lists are requested only on this cold path, and only when their
            // own caches are also empty.
            if (GiftUtils.getRedPacketListCache() == null) {
                RequestUtils.loadRedPacketList();
            }
            if (GiftUtils.getBellGiftListCache() == null) {
                RequestUtils.loadBellGiftList();
            }
        }
    }

    /**
     * Shows the coin balance for a logged-in user, or a login prompt with the title hidden
     * otherwise. A missing Finance block reads as 0 coins, and a missing user info result leaves
     * both views untouched.
     */
    private void refreshCoinCount() {
        if (UserUtils.isLoggedIn()) {
            UserInfoResult userInfoResult = UserUtils.getUserInfo();
            if (userInfoResult != null) {
                long coins = 0;
                Finance finance = userInfoResult.getData().getFinance();
                if (finance != null) {
                    coins = finance.getCoinCount();
                }
                StringBuilder builder = new StringBuilder();
                // Caps the shown value: 12,000,000 coins is shown as the formatted 9999999
                // followed by "+", while 9,999,999 is shown as it is.
                if (coins > 9999999) {
                    builder.append(StringUtils.formatNumber(9999999));
                    builder.append("+");
                } else {
                    builder.append(StringUtils.formatNumber(coins));
                }
                this.findViewById(R.id.my_coins_title).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.my_coins)).setText(builder.toString());
            }
        } else {
            this.findViewById(R.id.my_coins_title).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.my_coins)).setText(getContext().getString(R.string.login_to_get_more_coin));
        }
    }

    /**
     * 请求用户信息
     */
    public void requestUserInfo() {
        // Does nothing without an access token. On success the new result is cached with that
        // token, compared with the previous cached info for a level change, and
        // REQUEST_USER_INFO_SUCCESS is fired, which reaches onRequestUserInfoSuccess through the
        // binding in the constructor.
        final String newAccessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(newAccessToken)) {
            UserSystemAPI.getUserInfo(newAccessToken).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    AppUtils.handleResultCode(((UserInfoResult) baseResult).getCode());
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO_FAIL), ModuleID.USER_SYSTEM);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    UserInfoResult userInfoResult = (UserInfoResult) baseResult;

                    UserInfoResult currentUserInfoResult = UserUtils.getUserInfo();
                    userInfoResult.setAccessToken(newAccessToken);
                    Cache.setUserInfo(userInfoResult);
                    LevelUtils.checkUpgrade(currentUserInfoResult, userInfoResult);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the panel unless the mobile combo path clears this flag; the combo
        // button itself never goes through onClick, so repeat sends leave the panel open.
        boolean shouldDismiss = true;
        if (v.getId() == R.id.id_recharge_bar_text) {
            if (UserUtils.isLoggedIn()) {
                AppUtils.startRechargeActivity(getContext());
            } else {
                AppUtils.startLoginActivity(getContext());
            }
            // Analytics differ by screen: a LiveActivity host records a Umeng event and a
            // "live_room" Sensors event, otherwise only a mobile room records
            // "new_live_mobile_room". JSON errors are printed and ignored so navigation has
            // already happened.
            if (context instanceof LiveActivity) {
                MobclickAgent.onEvent(context, "传统直播间_礼物面板_充值按钮点击");
                SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_GIFT_PANEL.getLabel();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", SensorsConfig.LiveRoomType.GIFT_RECHARGE.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance())
                            .track("live_room", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (LiveCommonData.isMobileRoom()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", SensorsConfig.LiveMobileRoomType.GIFT_RECHARGE.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance())
                            .track("new_live_mobile_room", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.send_button) {
            // The same flag that kept comboView non-null in the constructor guards this branch, so
            // comboView is set here.
            if (LiveCommonData.isGroupNameFlag()) {
                sendButton.setVisibility(View.INVISIBLE);
                comboView.setVisibility(View.VISIBLE);
                comboView.onClickButton();
                //连击模式下面板保持打开
                shouldDismiss = false;
            } else {
                sendGift();
            }
            // Marks later payment pages as entered from gift sending, whichever send path ran.
            SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_GIFT_SEND.getLabel();
        }

        if (shouldDismiss) {
            this.dismiss();
        }
    }

    /**
     * getDimension returns pixels as a float and the cast truncates, so 12.7 px becomes 12.
     */
    public int dimen(@DimenRes int dimen) {
        return (int) context.getResources().getDimension(dimen);
    }

    public int color(@ColorRes int color) {
        return context.getResources().getColor(color);
    }

    /**
     * Checks run in order: a selected gift, a logged-in user, a target tag, a visible gift item
     * and the privilege rule. Each failure shows a toast and stops any running combo, except the
     * privilege failure, which leaves the combo running.
     */
    private void sendGift() {
        GiftListResult.Gift currentGift = giftPager.getCurrentGift();
        if (currentGift != null) {
            try {
                if (UserUtils.isLoggedIn()) {
                    // The target is the To object stored as the tag by setSelectedMessageFrom or
                    // onSendGiftTargetSelected; the shown text alone is not enough.
                    To toTo = (To) findViewById(R.id.target_text).getTag();
                    if (toTo != null) {
                        View giftItem = giftPager.getCurrentView();
                        if (giftItem != null) {
                            // A gift passes when its category id differs from vipLevel, or when
                            // the user's M level is at least the gift's M type. For example, with
                            // vipLevel 5, a gift in category 5 with M type 3 is blocked for a user
                            // at level 2.
                            if (currentGift.getCategoryId() != vipLevel
                                    || UserUtils.getUserInfo().getData().getMVip() >= currentGift.getMType()) {
                                long userId = toTo.getId();
                                // Non-numeric or empty count text throws NumberFormatException
                                // here, which the catch below turns into a toast and a stopped
                                // combo.
                                int count = Integer.valueOf(((TextView) this.findViewById(R.id.count_edit)).getText().toString());
                                ImageView imageView = (ImageView) giftItem.findViewById(R.id.gift_image);
                                boolean isSelected = this.findViewById(R.id.send_gift_marquee_checkbox).isSelected();
                                // Stores the opposite of the checkbox's selected state under
                                // "send_gift_marquee".
                                Preferences.edit().putBoolean("send_gift_marquee", !isSelected).apply();
                                // Remembers where the gift came from: -2 as a long when the pager
                                // is on page 0, -1 for a bag gift, otherwise the gift's own
                                // category id. onRequestUserInfoSuccess checks for the -1 value.
                                long sendGiftCategoryId = giftPager.getCurrentItem() == 0 ? 0xfffffffffffffffeL : (currentGift instanceof BagGift ? 0xFFFFFFFFFFFFFFFFL : currentGift.getCategoryId());
                                Preferences.edit().putLong("send_gift_id", currentGift.getId()).apply();
                                Preferences.edit().putLong("send_category_id", sendGiftCategoryId).apply();
                                if (currentGift instanceof RedPacketListResult.Gift) {//首先处理红包类型
                                    this.stopComboRun();
                                    // Red packets need at least 50 per send and cannot be sent
                                    // while a red packet is being grabbed. They go through
                                    // sendGiftDirect, which takes no target user id.
                                    if (count < 50) {
                                        PromptUtils.showToast("红包礼物50个起送");
                                    } else if (!RedPacketView.isShowing()) {
                                        GiftUtils.sendGiftDirect(GiftListDialog.this, currentGift, count, imageView);
                                    } else {
                                        PromptUtils.showToast("正在抢红包，请等待当前红包抢完后赠送！");
                                    }
                                } else if (currentGift instanceof BellGiftListResult.Gift) {//处理铃铛礼物
                                    this.stopComboRun();
                                    // Bells allow at most 10 per send; for example a count of 11
                                    // only shows a toast.
                                    if (count > 10) {
                                        PromptUtils.showToast("铃铛单次最多只能送10个");
                                    } else {
                                        GiftUtils.sendGiftToUser(GiftListDialog.this, userId, currentGift, count, imageView);
                                    }
                                } else if (getContext().getString(R.string.penpen_gift_name).equals(currentGift.getName()) && count > 1) {
                                    PromptUtils.showToast(getContext().getString(R.string.penpen_gift_name) + "单次最多只能送1个");
                                } else {
                                    // Only ordinary gifts reach this branch, so only they are
                                    // saved as the temporary gift. The mobile style calls sendGift
                                    // with a context, the other style with this dialog.
                                    if (LiveCommonData.isGroupNameFlag()) {
                                        GiftUtils.sendGift(getContext(), userId,
                                                currentGift, count, imageView, true);
                                    } else {
                                        GiftUtils.sendGiftFromSelection(GiftListDialog.this, userId, currentGift, count, imageView);
                                    }
                                    Cache.setTemporaryGift(currentGift);
                                }
                                GiftListDialog.mHasSendGift = true;
                            } else {
                                PromptUtils.showToast("M" + currentGift.getMType() + "特权专享礼物");
                            }
                        } else {
                            PromptUtils.showToast(R.string.pls_choose_gift);
                            this.stopComboRun();
                        }
                    } else {
                        PromptUtils.showToast(R.string.select_send_gift_target);
                        this.stopComboRun();
                    }
                } else {
                    this.stopComboRun();
                    LoginUtils.showLoginDialog(context);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.stopComboRun();
                PromptUtils.showToast(R.string.pls_input_valid_num);
            }
        } else {
            this.stopComboRun();
            PromptUtils.showToast(R.string.pls_choose_gift);
        }
    }

    /**
     * Safe to call in either style, since comboView is null outside the mobile style.
     */
    private void stopComboRun() {
        if (comboView != null) {
            comboView.stopRun();
        }
    }

    /**
     * Jumps to the first page whose type id equals the chosen category. If no page matches,
     * pageCount stays 0 and the pager moves to its first page.
     */
    @Override
    public void onGiftTypeSwitched(long categoryId) {
        int pageCount = 0;
        for (int i = 0; i < giftPager.getTotalPages(); i++) {
            NestedGiftPage page = giftPager.getPage(i);
            if (page.getCurrentTypeId() == categoryId) {
                pageCount = i;
                break;
            }
        }
        if (giftPager.getCurrentItem() != pageCount) {
            giftPager.setCurrentItem(pageCount, true);
        }
    }

    /**
     * Besides syncing the pager, this works out the category bar index by counting distinct runs
     * of type ids before the selected page's type. For example, page types [A, A, B, C, C] with
     * page 3 selected: A counts 1, B counts 2, C stops the loop, so index 2 is selected.
     */
    @Override
    public void onGiftPageSwitched(int page) {

        if (giftPager.getCurrentItem() != page) {
            giftPager.setCurrentItem(page, true);
        }
        NestedGiftPage pagerView = giftPager.getPage(page);
        long newSelectedTypeId = pagerView.getCurrentTypeId();
        long lastTypeId = 0;
        int idx = 0;

        int totalPages = giftPager.getTotalPages();
        for (int i = 0; i < totalPages; i++) {
            NestedGiftPage gp = giftPager.getPage(i);
            long currentTypeId = gp.getCurrentTypeId();
            if (currentTypeId != lastTypeId) {
                lastTypeId = currentTypeId;
                if (currentTypeId == newSelectedTypeId) {
                    break;
                } else {
                    idx++;
                }
            }
        }
        // The selected category's name becomes the analytics session id.
        this.typeIndicatorBar.selectCategory(idx);
        SensorsConfig.sessionId = typeIndicatorBar.getCategoryName(idx);

        this.updateGiftInfo();
        this.updatePageIndicator();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, giftPager.getCurrentGift());
    }

    /**
     * The detail strip shows only for a gift with a non-empty description and is otherwise made
     * INVISIBLE, so it keeps its space. The mobile style hides the icon column and name and
     * recolours the text; the other style loads the icon and name.
     */
    private void updateGiftInfo() {
        int orgVisibility = giftDetailView.getVisibility();
        GiftListResult.Gift gift = giftPager.getCurrentGift();
        if (gift != null && !TextUtils.isEmpty(gift.getDescription())) {
            giftDetailView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) giftDetailView.findViewById(R.id.gift_image);
            TextView giftNameText = (TextView) giftDetailView.findViewById(R.id.gift_name);
            final TextView giftDescription = (TextView) giftDetailView.findViewById(R.id.gift_description);
            if (LiveCommonData.isGroupNameFlag()) {
                giftNameText.setTextColor(context.getResources().getColor(R.color.white));
                giftDescription.setTextColor(context.getResources().getColor(R.color.white_color_80p));
                leftLayout.setVisibility(View.GONE);
                giftNameText.setVisibility(View.GONE);
            } else {
                ImageUtils.loadImage(imageView, gift.getPicUrl(), R.drawable.img_default_gift_bg);
                giftNameText.setText(gift.getName());
            }
            String giftDescriptionText = gift.getDescription();
            final String description = gift.getDescription();
            giftDescription.setText(giftDescriptionText);

            //如果是“金柠檬”，添加推荐艺人提示
            if (gift.getName().equals("金柠檬")) {
                // For this one gift name, the description is replaced asynchronously with a hint.
                // Failures are ignored and the plain description stays.
                GiftAPI.getRecommStarRank(LiveCommonData.getStarId()).enqueue(new RequestCallback() {

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        return;
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        RecommStarResult recommStarResult = (RecommStarResult) baseResult;
                        // The hint appears only when there is a top star, it is not the current
                        // room's star, and more than 0 are needed.
                        if ((recommStarResult.getData().getTopStar() != null) &&
                                (recommStarResult.getData().getTopStar().getId() != LiveCommonData.getStarId()) &&
                                recommStarResult.getData().getNeedCount() > 0) {

                            String inviteeName = String.valueOf(recommStarResult.getData().getNeedCount()) + " ";
                            String hint = description + context.getString(R.string.recomm_star_gift_hint_first) + " ";
                            String hintLast = context.getString(R.string.recomm_star_gift_hint_last);
                            String wholeHint = hint + inviteeName + hintLast;
                            SpannableStringBuilder spannableMsg = new SpannableStringBuilder(wholeHint);
                            ForegroundColorSpan fcs = null;
                            fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
                            // Only the needed count is coloured orange. For example, with
                            // description "D", first hint text "X" and a count of 3, hint is "DX "
                            // (length 3), inviteeName is "3 ", and the span covers characters 3 to
                            // 5.
                            spannableMsg.setSpan(fcs, hint.length(), hint.length() + inviteeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            giftDescription.setText(spannableMsg);
                        }
                    }
                });
            }
        } else {
            giftDetailView.setVisibility(View.INVISIBLE);
        }
        // Slides the strip up from its own height over 100 ms, and only when this call turned it
        // from hidden to visible; it does not replay while switching between gifts that both have
        // descriptions.
        if (orgVisibility != giftDetailView.getVisibility() && giftDetailView.getVisibility() == View.VISIBLE) {
            int h = giftDetailView.getHeight();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, h + 0, 0);
            translateAnimation.setDuration(100);
            translateAnimation.setInterpolator(new DecelerateInterpolator(2f));
            giftDetailView.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // A list update reloads the cache check, the categories and every page, then recomputes
        // the dots for the new pages.
        if (key == IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY) {
            this.loadGiftList();
            this.typeIndicatorBar.loadCategories();
            this.giftPager.rebuildPages();
            this.updatePageIndicator();
        } else if (key == IssueKey.ISSUE_GIFT_SELECT) {
            sendGiftBar.resetCountToOne();
            // The data for a gift selection must be a Long category id. A red packet category
            // switches the target to everyone, and any other category restores the tagged user.
            long categoryId = (Long) data;
            if (giftPager.hasRedPacketGift(categoryId)) {
                this.setSelectedGifToAll(false);
            } else {
                this.setSelectedGifToAll(true);
            }
            this.updateGiftInfo();
        }
    }


    /**
     * Clears the static instance and removes every command and data observer registration, so a
     * dismissed panel gets no further callbacks; it also closes the target selector and the count
     * popup if they are open.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        GiftListDialog.instance = null;
        if (this.targetSelector != null) {
            if (targetSelector.isShowing()) {
                this.targetSelector.dismiss();
            }
        }
        this.sendGiftBar.dismissCountPopup();
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Returns early when the current page has no view, leaving the dots as they were. The
     * indicator's tag holds the last drawn category id, and a tag that is not a Long counts as 0.
     */
    private void updatePageIndicator() {
        int pageIndex = giftPager.getCurrentItem();
        NestedGiftPage pageView = giftPager.getPage(pageIndex);
        if (pageView == null) {
            return;
        }
        long categoryId = pageView.getCurrentTypeId();
        Object cachedCategoryIdObj = pageIndicatorView.getTag();
        long cachedCategoryId = cachedCategoryIdObj != null && cachedCategoryIdObj instanceof Long ? (Long) cachedCategoryIdObj : 0;
        int count = giftPager.getPageCountFor(categoryId);
        // Dots are rebuilt only when the category differs from the cached one or the dot count
        // from its page count. There is always at least one dot, even for a category with no pages.
        if(categoryId!=cachedCategoryId || pageIndicatorView.getChildCount()!=Math.max(count, 1)){
            this.pageIndicatorView.removeAllViews();
            this.pageIndicatorView.setTag(categoryId);
            count = count > 0 ? count : 1;
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(this.getContext());
                imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DisplayUtils.dpToPx(4);
                params.rightMargin = DisplayUtils.dpToPx(4);
                this.pageIndicatorView.addView(imageView, params);
            }
        }
        // The selected dot is the page index inside the category, not the pager position.
        int currentPage = pageView.getCurrentPage();
        setPointSelected(pageIndicatorView, currentPage);
    }

    /**
     * Marks the dot at position and resets all others, using the mobile or standard drawables. A
     * position outside the dots leaves none selected.
     */
    private static void setPointSelected(LinearLayout pointGroup, int position) {
        int count = pointGroup.getChildCount();
        if (LiveCommonData.isGroupNameFlag()) {
            for (int i = 0; i < count; i++) {
                pointGroup.getChildAt(i).setBackgroundResource(position == i ? R.drawable.img_mobile_expression_point_selected : R.drawable.img_mobile_expression_point_normal);
            }
        } else {
            for (int i = 0; i < count; i++) {
                pointGroup.getChildAt(i).setBackgroundResource(position == i ? R.drawable.img_expression_point_selected : R.drawable.img_expression_point_normal);
            }
        }
    }

    /**
     * 为 false 时赠送目标显示为所有人且不可选，为 true 时恢复为已选用户
     */
    public void setSelectedGifToAll(boolean isReset) {
        // Restoring needs the tagged To object; without a tag the text and enabled state stay as
        // they were. The "all" state keeps the tag, so switching back shows the same user again.
        if (isReset) {
            To to = (To) targetText.getTag();
            if (to != null) {
                targetText.setText(to.getNickName());
                targetText.setEnabled(true);
            }
        } else {
            targetText.setText("所有人");
            targetText.setEnabled(false);
        }
    }

    /**
     * 更换默认选择某个用户
     */
    public void setSelectedMessageFrom(To userInfo) {
        targetSelector.refreshList();
        this.targetText.setTag(userInfo);
        this.targetText.setText(userInfo.getNickName());
    }

    /**
     * Called by the target selector when a user is picked; it updates the same text and tag pair
     * that setSelectedMessageFrom writes.
     */
    @Override
    public void onSendGiftTargetSelected(To to) {
        this.targetText.setText(to.getNickName());
        this.targetText.setTag(to);
    }

    /**
     * Closing the selector needs no work here, because the target only changes through
     * onSendGiftTargetSelected.
     */
    @Override
    public void onSendGiftTargetDismiss() {

    }
}
