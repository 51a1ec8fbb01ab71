/*
 * Shows the signed-in user's profile, assets and a set of entry rows on a personal-info screen,
 * and sends taps on those rows to other activities or web pages. onCreateView binds the views and
 * reads three JSON config entries (survey, invite, rich list) from the cached properties map into
 * title and URL fields. It also sets the cash-card row from the cached user info; onClick later
 * reads those fields to build intents. User data is redrawn by update(), which runs on every
 * onResume and on the REQUEST_USER_INFO_SUCCESS and LOGOUT commands, while LOGIN_FINISHED is
 * routed to onLoginFinish. onResume also refreshes a stale mount list and the feedback unread
 * count, and onClick records an analytics event for most rows after acting on the tap.
 */
package com.welnotix.android.fragment.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.settings.HelpActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.shop.CuteNumBuyActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.shop.MountCenterActivity;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.EditUserInfoActivity;
import com.welnotix.android.activity.user.my.AgentManageActivity;
import com.welnotix.android.activity.user.my.MyPrerogativeActivity;
import com.welnotix.android.activity.user.my.MyRecordActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.CashCreditCardRepayResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as its own click listener for every tappable row, so onClick must handle each view id
 * wired up in onCreateView; the page-change and data-change callbacks are implemented with empty
 * bodies.
 */
public class MyInfoFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OnDataChangeObserver, Updatable {
    // -------------------------控件变量------------------------------
    // ====================个人信息栏===================
    private ImageView mUserHeadImage;
    private TextView mUserNameTextView;
    private TextView mUserIdTextView;
    private TextView mUserLevelTextView;
    // ====================我的资产栏===================
    private TextView mUserCoinTextView;// 个人金币总数
    private TextView mUserVcTextView;// 代币总数
    private View mInviteLayout;// 好友邀请栏
    private View mSurveyLayout;// 问卷调查栏
    private TextView mSurveyTitleView;// 问卷调查标题
    private View mRichLayout;// 我的财富榜栏目
    private View mCashCreditRepayLayout; // 现金卡还款服务

    private View mAgentView;// 代理信息
    private ImageView mUserCuteNumView;
    private ImageView mVipImage;

    /**
     * The rich-list, survey and invite titles and URLs below are filled only by the show*View
     * methods during onCreateView and are read later by onClick, so they stay null if the matching
     * config entry is absent or fails to parse.
     */
    private String mRichTitle;
    private String mRichUrl;
    private String mSurveyTitle;
    private String mSurveyUrl;

    private String mInviteTitle;
    private String mInviteUrl;

    private final String TAG = MyInfoFragment.class.getSimpleName();

    private int distance = DisplayUtils.dpToPx(50);

