/*
 * Shows the signed-in user's wallet screen: coin balance, the second currency the code calls
 * vitamin, progress to the next level and the first awarded badge, with entries to the recharge,
 * exchange, badge and gift-record screens. Each resume sends a user-info command, requests the
 * badge list and refetches missions and mounts when their cache is absent or stale. Results return
 * asynchronously: command IDs are routed by name to the handler methods registered in
 * onLoadCommandMap, which read the shared Cache and fill the views, while network callbacks update
 * the views directly. An exchange takes the vitamin count held from the last user-info update,
 * asks for confirmation, calls the exchange API and then triggers a user-info refresh so the
 * balances redraw.
 */
package com.welnotix.android.activity.user.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so every clickable row wired in initViews dispatches
 * into the single onClick switch by view ID.
 */
public class StarCoinCenterActivity extends BaseSlideClosableActivity implements View.OnClickListener
{
    private TextView        mRemainingSum;

    private TextView        mLevelHintView;
    
    private TextView        mVitaminHintView;
    
    private TextView        mBadgeView;
    
    private ImageView       mBadgeImageView;

    /**
     * Static, so the value outlives any one instance of this screen and is shared by all of them
     * in the process; onGetBonusFinished clears it once a bonus draw reports SUCCESS.
     */
    private static boolean  isFirtRechargeNotGetBonous = false;

