/*
 * Shows the signed-in user's VIP page, with avatar, nickname, VIP status and days left, a buy
 * button and a claim-experience button. initUI binds the views once and calls updateUI. updateUI
 * runs again when user info refreshes, through the command map, and after a purchase. Buying goes
 * from the bottom button (price from cached properties) to BuyVipDialog, then the overridden
 * showVipBuyDialog, then VipPromptDialog. Its listener calls buyVip, which checks the cached
 * balance, then progressVip, then requestBuyVip. The experience button's state comes from
 * requestVipExpCount, and a claim ends by querying that count again.
 */
package com.welnotix.android.activity.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.VipExpAwradCountResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.dialog.BuyVipDialog;
import com.welnotix.android.widget.dialog.VipPromptDialog;
import com.welnotix.android.widget.shop.VipBuySuccessDialog;
import com.welnotix.android.widget.shop.VipExpSuccessDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 尊贵的VIP会员界面
 */
public class MemberCenterActivity extends BaseSlideClosableActivity implements View.OnClickListener, BuyVipDialog.CallBack {

    /**
     * progressVip compares getUserLevel against this value; with 0, any non-negative level passes
     * the check.
     */
    private static final int MIN_BUY_NORMAL_VIP_LEVEL = 0; // 购买VIP所需的最低用户等级

    /**
     * Key into Cache.getPropertiesList() whose value onClick parses as an integer coin price.
     */
    private static final String VIP_FEE_KEY = "new_vip_price";
    private RoundTextView mBottomBuyButton;
    private RoundTextView mVipExpTextView;
    private TextView mUserNameTextView;
    private ImageView mUserHeadImage;
    private int mVipCost;


    /**
     * States for setVipExpAwradButton: NONE for non-VIP users, CAN_RECEIVE when the server count
     * is above zero, and ALREADY_RECEIVE when the count is zero or the count request fails.
     */
    private static final int VIP_EXP_NONE = 0;
    private static final int VIP_EXP_CAN_RECEIVE = 1;
    private static final int VIP_EXP_ALREADY_RECEIVE = 2;

