/*
 * Presents a two-page screen for buying the normal VIP tier and the extreme (super) VIP tier with
 * in-app coins, and sends each purchase to the shop API. onCreate parses the cached price JSON
 * first, then builds both pager pages from it. Each buy button is tagged with its coin price and
 * wired to onClick. A click records the chosen month count in a field. The buy path then checks
 * login, coin balance, current VIP type and spending level, in that order, before issuing a GET
 * request. Request callbacks dismiss the loading prompt, show a dialog or toast, update the
 * locally held VIP type and send analytics events, while updateVipStatus is registered for the
 * REQUEST_USER_INFO_SUCCESS command.
 */
package com.welnotix.android.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.analytics.sdk.agent.core.EventTracker;
import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.VipMonth;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.cloudapi.result.VipPriceResult;
import com.welnotix.android.framework.base.ActivityState;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP购买Activity
 * 
 */
public class UpgradeVipActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener,
                                                                                View.OnClickListener,
                                                                                ScrollableTabGroup.OnTabChangedListener {

    /**
     * Index of the extreme VIP page in the pager. initViews adds the normal page first and the
     * extreme page second, then opens the screen at this index, so the two must change together.
     */
    private static final int EXTREME_VIP_PAGER = 1;
    /**
     * Month count for the next normal VIP purchase. onClick sets it before calling buyNormalVip,
     * and progressNormalVip passes it on to the request. It stays ONE until a normal buy button is
     * clicked.
     */
    private VipMonth mVipSelectedMonth = VipMonth.ONE;
    /**
     * Month count for the next extreme VIP purchase. onClick sets it before buyExtreVip, and
     * progressExtremeVip hands it to requestBuyExtremeVip.
     */
    private VipMonth mExtremeVipSelectedMonth = VipMonth.ONE;
    /**
     * Inflated normal VIP page, kept so initVIPViews can find its note container after the pricing
     * step has run.
     */
    private View mVIPView;
    /**
     * Inflated extreme VIP page, position EXTREME_VIP_PAGER in the pager.
     */
    private View mExtremeVIPView;
    private ViewPager mViewPager;
    private ScrollableTabGroup mTabGroup;
    /**
     * Parsed price lists. This is null when the cached JSON is missing or unparsable, and both
     * layout builders then hide their page.
     */
    private VipPriceResult mVipPriceResult;
    /**
     * Coin price reported in the tracking event of a successful normal purchase. It is set from
     * the one-month button's tag in onClick and read later, when the asynchronous success callback
     * runs.
     */
    private int mVipCost;
    /**
     * Extreme counterpart of mVipCost, read by the success callback of requestBuyExtremeVip.
     */
    private int mExtremeVipCost;

    /**
     * VIP购买所需等级
     */
    private static final int MIN_BUY_NORMAL_VIP_LEVEL = 3;
    /**
     * Spending level needed for the extreme tier, compared with >= in progressExtremeVip. Level 10
     * may buy, while level 9 gets the level-too-low dialog.
     */
    private static final int MIN_BUY_SUPER_VIP_LEVEL = 10;

    /**
     * Fills the activity's status text. A common or super VIP sees the tier name plus the days
     * left. Anyone else, including a logged-out user or one with no cached profile, sees the
     * not-member string. It is registered by name in onLoadCommandMap, so that string must keep
     * matching this method's name.
     */
    public void updateVipStatus() {

        if (UserUtils.isLoggedIn()) {
            UserInfoResult userInfoResult = UserUtils.getUserInfo();
            if (userInfoResult != null) {
                VipType vipType = userInfoResult.getData().getVipType();
                switch (vipType) {
                    // Example: an expiry 2.5 days ahead gives 216000000 / 86400000 = 2 by integer
                    // division, plus 1, so 3 days. An expiry half a day past gives -43200000 /
                    // 86400000 = 0, because Java truncates toward zero, so 1 day still shows.
                    case COMMON_VIP:
                        // remaining days, counting the current day (86400000 ms per day)
                        long remainingDays = 1 + ((userInfoResult.getData().getVipExpires() - System.currentTimeMillis())
                                / 86400000L);
                        ((TextView) findViewById(R.id.vip_status_text)).setText(getString(R.string.vip_status_format_text, getString(R.string.normal_vip_member), remainingDays));
                        // Returning here skips the not-member text set after the switch.
                        return;
                    case SUPER_VIP:
                        // Same day count as the common VIP case, shown with the super VIP name.
                        long remainingDay = 1 + ((userInfoResult.getData().getVipExpires() - System.currentTimeMillis())
                                / 86400000L);
                        ((TextView) findViewById(R.id.vip_status_text)).setText(getString(R.string.vip_status_format_text, getString(R.string.super_vip_member), remainingDay));
                        return;
                    // Any other VIP type leaves the switch and falls through to the not-member
                    // text.
                    default:
                        break;
                }
            }
        }
        ((TextView) findViewById(R.id.vip_status_text)).setText(R.string.not_vip_member);

    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {

        // Maps REQUEST_USER_INFO_SUCCESS to updateVipStatus by method name. The lookup throws
        // NoSuchMethodException when no method of that name exists, which this override declares.
        CommandMapBuilder.of(this, commandMap).register(CommandID.REQUEST_USER_INFO_SUCCESS, "updateVipStatus");
    }

    @Override
    public void onClick(View v) {

        // Each case stores the month choice before calling the buy method, because the later
        // request reads that field. The cast needs an Integer tag, which the layout builders set
        // from getMoney(). Buttons only get this listener when their price list is complete.
        switch (v.getId()) {

            // Extreme tier, one month. The tag is the price of entry 0 of the extreme list.
            case R.id.id_button_buy_extre_month1:
                mExtremeVipSelectedMonth = VipMonth.ONE;
                buyExtreVip((Integer) v.getTag());
                // Stored after buyExtreVip returns. The success callback runs later and reads this
                // value for its tracking event.
                mExtremeVipCost = ((Integer) v.getTag()).intValue();
                break;
            // Extreme tier, three months, entry 1 of the extreme list.
            case R.id.id_button_buy_extre_month2:
                mExtremeVipSelectedMonth = VipMonth.THREE;
                buyExtreVip((Integer) v.getTag());
                break;
            case R.id.id_button_buy_extre_month3:
                mExtremeVipSelectedMonth = VipMonth.SIX;
                buyExtreVip((Integer) v.getTag());
                break;
            case R.id.id_button_buy_extre_month4:
                mExtremeVipSelectedMonth = VipMonth.TWELVE;
                buyExtreVip((Integer) v.getTag());
                break;
            // Normal tier, one month, entry 0 of the normal list.
            case R.id.id_button_buy_month1:
                mVipSelectedMonth = VipMonth.ONE;
                buyNormalVip((Integer) v.getTag());
                // Read by the success callback of requestBuyNormalVip once the asynchronous
                // request finishes.
                mVipCost = ((Integer) v.getTag()).intValue();
                break;
            case R.id.id_button_buy_month2:
                mVipSelectedMonth = VipMonth.THREE;
                buyNormalVip((Integer) v.getTag());
                break;
            case R.id.id_button_buy_month3:
                mVipSelectedMonth = VipMonth.SIX;
                buyNormalVip((Integer) v.getTag());
                break;
            case R.id.id_button_buy_month4:
                mVipSelectedMonth = VipMonth.TWELVE;
                buyNormalVip((Integer) v.getTag());
                break;
            default:
                break;
        }

    }

    /**
     * Gate for a normal purchase. A logged-out user goes to login. Otherwise the coin balance is
     * checked before the VIP type and level, so a user short of coins sees the recharge dialog
     * whatever their tier. cost is the clicked button's tag price.
     */
    private void buyNormalVip(int cost) {

        if (UserUtils.isLoggedIn()) {
            // Read only after the login check, since the profile comes from the logged-in session.
            VipType userVipType = UserUtils.getUserInfo().getData().getVipType();
            if (checkIsEnoughMoney(cost)) {
                progressNormalVip(userVipType);
            } else {
                // Unlike the other prompts, this dialog's confirm button opens the recharge screen
                // rather than only closing.
                showPromptionDialog(R.string.money_not_enough, R.string.send_gift_recharge, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.startRechargeActivity(UpgradeVipActivity.this);
                    }
                });
            }
        } else {
            // Nothing is bought on this path. After logging in, the user has to click a buy button
            // again.
            AppUtils.startLoginActivity(this);
        }
    }

    /**
     * Level derived from the total coins ever spent, not from the current balance. LevelUtils maps
     * that total to a level object whose value is narrowed to int.
     */
    private int getUserLevel() {

        return (int) LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
    }

    /**
     * Decides a normal purchase. An existing common VIP gets the repeat-limit dialog and a super
     * VIP gets the already-extreme dialog. Only a non-VIP at level 3 or higher sends the request
     * with the selected month count. Example: a non-VIP at level 2 sees the level-too-low dialog.
     */
    private void progressNormalVip(VipType vipType) {
        if (vipType == VipType.COMMON_VIP) {
            showPromptionDialog(R.string.repeat_normal_vip_limit, R.string.confirm, null);
        } else if (vipType == VipType.SUPER_VIP) {
            showPromptionDialog(R.string.already_extreme_vip, R.string.confirm, null);
        } else if (getUserLevel() >= MIN_BUY_NORMAL_VIP_LEVEL) {
            requestBuyNormalVip(mVipSelectedMonth);
        } else {
            showPromptionDialog(R.string.level_not_enough_to_buy_normal_vip, R.string.confirm, null);
        }
    }

    /**
     * Same gate as buyNormalVip for the extreme tier: login, then balance, then type and level in
     * progressExtremeVip. Here the login screen is started with a direct Intent.
     */
    private void buyExtreVip(int cost) {
        if (UserUtils.isLoggedIn()) {
            VipType userVipType = UserUtils.getUserInfo().getData().getVipType();
            if (checkIsEnoughMoney(cost)) {

                progressExtremeVip(userVipType);
            } else {
                showPromptionDialog(R.string.money_not_enough, R.string.send_gift_recharge, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.startRechargeActivity(UpgradeVipActivity.this);
                    }
                });
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Only an existing super VIP is blocked by type, so a common VIP may upgrade. Level is checked
     * against MIN_BUY_SUPER_VIP_LEVEL.
     */
    private void progressExtremeVip(VipType vipType) {
        if (vipType == VipType.SUPER_VIP) {
            showPromptionDialog(R.string.repeat_super_vip_limit, R.string.confirm, null);
        } else if (getUserLevel() >= MIN_BUY_SUPER_VIP_LEVEL) {
            requestBuyExtremeVip(mExtremeVipSelectedMonth);
        } else {
            showPromptionDialog(R.string.level_not_enough_to_buy_super_vip, R.string.confirm, null);
        }
    }

    /**
     * 购买VIP
     */
    private void requestBuyNormalVip(VipMonth vipDuration) {

        // Analytics event for the attempt, sent before the network call whatever its outcome.
        MobclickAgent.onEvent(this, "会员中心_购买_操作成功");

        // The loading prompt stays up until one of the callbacks below dismisses it.
        PromptUtils.showLoading(this, getResources().getString(R.string.buying_vip_services_prompt));

        final String token = UserUtils.getAccessToken();
        // Room id passed in through the launching Intent, or 0 when the extra is absent.
        final long currentRoomId = getIntent().getLongExtra("room_id", 0);

        // GET shop/buy_vip. The path takes the access token and then the month value, and the
        // query carries room_id plus a qd value copied from general parameter f.
        GetMethodRequest<BaseResult> builder = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/buy_vip");

        builder.addPathParam(token)
               .addPathParam(vipDuration.getValue())
               .addParam("room_id", currentRoomId)
               .addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f"))
               .execute(new RequestCallback<BaseResult>() {

                   @Override
                   public void onRequestFailure(BaseResult baseResult) {

                       // Dismissed first, so the prompt never outlives a failed request.
                       PromptUtils.dismissLoading();

                       // Toasts appear only while the activity is alive. The analytics events
                       // below are sent in either case.
                       if (ActivityState.getInstance().isAlive(UpgradeVipActivity.this)) {
                           if (baseResult.isUnableConnectServer()) {
                               PromptUtils.showToast(R.string.internet_error);
                           } else if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                               PromptUtils.showToast(R.string.permission_denied);
                           }
                       }

                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Fail_Buy_Normal_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_购买失败");

                   }

                   @Override
                   public void onRequestSuccess(BaseResult result) {

                       // Requests a fresh user profile so that balance and expiry reflect the
                       // purchase.
                       RequestUtils.refreshUserInfo(UpgradeVipActivity.this, true, true, true, false);

                       PromptUtils.dismissLoading();

                       // showPromptionDialog checks on its own that the activity is still alive.
                       showPromptionDialog(R.string.upgrade_vip_succeed_prompt, R.string.confirm, null);

                       // The cached profile is marked COMMON_VIP at once. A second click then hits
                       // the repeat-limit branch in progressNormalVip even before the refreshed
                       // profile arrives.
                       UserUtils.getUserInfo().getData().setVipType(VipType.COMMON_VIP);

                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Success_Buy_Normal_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_购买成功");

                       // Tracking payload. JSONObject.put throws the checked JSONException, and
                       // the catch keeps a tracking failure from touching the purchase flow that
                       // has already succeeded.
                       try {
                           JSONObject item = new JSONObject();
                           // The user id is added only when it is positive.
                           if (UserUtils.getUserId() > 0) {
                               item.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                           }
                           item.put("item_type", SensorsConfig.PayChannelType.VIP.getLabel());
                           // Price stored by onClick, as an int.
                           item.put("lemon_number", mVipCost);
                           item.put("duration", "30");
                           EventTracker.getInstance(BaseApplication.getAppContext()).trackEvent("item", item);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               });
    }

    /**
     * Renewal request built like requestBuyNormalVip but sent to shop/renew_vip. Its failure path
     * toasts only the no-connection case, and its success path leaves the cached VIP type as it
     * was.
     */
    private void requestRenewNormalVip(VipMonth vipDuration) {

        MobclickAgent.onEvent(this, "会员中心_续费_操作成功");

        PromptUtils.showLoading(this, getResources().getString(R.string.buying_vip_services_prompt));

        final String token = UserUtils.getAccessToken();
        final long currentRoomId = getIntent().getLongExtra("room_id", 0);

        GetMethodRequest<BaseResult> builder = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/renew_vip");

        builder.addPathParam(token)
               .addPathParam(vipDuration.getValue())
               .addParam("room_id", currentRoomId)
               .addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f"))
               .execute(new RequestCallback<BaseResult>() {

                   @Override
                   public void onRequestFailure(BaseResult baseResult) {

                       PromptUtils.dismissLoading();

                       // Only the connection failure gets a toast here, and only while the
                       // activity is alive.
                       if (ActivityState.getInstance().isAlive(UpgradeVipActivity.this)) {
                           if (baseResult.isUnableConnectServer()) {
                               PromptUtils.showToast(R.string.internet_error);
                           }
                       }
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Fail_Renew_Normal_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_续费失败");

                   }

                   @Override
                   public void onRequestSuccess(BaseResult result) {

                       // Refreshes the profile so the new expiry can reach the status text.
                       RequestUtils.refreshUserInfo(UpgradeVipActivity.this, true, true, true, false);

                       PromptUtils.dismissLoading();

                       showPromptionDialog(R.string.renew_vip_success, R.string.confirm, null);

                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Success_Renew_Normal_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_续费成功");

                   }
               });
    }

    /**
     * Extreme counterpart of requestBuyNormalVip. It sends to shop/buy_vip2 with the same path and
     * query layout and marks the cached type SUPER_VIP on success.
     */
    private void requestBuyExtremeVip(VipMonth vipDuration) {

        MobclickAgent.onEvent(this, "会员中心_购买_操作成功");

        PromptUtils.showLoading(this, getResources().getString(R.string.buying_vip_services_prompt));

        final String token = UserUtils.getAccessToken();
        final long currentRoomId = getIntent().getLongExtra("room_id", 0);

        GetMethodRequest<BaseResult> builder = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/buy_vip2");

        builder.addPathParam(token)
               .addPathParam(vipDuration.getValue())
               .addParam("room_id", currentRoomId)
               .addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f"))
               .execute(new RequestCallback<BaseResult>() {

                   @Override
                   public void onRequestFailure(BaseResult baseResult) {

                       PromptUtils.dismissLoading();

                       // Same rule as the normal purchase: toasts only while alive, for no
                       // connection or a permission-denied code.
                       if (ActivityState.getInstance().isAlive(UpgradeVipActivity.this)) {
                           if (baseResult.isUnableConnectServer()) {
                               PromptUtils.showToast(R.string.internet_error);
                           } else if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                               PromptUtils.showToast(R.string.permission_denied);
                           }
                       }
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Fail_Buy_Extreme_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_购买失败");

                   }

                   @Override
                   public void onRequestSuccess(BaseResult result) {

                       RequestUtils.refreshUserInfo(UpgradeVipActivity.this, true, true, true, false);

                       PromptUtils.dismissLoading();

                       showPromptionDialog(R.string.upgrade_extreme_vip_succeed_prompt, R.string.confirm, null);

                       // Set locally so progressExtremeVip blocks an immediate repeat before the
                       // refreshed profile arrives.
                       UserUtils.getUserInfo().getData().setVipType(VipType.SUPER_VIP);

                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Success_Buy_Extreme_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_购买成功");

                       try {
                           JSONObject item = new JSONObject();
                           if (UserUtils.getUserId() > 0) {
                               item.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                           }
                           item.put("item_type", SensorsConfig.PayChannelType.VIP.getLabel());
                           // Price stored by onClick for the extreme one-month button.
                           item.put("lemon_number", mExtremeVipCost);
                           item.put("duration", "30");
                           EventTracker.getInstance(BaseApplication.getAppContext()).trackEvent("item", item);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               });
    }

    /**
     * Extreme renewal sent to shop/renew_vip2, with the same request layout and failure handling
     * as requestRenewNormalVip.
     */
    private void requestRenewExtremeVip(VipMonth vipDuration) {

        MobclickAgent.onEvent(this, "会员中心_续费_操作成功");

        PromptUtils.showLoading(this, getResources().getString(R.string.buying_vip_services_prompt));

        final String token = UserUtils.getAccessToken();
        final long currentRoomId = getIntent().getLongExtra("room_id", 0);

        GetMethodRequest<BaseResult> builder = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/renew_vip2");

        builder.addPathParam(token)
               .addPathParam(vipDuration.getValue())
               .addParam("room_id", currentRoomId)
               .addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f"))
               .execute(new RequestCallback<BaseResult>() {

                   @Override
                   public void onRequestFailure(BaseResult baseResult) {

                       PromptUtils.dismissLoading();

                       if (ActivityState.getInstance().isAlive(UpgradeVipActivity.this)) {
                           if (baseResult.isUnableConnectServer()) {
                               PromptUtils.showToast(R.string.internet_error);
                           }
                       }
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Fail_Renew_Extreme_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_续费失败");

                   }

                   @Override
                   public void onRequestSuccess(BaseResult result) {

                       RequestUtils.refreshUserInfo(UpgradeVipActivity.this, true, true, true, false);

                       PromptUtils.dismissLoading();

                       showPromptionDialog(R.string.renew_vip_success, R.string.confirm, null);

                       MobclickAgent.onEvent(UpgradeVipActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Success_Renew_Extreme_Vip.getLabel());
                       MobclickAgent.onEvent(UpgradeVipActivity.this, "会员中心_续费成功");
                   }
               });
    }

    /**
     * True when the coin balance covers the price, with equality counting as enough. Example: 300
     * coins against a 300-coin plan passes, while 299 coins leads to the recharge dialog.
     */
    private boolean checkIsEnoughMoney(int costMoney) {
        return UserUtils.getUserInfo().getData().getFinance().getCoinCount() >= costMoney;
    }

    /**
     * Shows a single-button dialog: cancel is hidden, a touch outside dismisses it, and the given
     * listener, if any, is set on confirm. It does nothing once the activity is no longer alive,
     * because network callbacks can arrive after the screen closes and Android cannot show a
     * dialog over a finished activity.
     */
    private void showPromptionDialog(int massageString, int rightButtonRes, View.OnClickListener listener) {
        if (ActivityState.getInstance().isAlive(this)) {
            StandardDialog dialog = new StandardDialog(this);
            dialog.setConfirmClickListener(listener);
            dialog.setCancelButtonVisible(false);
            dialog.setCanceledOnTouchOutside(true);
            // The two int parameters are string resource ids resolved here, not literal text.
            dialog.setMainContentText((CharSequence) getResources().getString(massageString));
            dialog.setConfirmText(getResources().getString(rightButtonRes));
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls search it.
        this.setContentView(R.layout.layout_upgrade_vip_view);

        // Prices must be parsed before initViews, because the layout builders read mVipPriceResult
        // and hide a page when it is null.
        getVipPriceResult();
        initViews();

        // Stores the VIP label in the static SensorsConfig.payChannel field, which is state held
        // outside this activity.
        SensorsConfig.payChannel = SensorsConfig.PayChannelType.VIP.getLabel();

    }

    /**
     * Reads the vip_price entry of the cached properties and parses it with Gson. A null map, an
     * empty map, a missing entry or a parse exception each shows an error toast and leaves
     * mVipPriceResult null.
     */
    private void getVipPriceResult() {

        HashMap<String, String> priceMap = Cache.getPropertiesList();
        if (priceMap != null && !priceMap.isEmpty() && priceMap.get("vip_price") != null) {
            try {
                String priceJson = priceMap.get("vip_price");
                mVipPriceResult = new Gson().fromJson(priceJson, VipPriceResult.class);
            } catch (Exception e) {
                PromptUtils.showToast("获取数据失败，请联系客服！");
            }
        } else {
            PromptUtils.showToast("获取数据失败，请联系客服！");
        }
    }

    private void initViews() {

        // Pager and tab group come from the activity layout, not from the inflated pages.
        mViewPager = (ViewPager) findViewById(R.id.id_upgradevip_viewpager);
        mTabGroup = (ScrollableTabGroup) findViewById(R.id.upgrade_vip_tab);
        // The tab listener drives the pager through onTabChanged.
        mTabGroup.setOnTabChangedListener(this);

        // List order sets pager positions: normal at 0 and extreme at 1.
        List<View> viewList = new ArrayList<View>();

        mVIPView = View.inflate(this, R.layout.layout_upgrade_vip, null);
        // The status text lives in the activity layout, so it can be filled before the pager
        // exists.
        updateVipStatus();

        // Pricing runs before the note rows are added, and it may hide the whole page.
        updateBuyVipLayout(mVIPView);
        initVIPViews();
        viewList.add(mVIPView);

        mExtremeVIPView = View.inflate(this, R.layout.layout_upgrade_extreme_vip, null);
        updateBuyExtremeVipLayout(mExtremeVIPView);
        initExtremeVIPViews();
        viewList.add(mExtremeVIPView);

        // The adapter wraps the two prebuilt page views.
        mViewPager.setAdapter(new ViewPagerAdapter<View>(viewList));
        mViewPager.setOnPageChangeListener(this);
        // Opens on the extreme VIP page, index 1 of viewList.
        mViewPager.setCurrentItem(EXTREME_VIP_PAGER);
    }

    /**
     * Adds one note row to the extreme page for each entry of extreme_vip_limits. Only the first
     * row shows the extreme badge, and every row but the last shows its separator. With three
     * entries, rows 0 and 1 show a line and row 2 does not, while an empty array adds no rows.
     */
    private void initExtremeVIPViews() {
        String[] extremeVIPLimitsNote = getResources().getStringArray(R.array.extreme_vip_limits);
        LinearLayout layout = (LinearLayout) mExtremeVIPView.findViewById(R.id.id_mall_extreme_vip_layout);
        int size = extremeVIPLimitsNote.length;
        for (int i = 0; i < size; i++) {
            View rootView = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            TextView noteText = (TextView) rootView.findViewById(R.id.id_mall_vip_note_item_text);
            noteText.setText(extremeVIPLimitsNote[i]);
            if (i == 0) {
                // Made visible before the image is set, since the row layout's default visibility
                // is not assumed here.
                rootView.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_extreme);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so later rows keep the same
                // indent as the first.
                rootView.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
            }
            // i + 1 == size only for the last row, which hides its separator.
            rootView.findViewById(R.id.id_interval_line).setVisibility((i + 1 == size) ? View.INVISIBLE : View.VISIBLE);
            layout.addView(rootView);
        }
    }

    /**
     * Same row builder as initExtremeVIPViews, using normal_vip_limits and the normal badge on the
     * first row.
     */
    private void initVIPViews() {
        String[] normalVIPLimitsNote = getResources().getStringArray(R.array.normal_vip_limits);
        LinearLayout layout = (LinearLayout) mVIPView.findViewById(R.id.id_mall_normal_vip_layout);
        int size = normalVIPLimitsNote.length;
        for (int i = 0; i < size; i++) {
            View rootView = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            TextView noteText = (TextView) rootView.findViewById(R.id.id_mall_vip_note_item_text);
            noteText.setText(normalVIPLimitsNote[i]);
            if (i == 0) {
                rootView.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_normal);
            } else {
                rootView.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
            }
            // Last row hides its separator, as on the extreme page.
            rootView.findViewById(R.id.id_interval_line).setVisibility((i + 1 == size) ? View.INVISIBLE : View.VISIBLE);
            layout.addView(rootView);
        }
    }

    /**
     * Required by OnPageChangeListener. Scroll state and offsets need no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the tab strip on the page the user swiped to.
     */
    @Override
    public void onPageSelected(int arg0) {
        mTabGroup.setCurrentTab(arg0);
    }

    /**
     * Opposite direction: a tab change moves the pager to the same index.
     */
    @Override
    public void onTabChanged(ScrollableTabGroup group, View lastTab, int currentPosition) {
        // Skips setCurrentItem when the pager already shows that position.
        if (mViewPager.getCurrentItem() != currentPosition) {
            mViewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * Fills the normal page from the first four entries of the normal price list. onClick maps
     * entries 0 to 3 to one, three, six and twelve months. With no prices or fewer than four
     * entries, the page becomes INVISIBLE and no button gets a listener or tag.
     */
    private void updateBuyVipLayout(View rootView) {
        if (mVipPriceResult == null || mVipPriceResult.getNormalVipList() == null || mVipPriceResult.getNormalVipList().size() < 4) {
            rootView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) rootView.findViewById(R.id.id_vip_item_one_value)).setText(getString(R.string.vip_price_format_text,
                                                                                             mVipPriceResult.getNormalVipList().get(0)
                                                                                                            .getFormatMoney()));
            ((TextView) rootView.findViewById(R.id.id_vip_item_two_value)).setText(getString(R.string.vip_price_format_text,
                                                                                             mVipPriceResult.getNormalVipList().get(1)
                                                                                                            .getFormatMoney()));
            ((TextView) rootView.findViewById(R.id.id_vip_item_three_value)).setText(getString(R.string.vip_price_format_text,
                                                                                               mVipPriceResult.getNormalVipList().get(2)
                                                                                                              .getFormatMoney()));
            ((TextView) rootView.findViewById(R.id.id_vip_item_four_value)).setText(getString(R.string.vip_price_format_text,
                                                                                              mVipPriceResult.getNormalVipList().get(3)
                                                                                                             .getFormatMoney()));

            // A saving note shows only for a positive save value. For example, 15 gives (立省15%),
            // while 0 or below hides the note and keeps its space.
            int vipSave1 = mVipPriceResult.getNormalVipList().get(0).getSave();
            if (vipSave1 <= 0) {
                rootView.findViewById(R.id.id_vip_item_one_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_vip_item_one_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_vip_item_one_note_value)).setText(getSaveNoteStr(vipSave1));
            }

            // Same rule for the three-month entry.
            int vipSave2 = mVipPriceResult.getNormalVipList().get(1).getSave();
            if (vipSave2 <= 0) {
                rootView.findViewById(R.id.id_vip_item_two_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_vip_item_two_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_vip_item_two_note_value)).setText(getSaveNoteStr(vipSave2));
            }

            int vipSave3 = mVipPriceResult.getNormalVipList().get(2).getSave();
            if (vipSave3 <= 0) {
                rootView.findViewById(R.id.id_vip_item_three_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_vip_item_three_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_vip_item_three_note_value)).setText(getSaveNoteStr(vipSave3));
            }

            int vipSave4 = mVipPriceResult.getNormalVipList().get(3).getSave();
            if (vipSave4 <= 0) {
                rootView.findViewById(R.id.id_vip_item_four_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_vip_item_four_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_vip_item_four_note_value)).setText(getSaveNoteStr(vipSave4));
            }

            // The tag holds the coin price that onClick casts to Integer and passes to
            // buyNormalVip for the balance check.
            rootView.findViewById(R.id.id_button_buy_month1).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_month1).setTag(mVipPriceResult.getNormalVipList().get(0).getMoney());

            rootView.findViewById(R.id.id_button_buy_month2).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_month2).setTag(mVipPriceResult.getNormalVipList().get(1).getMoney());

            rootView.findViewById(R.id.id_button_buy_month3).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_month3).setTag(mVipPriceResult.getNormalVipList().get(2).getMoney());

            rootView.findViewById(R.id.id_button_buy_month4).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_month4).setTag(mVipPriceResult.getNormalVipList().get(3).getMoney());
        }

    }

    /**
     * Extreme twin of updateBuyVipLayout, reading getExtremeVipList with the same four-entry
     * minimum. Without it the extreme page is hidden and its buttons stay unwired.
     */
    private void updateBuyExtremeVipLayout(View rootView) {
        if (mVipPriceResult == null || mVipPriceResult.getExtremeVipList() == null || mVipPriceResult.getExtremeVipList().size() < 4) {
            rootView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_one_value)).setText(getString(R.string.vip_price_format_text,
                                                                                                     mVipPriceResult.getExtremeVipList()
                                                                                                                    .get(0)
                                                                                                                    .getFormatMoney()));
            ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_two_value)).setText(getString(R.string.vip_price_format_text,
                                                                                                     mVipPriceResult.getExtremeVipList()
                                                                                                                    .get(1)
                                                                                                                    .getFormatMoney()));
            ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_three_value)).setText(getString(R.string.vip_price_format_text,
                                                                                                       mVipPriceResult.getExtremeVipList()
                                                                                                                      .get(2)
                                                                                                                      .getFormatMoney()));
            ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_four_value)).setText(getString(R.string.vip_price_format_text,
                                                                                                      mVipPriceResult.getExtremeVipList()
                                                                                                                     .get(3)
                                                                                                                     .getFormatMoney()));

            // Positive saves show a note, and zero or negative hides it.
            int vipSave1 = mVipPriceResult.getExtremeVipList().get(0).getSave();
            if (vipSave1 <= 0) {
                rootView.findViewById(R.id.id_extreme_vip_item_one_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_extreme_vip_item_one_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_one_note_value)).setText(getSaveNoteStr(vipSave1));
            }

            int vipSave2 = mVipPriceResult.getExtremeVipList().get(1).getSave();
            if (vipSave2 <= 0) {
                rootView.findViewById(R.id.id_extreme_vip_item_two_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_extreme_vip_item_two_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_two_note_value)).setText(getSaveNoteStr(vipSave2));
            }

            int vipSave3 = mVipPriceResult.getExtremeVipList().get(2).getSave();
            if (vipSave3 <= 0) {
                rootView.findViewById(R.id.id_extreme_vip_item_three_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_extreme_vip_item_three_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_three_note_value)).setText(getSaveNoteStr(vipSave3));
            }

            int vipSave4 = mVipPriceResult.getExtremeVipList().get(3).getSave();
            if (vipSave4 <= 0) {
                rootView.findViewById(R.id.id_extreme_vip_item_four_note_value).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.id_extreme_vip_item_four_note_value).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.id_extreme_vip_item_four_note_value)).setText(getSaveNoteStr(vipSave4));
            }

            // Tags carry each extreme plan's coin price for buyExtreVip.
            rootView.findViewById(R.id.id_button_buy_extre_month1).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_extre_month1).setTag(mVipPriceResult.getExtremeVipList().get(0).getMoney());

            rootView.findViewById(R.id.id_button_buy_extre_month2).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_extre_month2).setTag(mVipPriceResult.getExtremeVipList().get(1).getMoney());

            rootView.findViewById(R.id.id_button_buy_extre_month3).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_extre_month3).setTag(mVipPriceResult.getExtremeVipList().get(2).getMoney());

            rootView.findViewById(R.id.id_button_buy_extre_month4).setOnClickListener(this);
            rootView.findViewById(R.id.id_button_buy_extre_month4).setTag(mVipPriceResult.getExtremeVipList().get(3).getMoney());

        }
    }

    /**
     * Wraps the saving percentage in the note text. For example, 20 becomes (立省20%).
     */
    private String getSaveNoteStr(int saveValue) {
        return "(立省" + saveValue + "%)";
    }
}