    /**
     * Stays 0 until the first user-info update arrives, and the exchange branch in onClick does
     * nothing while it is 0 or less.
     */
    private int m_VitaminC; //柠檬币的数量
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_star_coin_center_view);
        // Views must be looked up here before onResume, because the handlers triggered by the
        // requests sent in onResume write to these fields.
        initViews();
        setIsDetectInputMethodEvent(false);
    }

    private void initViews()
    {
        mRemainingSum = (TextView)findViewById(R.id.id_coin_remaining_sum);

        mLevelHintView = (TextView)findViewById(R.id.level_hint);
        
        mVitaminHintView = (TextView)findViewById(R.id.vitamin_hint);
        
        mBadgeView = (TextView)findViewById(R.id.badge_hint);
        mBadgeImageView = (ImageView) findViewById(R.id.badge_image_view);
        
        findViewById(R.id.id_recharge_btn).setOnClickListener(this);
        
        final View exchangeOption = findViewById(R.id.exchange_click_layout);
        exchangeOption.setOnClickListener(this);
        
        final View badgeOption = findViewById(R.id.badge_click_layout);
        badgeOption.setOnClickListener(this);
        
        final View rechargeOption = findViewById(R.id.recharge_click_layout);
        rechargeOption.setOnClickListener(this);
        
        final View sendGiftOption = findViewById(R.id.send_gift_click_layout);
        sendGiftOption.setOnClickListener(this);

        final View receiveGiftOption = findViewById(R.id.receive_gift_click_layout);
        receiveGiftOption.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 执行获取用户信息命令
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        
        // Sent on every resume, not only the first, so a badge awarded while another screen was
        // open shows up on return.
        requestUserBadge();
        
        // Missions are refetched when nothing is cached or the stored time plus 86,400,000 ms (24
        // hours) is already in the past; e.g. a list stored 25 hours ago is refetched, one stored
        // 23 hours ago is kept.
        if(Cache.getMissionList() == null || Cache.getExpiry(ObjectCacheID.MISSION_LIST) + 24 * 60 * 60 * 1000 < System.currentTimeMillis())
        {
            // 执行获取任务命令
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MISSION));
        }
        
        // Same 24-hour rule as missions, applied separately to the cached mount list.
        if(Cache.getMyMount() == null || Cache.getExpiry(ObjectCacheID.MY_MOUNT) + 24 * 60 * 60 * 1000 < System.currentTimeMillis())
        {
            // 执行获取坐骑命令
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
        }
    }

    /**
     * Handlers are bound by method-name string, so each name here must match a public method
     * exactly; renaming a handler without updating its string breaks the registration. Success and
     * failure IDs share a handler, so the screen redraws from whatever Cache holds either way.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException
    {
        CommandMapBuilder commandMapBuilder = CommandMapBuilder.of(this, map);
        commandMapBuilder.register(CommandID.MISSION_CHANGE, "onMissionChange");
        commandMapBuilder.register(CommandID.REQUEST_MISSION_FAILED, "onMissionChange");
        commandMapBuilder.register(CommandID.REQUEST_MY_MOUNT_LIST_SUCCESSED, "onUpdateMyMonutList");
        commandMapBuilder.register(CommandID.REQUEST_MY_MOUNT_LIST_FAILED, "onUpdateMyMonutList");
        commandMapBuilder.register(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfo");
        commandMapBuilder.register(CommandID.REQUEST_USER_INFO_FAIL, "onUpdateUserInfo");
        commandMapBuilder.register(CommandID.GET_BONUS_FINISH, "onGetBonusFinished");
    }

    public void onGetBonusFinished(final CommonResult result)
    {
        // Results that arrive while this screen is not the resumed activity are dropped, so no
        // dialog or toast appears over another screen.
        if (!ActivityManager.getInstance().isResumedActivity(StarCoinCenterActivity.this))
            return;
        // NEED_BIND_MOBILE is checked first because it is itself a non-SUCCESS code; moving it
        // after the next branch would turn the bind prompt into a failure toast.
        if (result.getResultCode() == ResultCode.NEED_BIND_MOBILE)
        {
            StandardDialog dialog = new StandardDialog(this);
            dialog.setMainContentText(R.string.please_bind_mobile);
            dialog.setConfirmText(R.string.bind_phone_num_now);
            dialog.setConfirmClickListener(new View.OnClickListener()
            {               
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(StarCoinCenterActivity.this, BindMobileActivity.class));
                }
            });
            dialog.show();
        }
        else if (result.getResultCode() != ResultCode.SUCCESS)
        {
            // Only AUTH_CODE_ERROR gets its own message; every other failure code shows the
            // generic draw-failure text.
            PromptUtils.showToast(result.getResultCode() == ResultCode.AUTH_CODE_ERROR? R.string.auth_code_error: R.string.draw_bonus_fail);
        }
        else if (result.getResultCode() == ResultCode.SUCCESS)
        {
            // Reaching SUCCESS clears the shared first-recharge flag, so
            // getFirtRechargeNotGetBonous returns false afterwards.
            setFirtRechargeNotGetBonous(false);
        }
    }

    /**
     * Takes no argument and reads the cached user info instead of a command payload, which is why
     * the same method can serve both the success and the failure command.
     */
    public void onUpdateUserInfo()
    {
        final UserInfoResult result = Cache.getUserInfo();
        // Each level of the chain is checked, so a missing result, data or finance block leaves
        // the views showing their previous values.
        if(result != null && result.getData() != null && result.getData().getFinance() != null)
        {
            // The bean count is cast to int, dropping any fractional part, and this held value is
            // what a later exchange sends.
            m_VitaminC = (int)result.getData().getFinance().getBeanCount();
            mRemainingSum.setText(StringUtils.formatNumber(result.getData().getFinance().getCoinCount()));
            mVitaminHintView.setText(StringUtils.formatNumber(m_VitaminC));
            final LevelUtils.LevelInfo levelInfo = LevelUtils.userLevelOf(result.getData().getFinance().getCoinSpendTotal());
            // Points still needed for the next level are the level's range size minus current
            // progress; e.g. a range of 1000 with progress 300 puts 700 into the hint.
            mLevelHintView.setText(String.format(getString(R.string.upgrade_level_hint), levelInfo.getRangeSize() - levelInfo.getProgress()));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_recharge_btn:
                AppUtils.startRechargeActivity(this);
                break;
            case R.id.exchange_click_layout:
                startActivity(new Intent(getBaseContext(), ExchangeActivity.class));
                break;
            case R.id.exchange_btn://柠檬币兑换
                // Nothing happens at a balance of 0, so no dialog is shown and no request is sent.
                if (m_VitaminC > 0)
                {
                    //如果是大明星
                    if (UserUtils.isStar())
                    {
                        //显示提示对话框
                        StandardPromptDialog promptDialog = new StandardPromptDialog(StarCoinCenterActivity.this, null);
                        // Star accounts only get an informational prompt with a single acknowledge
                        // button; no exchange is requested on this path.
                        promptDialog.showSureButton();
                        promptDialog.setCanceledOnTouchOutside(true);
                        promptDialog.setBuyingPrompt(getResources().getString(R.string.exchange_message_for_star));
                        promptDialog.setSureButtonText(getResources().getString(R.string.just_know_about_text));
                        promptDialog.show();
                    }
                    else
                    {
                        // 普通玩家的逻辑    显示需要兑换的提示
                        final StandardDialog exchangeDialog = new StandardDialog(StarCoinCenterActivity.this);
                        // Both strings use the same number, so the dialog shows the whole vitamin
                        // balance converting into the same count of star money.
                        String vitamin = String.format("%s%s", StringUtils.formatNumber(m_VitaminC),
                                getString(R.string.vitamin_c));
                        String starMoney = String.format("%s%s", StringUtils.formatNumber(m_VitaminC),
                                getString(R.string.star_money));
                        String formatMessage = String.format(getString(R.string.exchange_message_for_user), vitamin, starMoney);
                        SpannableString spannableString = new SpannableString(formatMessage);

                        // Each colored span covers exactly the first occurrence of the formatted
                        // text inside the final message, located with indexOf, so the amount and
                        // its unit are highlighted together.
                        int vitaminIdx = formatMessage.indexOf(vitamin);
                        int vitaminEndIdx = vitaminIdx + vitamin.length();
                        spannableString.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.red_packet_primary_color)),
                                vitaminIdx,
                                vitaminEndIdx,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                        int starMoneyIdx = formatMessage.indexOf(starMoney);
                        int starMoneyEndIdx = starMoneyIdx + starMoney.length();
                        spannableString.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.red_packet_primary_color)),
                                starMoneyIdx,
                                starMoneyEndIdx,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                        exchangeDialog.setMainContentText(spannableString);
                        exchangeDialog.setConfirmText(getString(R.string.ok));
                        exchangeDialog.setCancelText(getString(R.string.cancle_text));
                        exchangeDialog.setConfirmClickListener(new View.OnClickListener()
                        {                       
                            @Override
                            public void onClick(View arg0)
                            {
                                // Dismissed before the request is sent, so the result toast from
                                // requestExchange shows with no dialog on screen.
                                exchangeDialog.dismiss();
                                // Reads the field when the button is pressed, so the amount sent
                                // is the balance held at that moment, not necessarily the figure
                                // printed in the dialog.
                                requestExchange(m_VitaminC);
                            }
                        });
                        exchangeDialog.setCancelClickListener(new View.OnClickListener()
                        {                   
                            @Override
                            public void onClick(View arg0)
                            {
                                exchangeDialog.dismiss();
                            }
                        });
                        exchangeDialog.show();
                    }
                }
                break;
            case R.id.badge_click_layout:
                final Intent badgeIntent = new Intent(getBaseContext(), UserBadgeActivity.class);
                badgeIntent.putExtra("user_id", UserUtils.getUserId());
                badgeIntent.putExtra("is_myself", true);
                // Passes 2 for a star account and 0 otherwise, plus the current user's ID and an
                // is-myself flag, so the badge screen opens on the signed-in user's own badges.
                badgeIntent.putExtra("user_type", UserUtils.isStar() ? 2 : 0);
                startActivity(badgeIntent);
                break;
            case R.id.recharge_click_layout:
                startActivity(new Intent(getBaseContext(), RechargeListActivity.class));
                break;
            case R.id.send_gift_click_layout:
                startActivity(new Intent(getBaseContext(), SendGiftRecordActivity.class));
                break;
            case R.id.receive_gift_click_layout:
                startActivity(new Intent(getBaseContext(), ReceiveGiftRecordActivity.class));
                break;
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public static void setFirtRechargeNotGetBonous(boolean Bonous)
    {
        isFirtRechargeNotGetBonous = Bonous;
    }

    public static boolean getFirtRechargeNotGetBonous()
    {
        return isFirtRechargeNotGetBonous;
    }
    
    /**
     * Sends nothing and shows nothing when no access token is present.
     */
    public void requestExchange(int vitaminS)
    {

        if (UserUtils.hasAccessToken())
        {
            UserSystemAPI.exchange(UserUtils.getAccessToken(), vitaminS).enqueue(new RequestCallback<BaseResult>()
            {
                @Override
                public void onRequestSuccess(BaseResult result)
                {
                    PromptUtils.showToast(R.string.exchange_success);

                    // Balances are not edited locally; the refreshed user info is expected to come
                    // back through the user-info command so onUpdateUserInfo redraws both counts.
                    RequestUtils.refreshUserInfo(StarCoinCenterActivity.this, false, false, false, false);
                    // An analytics event with the same category is logged on both outcomes, with a
                    // different label for success and failure.
                    MobclickAgent.onEvent(StarCoinCenterActivity.this,"柠檬兑换状态","操作成功");
                }

                @Override
                public void onRequestFailure(BaseResult result)
                {
                    MobclickAgent.onEvent(StarCoinCenterActivity.this,"柠檬兑换状态","操作失败");
                    PromptUtils.showToast(R.string.exchange_faile);
                }

            });
        }
    }
    
    /**
     * Skipped entirely when no user is logged in, leaving the badge views unchanged.
     */
    private void requestUserBadge()
    {
        if(UserUtils.isLoggedIn())
        {
            UserSystemAPI.getUserBadge(UserUtils.getUserId()).enqueue(new RequestCallback()
            {
                @Override
                public void onRequestSuccess(BaseResult result)
                {
                    boolean hasBadge = false;
                    // The callback is not typed, so the generic result is cast to UserBadgeResult
                    // before reading its list.
                    UserBadgeResult userBadgeResult = (UserBadgeResult) result;
                    if (userBadgeResult != null)
                    {
                        List<UserBadgeResult.Data> dataList = userBadgeResult.getDataList();
                        // Stops at the first entry whose award flag is set, so with several
                        // awarded badges only the earliest one in list order is shown.
                        for (UserBadgeResult.Data data : dataList)
                        {
                            if (data.ismAward())
                            {
                                hasBadge = true;
                                mBadgeView.setText(data.getmName());
                                // The badge image is loaded at 40 dp square, with the default
                                // badge drawable as its fallback.
                                ImageUtils.loadImage(mBadgeImageView, data.getmPicUrl(), DisplayUtils.dpToPx(40),DisplayUtils.dpToPx(40), R.drawable.default_badge_img);
                                break;
                            }
                        }
                    }

                    // With no awarded badge the text is reset and the image cleared, so a badge
                    // shown on an earlier resume does not linger.
                    if (!hasBadge)
                    {
                        mBadgeView.setText(R.string.no_data_text);
                        mBadgeImageView.setImageBitmap(null);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result)
                {

                }
            });
        }
    }
    
}