    /**
     * Styles for setMemberButtonText: CAN_BUY is enabled with button colours, and ALREADY_BUY is
     * grey and disabled.
     */
    private static final int VIP_BUTTON_CAN_BUY = 0;
    private static final int VIP_BUTTON_ALREADY_BUY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member_center);
        // Stores the VIP pay-channel label in the static SensorsConfig.pageName, which is shared
        // by whatever reads it later.
        SensorsConfig.pageName = SensorsConfig.PayChannelType.VIP.getLabel();
        this.initUI();
    }

    @Override
    protected void onLoadCommandMap(final Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Binds the command to updateVipStatus by its string name, so renaming that public method
        // silently breaks the binding.
        CommandMapBuilder.of(this, commandMap).register(CommandID.REQUEST_USER_INFO_SUCCESS, "updateVipStatus");
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // The view fields are assigned only for a logged-in user; updateUI repeats the login check
        // before it touches them.
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = UserUtils.getUserInfo().getData();
            this.mUserHeadImage = (ImageView) this.findViewById(R.id.id_member_center_portrait);
            this.mUserNameTextView = (TextView) this.findViewById(R.id.id_member_center_name_tv);
            this.mUserNameTextView.setText(userInfo.getNickName());
            this.mBottomBuyButton = (RoundTextView) this.findViewById(R.id.id_member_center_bottom_bt);
            this.mBottomBuyButton.setOnClickListener(this);
            this.mVipExpTextView = (RoundTextView) this.findViewById(R.id.id_member_center_vip_exp_tv);
            this.mVipExpTextView.setOnClickListener(this);
            // Stays disabled until requestVipExpCount reports a claimable count.
            this.mVipExpTextView.setEnabled(false);
            // Loads the avatar at 40dp square, with default_user_bg as the placeholder.
            ImageUtils.loadImage(this.mUserHeadImage, userInfo.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            this.updateUI();
        }
    }

    /**
     * Called by name for REQUEST_USER_INFO_SUCCESS (see onLoadCommandMap): the page follows the
     * user's new VIP state.
     */
    public void updateVipStatus() {
        this.updateUI();
    }

    /**
     * 刷新UI
     */
    private void updateUI() {

        if (UserUtils.isLoggedIn()) {

            UserInfo userInfo = UserUtils.getUserInfo().getData();
            ImageView vipIconImg = (ImageView) this.findViewById(R.id.id_member_center_vip_img);
            TextView vipStatusTv = (TextView) this.findViewById(R.id.id_member_center_vip_status_tv);

            // Non-VIP users get the enabled buy button and the grey experience button. VIP users
            // get the disabled button and a server query for the experience state.
            if (userInfo.getVipType() == VipType.NONE) {
                this.setMemberButtonText(this.mBottomBuyButton, VIP_BUTTON_CAN_BUY, null);
                vipIconImg.setImageResource(R.drawable.img_vip_none_m);
                vipStatusTv.setText(R.string.member_center_vip_hint);
                this.setVipExpAwradButton(VIP_EXP_NONE);
            } else {
                this.setMemberButtonText(this.mBottomBuyButton, VIP_BUTTON_ALREADY_BUY, null);
                vipIconImg.setImageResource(R.drawable.img_vip_extreme_m);
                // Days left is the remaining milliseconds divided by 86,400,000, plus 1, so a
                // partial day counts as a whole one. For example, 36 hours left gives 129,600,000
                // / 86,400,000 = 1, plus 1 = 2. Integer division truncates toward zero, so a
                // slightly past expiry such as -1000 ms still shows 1.
                vipStatusTv.setText(this.getString(R.string.member_center_vip_status, (userInfo.getVipExpires() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) + 1));
                // The experience button keeps its previous look until this asynchronous reply
                // arrives.
                this.requestVipExpCount();
            }
        }
    }

    /**
     * Sets the stroke colour, text colour, label and enabled flag together for each known status;
     * any other value leaves the button unchanged.
     */
    private void setVipExpAwradButton(int status) {
        if (status == VIP_EXP_NONE) {
            this.mVipExpTextView.getDelegate().setStrokeColor(this.getResColor(R.color.black_color_20));
            this.mVipExpTextView.setTextColor(this.getResColor(R.color.black_color_20));
            this.mVipExpTextView.setText(R.string.member_center_receive_exp);
            this.mVipExpTextView.setEnabled(false);
        } else if (status == VIP_EXP_CAN_RECEIVE) {
            this.mVipExpTextView.getDelegate().setStrokeColor(this.getResColor(R.color.color_fav_second_tab_text));
            this.mVipExpTextView.setTextColor(this.getResColor(R.color.color_fav_second_tab_text));
            this.mVipExpTextView.setText(R.string.member_center_receive_exp);
            this.mVipExpTextView.setEnabled(true);
        } else if (status == VIP_EXP_ALREADY_RECEIVE) {
            this.mVipExpTextView.getDelegate().setStrokeColor(this.getResColor(R.color.black_color_20));
            this.mVipExpTextView.setTextColor(this.getResColor(R.color.black_color_20));
            this.mVipExpTextView.setText(R.string.member_center_already_receive_exp);
            this.mVipExpTextView.setEnabled(false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_member_center_bottom_bt:
            // A missing or empty property leaves the price at 0. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            String priceStr = Cache.getPropertiesList().get(VIP_FEE_KEY);
            int price = 0;
            if (!StringUtils.isEmpty(priceStr)) {
                price = Integer.parseInt(priceStr);
            }
            // BuyVipDialog gets the price; the purchase continues through this activity's
            // showVipBuyDialog callback.
            new BuyVipDialog(this, price).show();
            break;
            case R.id.id_member_center_vip_exp_tv:
                // The claim result decides the next state; each of its callbacks ends in
                // requestVipExpCount.
                this.requestVipExpAwrad();
                break;

        }
    }

    private int getResColor(@ColorRes int id) {
        return this.getResources().getColor(id);
    }

    /**
     * 为会员中心的按钮设置文字
     *
     * @param btn   按钮
     * @param style 按钮样式：可开通或已开通
     */
    private void setMemberButtonText(RoundTextView btn, int style, String data) {

        int bgColor = 0;
        int bgPressColor = 0;
        int txtColor = 0;
        int txtPressColor = 0;
        String buttonTips = "";
        // Re-enables the button first, because an earlier ALREADY_BUY call may have disabled it;
        // only the ALREADY_BUY branch disables it again.
        btn.setEnabled(true);

        RoundViewDelegate delegate = btn.getDelegate();

        switch (style) {
            case VIP_BUTTON_CAN_BUY:
                bgColor = this.getResColor(R.color.color_btn_bg);
                bgPressColor = this.getResColor(R.color.color_btn_pressed_bg);
                txtColor = this.getResColor(R.color.white);
                txtPressColor = this.getResColor(R.color.white);
                buttonTips = this.getString(R.string.member_center_open_vip);
                break;
            case VIP_BUTTON_ALREADY_BUY:
                bgColor = this.getResColor(R.color.black_color_20);
                bgPressColor = this.getResColor(R.color.black_color_20);
                txtColor = this.getResColor(R.color.white);
                txtPressColor = this.getResColor(R.color.white);
                buttonTips = this.getString(R.string.member_center_opened);
                btn.setEnabled(false);
                break;
        }

        SpannableString textString;
        if (StringUtils.isEmpty(data)) {
            textString = new SpannableString(buttonTips);
        } else {
            textString = new SpannableString(buttonTips + " " + data);
            textString.setSpan(new RelativeSizeSpan(0.8f), buttonTips.length(), textString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        delegate.setSolidColor(bgColor);
        delegate.setPressedColor(bgPressColor);
        delegate.setPressedTextColor(txtPressColor);
        btn.setTextColor(txtColor);
        btn.setText(textString);
    }

    /**
     * Confirming in VipPromptDialog passes the chosen price straight to buyVip.
     */
    private VipPromptDialog.OnConfirmBuyVipListener mListener = new VipPromptDialog.OnConfirmBuyVipListener() {
        @Override
        public final void onConfirmBuyVip(int price) {
            MemberCenterActivity.this.buyVip(price);
        }
    };

    @Override
    public void showVipBuyDialog(int price) {
        // The dialog is skipped unless ActivityManager reports this page as resumed, so it is
        // never attached to a page that is not in front.
        if (ActivityManager.getInstance().isResumedActivity(this)) {
            VipPromptDialog dialog = new VipPromptDialog(this, mListener, price);
            String content = getString(R.string.sure_to_buy_vip);
            if (content != null) {
                // Replaces the dialog's id_pay_coin text with the sure_to_buy_vip prompt.
                TextView textView = (TextView) dialog.findViewById(R.id.id_pay_coin);
                textView.setText(content);
            }
            dialog.show();
        }
    }

    /**
     * Shows a single-button prompt that closes on an outside touch. A null listener gives the sure
     * button no extra action, which the level and repeat-VIP prompts rely on.
     */
    private void showPromptionDialog(int resourceId, int buttonNameResId, StandardPromptDialog.OnPositiveButtonClickListener listener) {
        if (ActivityManager.getInstance().isResumedActivity(this)) {
            StandardPromptDialog dialog = new StandardPromptDialog(this, listener);
            dialog.showSureButton();
            dialog.setCanceledOnTouchOutside(true);
            String content = this.getResources().getString(resourceId);
            dialog.setBuyingPrompt(content);
            String buttonName = this.getResources().getString(buttonNameResId);
            dialog.setSureButtonText(buttonName);
            dialog.show();
        }
    }

    /**
     * 开通VIP前置逻辑
     *
     * @param vipType VIP类型
     */
    private void progressVip(VipType vipType) {
        // Only non-VIP users reach the purchase request, and only if the level check passes.
        // Existing VIPs get the repeat-purchase prompt instead.
        if (vipType == VipType.NONE) {
            int level = this.getUserLevel();
            if (level >= MIN_BUY_NORMAL_VIP_LEVEL) {
                this.requestBuyVip();
            } else {
                this.showPromptionDialog(R.string.level_not_enough_to_buy_normal_vip, R.string.confirm, null);
            }
        } else {
            this.showPromptionDialog(R.string.repeat_normal_vip_limit, R.string.confirm, null);
        }
    }

    private void buyVip(int value) {
        Log.e("VIP", "buyVip");

        // Reads the VIP type from the locally cached user info, not from the server.
        VipType vipType = UserUtils.getUserInfo().getData().getVipType();
        // An insufficient balance leads to a prompt whose button opens the recharge screen instead
        // of buying.
        if (this.checkIsEnoughMoney(value)) {
            this.progressVip(vipType);
        } else {
            this.showPromptionDialog(R.string.money_not_enough, R.string.send_gift_recharge, new StandardPromptDialog.OnPositiveButtonClickListener() {
                @Override
                public final void onPositiveButtonClick() {
                    AppUtils.startRechargeActivity(MemberCenterActivity.this);
                }
            });
        }
    }

    /**
     * 是否存够币开通或续费尊贵VIP
     *
     * @return true: 够钱 false: 不够
     */
    private boolean checkIsEnoughMoney(int value) {
        // Compares the cached coin count with the price, and an equal amount is enough. For
        // example, balance 100 and price 100 returns true, while balance 99 returns false.
        final UserInfo userInfo = UserUtils.getUserInfo().getData();
            final int finalPrice = value;
            final int balance = userInfo.getFinance().getCoinCount();
            return (balance >= finalPrice);
    }

    /**
     * 获取用户等级
     *
     * @return 用户等级
     */
    private int getUserLevel() {
        // The level is derived from the total coins the user has spent, then cast to int.
        return (int) LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
    }

    private void requestBuyVip() {
        // This analytics event is sent before the server answers, so it fires for failed purchases
        // too.
        MobclickAgent.onEvent(this, "会员中心_购买_操作成功");
        /* 显示购买中 */
        PromptUtils.showLoading(this, this.getResources().getString(R.string.buying_vip_services_prompt));
        ShopAPI.buyNewVip(UserUtils.getAccessToken()).enqueue(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.dismissLoading();
                // Toasts appear only while the page is resumed, and only for connection errors or
                // PERMISSION_DENIED; other failure codes show nothing. The analytics events below
                // are sent in every case.
                if (ActivityManager.getInstance().isResumedActivity(MemberCenterActivity.this)) {
                    if (baseResult.isUnableConnectServer()) {
                        PromptUtils.showToast(R.string.internet_error);
                    } else if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                        PromptUtils.showToast(R.string.permission_denied);
                    }
                }
                MobclickAgent.onEvent(MemberCenterActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Fail_Buy_Normal_Vip.getLabel());
                MobclickAgent.onEvent(MemberCenterActivity.this, "会员中心_购买失败");
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                /* 更新用户信息 */
                RequestUtils.refreshUserInfo(MemberCenterActivity.this, true, true, true, false);
                PromptUtils.dismissLoading();
                /* VIP购买成功后，修改成为SUPERVIP */
                UserUtils.getUserInfo().getData().setVipType(VipType.SUPER_VIP);
                // Grants 30 days locally; buySuccess turns that into an absolute expiry time.
                buySuccess(30);
                MobclickAgent.onEvent(MemberCenterActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Success_Buy_Normal_Vip.getLabel());
                MobclickAgent.onEvent(MemberCenterActivity.this, "会员中心_购买成功");
            }
        });
    }

    private void buySuccess(int day) {
        // One day or less sets the expiry to 1 ms after the epoch; otherwise it is now plus day ×
        // 86,400,000. The L suffix keeps the product in long: for 30 days it is 2,592,000,000,
        // above int's 2,147,483,647. Back in updateUI, the few elapsed milliseconds make 29 whole
        // days, plus 1 shows 30.
        long vipExpires = day <= 1 ? 1 : day * 86400000L + System.currentTimeMillis();
        UserUtils.getUserInfo().getData().setVipExpires(vipExpires);
        this.updateUI();
        final VipBuySuccessDialog dialog = new VipBuySuccessDialog(this);
        dialog.show();
    }

    private void requestVipExpCount() {
        // Uses the raw callback type, so the success path must cast the result to
        // VipExpAwradCountResult.
        ShopAPI.getVipExpAwardCount(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // A finishing page skips the update. On failure the button shows the claimed,
                // disabled state.
                if (!(MemberCenterActivity.this == null || MemberCenterActivity.this.isFinishing())) {
                    MemberCenterActivity.this.setVipExpAwradButton(VIP_EXP_ALREADY_RECEIVE);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                VipExpAwradCountResult result = (VipExpAwradCountResult) baseResult;
                if (!(MemberCenterActivity.this == null || MemberCenterActivity.this.isFinishing())) {
                    // Any positive count enables claiming; zero shows the claimed state.
                    if (result.getData().getCount() > 0) {
                        MemberCenterActivity.this.setVipExpAwradButton(VIP_EXP_CAN_RECEIVE);
                    } else {
                        MemberCenterActivity.this.setVipExpAwradButton(VIP_EXP_ALREADY_RECEIVE);
                    }
                }
            }
        });
    }

    private void requestVipExpAwrad() {
        // The claim request sends only the access token; the server decides what is granted.
        ShopAPI.claimVipExpAward(UserUtils.getAccessToken()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                if (!(MemberCenterActivity.this == null || MemberCenterActivity.this.isFinishing())) {
                    // After a failed claim, the count is queried again so the button reflects the
                    // server's state.
                    MemberCenterActivity.this.requestVipExpCount();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                if (!(MemberCenterActivity.this == null || MemberCenterActivity.this.isFinishing())) {
                    // After a successful claim, user info is refreshed, the count is queried again
                    // to reset the button, and the success dialog is shown.
                    RequestUtils.refreshUserInfo(MemberCenterActivity.this, true, true, true, false);
                    MemberCenterActivity.this.requestVipExpCount();
                    VipExpSuccessDialog dialog = new VipExpSuccessDialog(MemberCenterActivity.this);
                    dialog.show();
                }
            }
        });
    }
}