    /**
     * Sent as the from_type extra only with the invite page intent, so the web page activity can
     * tell that launch apart from the survey and rich-list ones.
     */
    public static final String FROM_TYPE = "invite";

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandIDMethodMap) throws NoSuchMethodException {
        // Each command ID is paired with the Method found by the given name on this class, so the
        // names "update" and "onLoginFinish" must match real methods; renaming either makes the
        // lookup throw NoSuchMethodException when the map loads.
        CommandMapBuilder.of(this, commandIDMethodMap).register(CommandID.REQUEST_USER_INFO_SUCCESS, "update")
                .register(CommandID.LOGOUT, "update").register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root of layout_my_info are not
        // applied against the container.
        final View view = inflater.inflate(R.layout.layout_my_info, null);
        this.mUserHeadImage = (ImageView) view.findViewById(R.id.id_userinfo_portrait);
        this.mUserNameTextView = (TextView) view.findViewById(R.id.id_userinfo_nickname);
        this.mUserNameTextView.setOnClickListener(this);
        this.mUserIdTextView = (TextView) view.findViewById(R.id.txt_num_view);
        this.mUserCuteNumView = (ImageView) view.findViewById(R.id.cute_num_icon);
        this.mVipImage = (ImageView) view.findViewById(R.id.my_info_vip);
        this.mUserLevelTextView = (TextView) view.findViewById(R.id.id_wealth_level_iv);
        this.mUserCoinTextView = (TextView) view.findViewById(R.id.id_my_assets_coin_tv);
        this.mUserVcTextView = (TextView) view.findViewById(R.id.id_my_assets_vc_tv);
        this.mInviteLayout = view.findViewById(R.id.id_my_invite_layout);
        this.mInviteLayout.setOnClickListener(this);
        this.mSurveyLayout = view.findViewById(R.id.id_my_survey_layout);
        this.mSurveyLayout.setOnClickListener(this);
        this.mRichLayout = view.findViewById(R.id.id_rich_list_layout);
        this.mCashCreditRepayLayout = view.findViewById(R.id.id_cash_credit_pay_layout);

        this.mAgentView = view.findViewById(R.id.id_agent_layout);
        this.mSurveyTitleView = (TextView) view.findViewById(R.id.id_my_survey_title);
        view.findViewById(R.id.img_switch_view).setOnClickListener(this);
        view.findViewById(R.id.id_setting_view).setOnClickListener(this);
        view.findViewById(R.id.id_userinfo_layout).setOnClickListener(this);
        view.findViewById(R.id.id_draw_recharge_tv).setOnClickListener(this);
        view.findViewById(R.id.id_my_assets_layout).setOnClickListener(this);
        view.findViewById(R.id.id_my_sign_layout).setOnClickListener(this);
        view.findViewById(R.id.id_my_live_layout).setOnClickListener(this);
        view.findViewById(R.id.id_my_help_layout).setOnClickListener(this);
        view.findViewById(R.id.id_rich_list_layout).setOnClickListener(this);
        view.findViewById(R.id.id_my_privilege_layer).setOnClickListener(this);
        view.findViewById(R.id.id_my_vip_layer).setOnClickListener(this);
        view.findViewById(R.id.id_my_mount_layer).setOnClickListener(this);
        view.findViewById(R.id.id_my_cute_num_layer).setOnClickListener(this);
        this.mCashCreditRepayLayout = view.findViewById(R.id.id_cash_credit_pay_layout);
        this.mCashCreditRepayLayout.setOnClickListener(this);


        // These three rows read the cached properties once, at view creation; a config that
        // changes later is only reflected when the view is recreated. The rows are hidden only
        // when a parse succeeds with an empty URL or switch, otherwise they keep their layout
        // visibility.
        showInviteView();
        showSurveyView();
        showRichView();


        // Must run after mCashCreditRepayLayout is assigned above. User text fields are not filled
        // here; they are drawn by update() from onResume.
        showCashCreditRepay();

        return view;
    }


    /**
     * Redraws the header and asset area from the cached user. When logged out it shows
     * placeholders and returns early, leaving the cute-number icon, VIP image and level text as
     * they were last set.
     */
    private void updateUserInfoDisplay() {
        if (!UserUtils.isLoggedIn()) {
            this.mUserNameTextView.setText("登录/注册");
            this.mUserIdTextView.setVisibility(View.GONE);
            this.mUserCoinTextView.setText("0");// 金币数量
            this.mUserVcTextView.setText("0");// 代币数量
            this.mUserHeadImage.setImageResource(R.drawable.default_user_bg);// 用户头像
            this.mAgentView.setVisibility(View.GONE);
            return;
        }


        // Assumes the cached user info and its data are non-null whenever the user is logged in.
        final UserInfo userInfo = UserUtils.getUserInfo().getData();
        this.mUserNameTextView.setText(userInfo.getNickName());
        this.mUserIdTextView.setVisibility(View.VISIBLE);
        final boolean hasCuteNum = UserUtils.hasDistinctCuteNum();
        // Shows the cute number when the user has a distinct one and the plain user id otherwise,
        // joined to the label with a full-width colon; for example label "ID" and id 12345 give
        // "ID：12345".
        this.mUserIdTextView.setText(String.format("%s：%d", getString(R.string.meme_id), hasCuteNum ? userInfo.getCuteNum() : userInfo.getId()));
        ImageUtils.loadImage(this.mUserHeadImage, userInfo.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);

        if (hasCuteNum) {
            this.mUserCuteNumView.setImageResource(R.drawable.icon_cute_num_m);
        } else {
            this.mUserCuteNumView.setImageResource(R.drawable.icon_cute_num_none_m);
        }

        if (userInfo.getVipType() == VipType.NONE) {
            this.mVipImage.setImageResource(R.drawable.img_vip_none_m);
        } else {
            this.mVipImage.setImageResource(R.drawable.img_vip_extreme_m);
        }

        //用户等级
        Finance finance = userInfo.getFinance();
        // The level is derived from total coins spent, with a missing Finance counted as 0 spent,
        // and the result is narrowed to int before being drawn as a 16dp level badge.
        int levelRank = (int) LevelUtils.userLevelOf(finance != null ? finance.getCoinSpendTotal() : 0).getLevel();
        LevelSpanUtils.setLevelText(getContext(), mUserLevelTextView, levelRank, DisplayUtils.dpToPx(16));

        // Balances above 9,999,999 are capped for display: a count of 12,345,678 is shown as the
        // formatted 9,999,999 followed by "+", while 9,999,999 itself is shown without the plus.
        final long coin = finance != null ? finance.getCoinCount() : 0L;
        StringBuilder coinStr = new StringBuilder();
        if (coin > 9999999L) {
            coinStr.append(StringUtils.formatNumber(9999999L));
            coinStr.append("+");
        } else {
            coinStr.append(StringUtils.formatNumber(coin));
        }
        this.mUserCoinTextView.setText(coinStr.toString());// 金币数量
        long beanCount = finance != null ? finance.getBeanCount() : 0L;
        this.mUserVcTextView.setText(StringUtils.formatNumber(beanCount));// 代币数量
        // The agent row gets its click listener and becomes visible only when priv equals 5; any
        // other value hides it, so onClick never receives the agent id from a hidden row.
        if (userInfo.getPriv() == 5) {
            this.mAgentView.setOnClickListener(this);
            this.mAgentView.setVisibility(View.VISIBLE);
        } else {
            this.mAgentView.setVisibility(View.GONE);
        }
    }

    private void showSurveyView() {
        // Expects "survey_config" to be a JSON object of string values with "url" and "title"
        // keys; malformed JSON is caught and logged, leaving the row and fields as they were.
        final Map<String, String> propertites = Cache.getPropertiesList();

        if (propertites != null) {
            final String configSur = propertites.get("survey_config");
            if (StringUtils.isEmpty(configSur)) {
                return;
            }
            try {
                final Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                HashMap<String, String> cfg = new GsonBuilder().create().fromJson(configSur, type);
                mSurveyUrl = cfg.get("url");
                mSurveyTitle = cfg.get("title");

                // An empty title falls back to a string resource for the intent only; the title
                // view keeps its layout text in that case and is overwritten only by a configured
                // title.
                if (StringUtils.isEmpty(mSurveyTitle)) {
                    mSurveyTitle = getString(R.string.setting_question_survey);
                } else {
                    mSurveyTitleView.setText(mSurveyTitle);
                }
                // The row is shown only when a URL is configured, since tapping it opens that URL.
                if (!StringUtils.isEmpty(mSurveyUrl)) {
                    this.mSurveyLayout.setVisibility(View.VISIBLE);
                } else {
                    this.mSurveyLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same pattern as the survey row but for "invite_config": returns early without touching the
     * row when properties or the entry are missing, and falls back to a string resource for an
     * empty title.
     */
    private void showInviteView() {
        Map<String, String> properties = Cache.getPropertiesList();
        if (properties == null) {
            return;
        }

        String inviteConfigStr = properties.get("invite_config");
        if (StringUtils.isEmpty(inviteConfigStr)) {
            return;
        }

        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> cfg = new GsonBuilder().create().fromJson(inviteConfigStr, type);
            mInviteUrl = cfg.get("url");
            mInviteTitle = cfg.get("title");

            if (StringUtils.isEmpty(mInviteTitle)) {
                mInviteTitle = getString(R.string.setting_invite);
            }

            if (!StringUtils.isEmpty(mInviteUrl)) {
                this.mInviteLayout.setVisibility(View.VISIBLE);
            } else {
                this.mInviteLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "rich_list", which adds a "switch" key to the url and title keys; the row is shown
     * only when switch is exactly "1" and a URL is present, so "0", an empty switch or an empty
     * URL hides it.
     */
    private void showRichView() {
        final Map<String, String> propertites = Cache.getPropertiesList();
        if (propertites != null) {
            final String jsonStr = propertites.get("rich_list");
            if (!StringUtils.isEmpty(jsonStr)) {
                try {
                    final Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    HashMap<String, String> cfg = new GsonBuilder().create().fromJson(jsonStr, type);
                    // Local despite the field-style prefix; the switch value is only used for the
                    // visibility decision below.
                    String mRichSwitch = cfg.get("switch");
                    mRichUrl = cfg.get("url");
                    mRichTitle = cfg.get("title");
                    if (StringUtils.isEmpty(mRichTitle)) {
                        mRichTitle = getString(R.string.my_rich_list);
                    }
                    if (!StringUtils.isEmpty(mRichSwitch) && StringUtils.isEqual(mRichSwitch, "1") && !StringUtils.isEmpty(mRichUrl)) {
                        this.mRichLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.mRichLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是否显示现金卡还款服务
     */
    private void showCashCreditRepay() {
        // Shows the cash-card repayment row only for a logged-in user whose getmPCard() equals 1.
        // It is recomputed only here, in onCreateView and in onLoginFinish, not by update().
        if (UserUtils.isLoggedIn()) {
            UserInfo info = UserUtils.getUserInfo().getData();
            if (info.getmPCard() == 1) {
                mCashCreditRepayLayout.setVisibility(View.VISIBLE);
            } else {
                mCashCreditRepayLayout.setVisibility(View.GONE);
            }
        } else {
            mCashCreditRepayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the LOGIN_FINISHED command result; any result code other than SUCCESS leaves the
     * screen unchanged.
     */
    public void onLoginFinish(final CommonResult commonResult) {
        LogUtils.log(TAG, "onLoginFinish");
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            updateUserInfoDisplay();
            showCashCreditRepay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        LogUtils.log(TAG, "onResume");
        // The isAdded check avoids touching views and resources while the fragment is detached
        // from its activity.
        if (isAdded()) {
            update();
        }
        // Refetches the mount list when nothing is cached or the cache timestamp is more than a
        // day old; with a stored expiry of 1,000,000 ms, the request fires once the current time
        // passes 87,400,000 ms (1,000,000 plus 86,400,000).
        if (Cache.getMyMount() == null || Cache.getExpiry(ObjectCacheID.MY_MOUNT) + 1000 * 60 * 60 * 24 < System.currentTimeMillis()) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
        }

        // 获取反馈未读消息数
        FeedbackAPI.getFeedbackUnreadCount(Application.getInstance(), null, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The first callback value is treated as the unread count, cast to int; a null
                // first value skips both the cache update and the NOTIFY_FEEDBACK_MSG
                // notification, and errors and progress are ignored.
                if (result[0] != null) {
                    Cache.setNewFeedbackMsgCount(Integer.valueOf((int) result[0]));
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_FEEDBACK_MSG, (Object) null);
                }

            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Bound to the REQUEST_USER_INFO_SUCCESS and LOGOUT commands and called from onResume; it only
     * redraws the user area, not the config rows or the cash-card row.
     */
    @Override
    public void update() {
        LogUtils.log(TAG, "update");
        updateUserInfoDisplay();
    }

    @Override
    public void onClick(final View ele) {
        // Login state is read once per tap; most rows that need an account send a logged-out user
        // to the login page instead of their target.
        final boolean isLogined = UserUtils.isLoggedIn();

        final int id = ele.getId();

        switch (id) {
            case R.id.id_agent_layout:
                Intent intent = new Intent(getActivity(), AgentManageActivity.class);
                startActivity(intent);
                break;
            case R.id.img_switch_view:
                startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
                break;
            case R.id.id_setting_view:// 设置
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.id_userinfo_layout:// 点击编辑框
                // Tapping the whole user area edits the profile when logged in, while tapping the
                // nickname alone does nothing for a logged-in user.
                if (!UserUtils.isLoggedIn()) {
                    entryLoginPage();
                } else {
                    startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
                }
                break;

            case R.id.id_userinfo_nickname:// 点击用户昵称
                if (!UserUtils.isLoggedIn()) {
                    entryLoginPage();
                }
                break;
            case R.id.id_my_assets_layout:
                if (isLogined) {
                    startActivity(new Intent(getActivity(), MyRecordActivity.class));
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.id_draw_recharge_tv:
                // The pay-channel page name is set before the login check, so it is recorded even
                // when the tap ends on the login page.
                SensorsConfig.pageName = SensorsConfig.PayChannelType.PERSONAL.getLabel();
                if (isLogined) {
                    AppUtils.startRechargeActivity(getActivity());
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.id_my_privilege_layer:
                // 我的特权
                startActivity(new Intent(getActivity(), MyPrerogativeActivity.class));
                break;
            case R.id.id_my_vip_layer:// 会员中心
                if (isLogined) {
                    startActivity(new Intent(getActivity(), MemberCenterActivity.class));
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.id_my_mount_layer:// 坐骑中心
                if (isLogined) {
                    startActivity(new Intent(getActivity(), MountCenterActivity.class));
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.id_my_cute_num_layer:// 明星靓号购买
                if (isLogined) {
                    startActivity(new Intent(getActivity(), CuteNumBuyActivity.class));
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.id_my_invite_layout: {// 邀请入口
                if (isLogined) {
                    // The title and URL come from showInviteView; if the invite config was never
                    // parsed they are null extras, but the row stays in its layout visibility in
                    // that case.
                    Intent inviteIntent = new Intent(getActivity(), BannerActivity.class);
                    inviteIntent.putExtra("title", mInviteTitle);
                    inviteIntent.putExtra("click_url", mInviteUrl);
                    inviteIntent.putExtra("from_type", FROM_TYPE);
                    startActivity(inviteIntent);
                } else {
                    entryLoginPage();
                }
                break;
            }
            case R.id.id_my_survey_layout: {
                if (isLogined) {
                    Intent surveyIntent = new Intent(getActivity(), BannerActivity.class);
                    surveyIntent.putExtra("title", mSurveyTitle);
                    surveyIntent.putExtra("click_url", mSurveyUrl);
                    startActivity(surveyIntent);
                } else {
                    entryLoginPage();
                }
                break;
            }
            case R.id.id_my_sign_layout:
                if (UserUtils.isLoggedIn()) {
                    // Opens the daily sign dialog only when logged in, a sign record is cached and
                    // the host is MainActivity; otherwise the tap does nothing and never leads to
                    // login, though it is still tracked below.
                    SignRecordResult signRecordResult = Cache.getSignRecord();
                    if (signRecordResult != null) {
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof MainActivity) {
                            ((MainActivity) activity).showDailySignDialog(false, signRecordResult);
                        }
                    }
                }
                break;
            case R.id.id_rich_list_layout: {// 我的财富榜
                // A null user info gives an empty nickname, which is then treated like being
                // logged out.
                final String accessToken = UserUtils.getAccessToken();
                final String nickName = UserUtils.getUserInfo() == null ? "" : UserUtils.getUserInfo().getData().getNickName();
                // Requires login, a non-empty access token and a non-empty nickname; an empty
                // rich-list URL after those checks makes the tap do nothing.
                if (!isLogined || StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(nickName)) {
                    entryLoginPage();
                } else if (!StringUtils.isEmpty(mRichUrl)) {
                    final Intent richIntent = new Intent(getActivity(), BannerActivity.class);
                    // The configured URL is a format template filled with four values in order,
                    // after which every "fill_info=true&" is removed; a template
                    // "u?fill_info=%s&t=%s&s=%s&n=%s" with token "abc" and nickname "Ann" becomes
                    // "u?t=abc&s=true&n=Ann".
                    String url = String.format(mRichUrl, "true", accessToken, "true", nickName).replace("fill_info=true&", "");
                    richIntent.putExtra("title", mRichTitle);
                    richIntent.putExtra("click_url", url);
                    startActivity(richIntent);
                }
                break;
            }
            case R.id.id_my_live_layout:
                // 我的直播
                LiveUtils.startLiveWithCheck(getActivity());
                break;
            case R.id.id_cash_credit_pay_layout:
                //现金卡支持
                enterCashCreditRepay();
                break;
            case R.id.id_my_help_layout:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            default:
                break;
        }

        // Runs after the switch for every tap, logged in or not, sending an "account" event whose
        // "type" names the row; the agent, nickname, rich-list and cash-card taps send no event,
        // and JSON errors are caught so tracking never breaks navigation.
        try {
            JSONObject jsonObject = new JSONObject();
            if (id == R.id.img_switch_view) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.ACCOUNT_SWITCH.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_setting_view) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.SETTING.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_userinfo_layout) {
                //头像可以点击
                jsonObject.put("type", SensorsConfig.PersonalCenterType.AVATAR.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_draw_recharge_tv) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.RECHARGE.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_assets_layout) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.ASSETS.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_privilege_layer) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.PRIVILEGE.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_vip_layer) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.VIP_CENTER.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_mount_layer) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.MOUNT_BUY.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_cute_num_layer) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.CUTE_NUM_BUY.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_invite_layout) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.FRIEND_INVITE.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_sign_layout) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.SIGN.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_live_layout) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.START_LIVE.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_help_layout) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.HELP.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            } else if (id == R.id.id_my_survey_layout) {
                jsonObject.put("type", SensorsConfig.PersonalCenterType.SURVEY.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("account", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 进入现金卡还款
     */
    private void enterCashCreditRepay() {
        // Requests a repayment URL with the current access token and opens it in the web page
        // activity with sharing hidden; request failures are silently ignored.
        PublicAPI.repayPlatinumCard(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                CashCreditCardRepayResult result = (CashCreditCardRepayResult) baseResult;
                // With no data, the server message is shown as a toast, or a fixed repayment error
                // text when the message is null.
                if (result.getData() == null) {
                    PromptUtils.showToast(result.getMessage() != null ? result.getMessage() : "还款异常");
                } else {
                    String repayUrl = result.getData().getmRepayUrl();
                    // An empty repayment URL ends the flow without any message.
                    if (result.getData() != null && !StringUtils.isEmpty(repayUrl)) {
                        final Intent intent = new Intent(getContext(), BannerActivity.class);
                        intent.putExtra("title", "现金卡还款");
                        intent.putExtra("click_url", repayUrl);
                        intent.putExtra("hide_share", true);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }
        });
    }

    /**
     * 进入登录界面
     */
    private void entryLoginPage() {
        // Every logged-out branch in onClick funnels through here, so changing how login starts
        // affects all of those rows.
        AppUtils.startLoginActivity(getActivity());
    }


    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


}
