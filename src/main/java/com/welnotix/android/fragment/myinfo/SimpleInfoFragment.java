/*
 * Shows the signed-in user's personal center: profile header, VIP days left, rank, current mount,
 * badge and social counts, optional invite and survey entries, and a two-page pager with dot
 * indicators. onCreateView binds every view into fields, wires clicks, registers for feedback
 * notifications and shows the configurable entries once. onResume then refreshes from cache
 * through update(), refetches the mount list when its cache is missing or stale, and starts the
 * unread-feedback, badge and social requests, whose callbacks write straight into the bound views.
 * Commands from the command center reach update, onLoginFinish and onUpdateMyMountList through the
 * map built in onLoadCommandMap. Fields such as mMountCount and the survey and invite URLs are
 * filled by the display methods and read later by onClick, so a click reflects the last refresh.
 */
package com.welnotix.android.fragment.myinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.analytics.sdk.agent.core.EventTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.settings.HelpActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.shop.CuteNumBuyActivity;
import com.welnotix.android.activity.shop.MountMallActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.EditUserInfoActivity;
import com.welnotix.android.activity.user.my.MyMountActivity;
import com.welnotix.android.adapter.UserInfoPagerAdapter;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MountListResult.MountItem;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.cloudapi.result.SocialInfoResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.CompatibleViewPager;
import com.welnotix.android.widget.common.ObservableScrollView;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click, data-change, pager, scroll and Updatable listener. Every callback works
 * on views looked up in onCreateView, so none of them may run before that view exists.
 */
public class SimpleInfoFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver, Updatable,
        ViewPager.OnPageChangeListener, ObservableScrollView.ScrollListener {
    private static final int HEX = 16;
    /**
     * Sent as the "from_type" extra only when the invite entry opens BannerActivity.
     */
    public static final String FROM_TYPE = "invite";
    /**
     * 使用中坐骑的键
     */
    private static final String CUR_MOUNT = "curr";
    private final String TAG = SimpleInfoFragment.class.getSimpleName();
    private View mFansView;
    private TextView mMountHintText;
    private TextView mFavCountTv;
    private TextView mFansCountTv;
    private TextView mFriendCountTv;
    private TextView mUserNameTextView;
    private TextView mUserIdTextView;
    private ImageView mUserCuteNumView;
    private View mSettingButton;
    private ImageView mUserHeadImage;
    private TextView mVipHintText;
    private TextView mFeedbackRedDotTv;
    private Banner foundBanner;
    /**
     * Survey fields are set by showSurveyView from the cached "survey_config" JSON and read by
     * onClick when the survey entry is tapped.
     */
    private String mSurveyHint;
    private String mSurveyUrl;
    private String mSurveyTitle;
    private TextView mSurveyHintView;
    private View mSurveyLayout;
    private View mActivityView;
    private View mActivityDividerView;
    private View mInviteLayout;
    /**
     * Set by showInviteView. An empty or null value hides the invite layout and counts as "no
     * invite" in showConfigurableView.
     */
    private String mInviteUrl;
    private String mInviteTitle;
    private TextView mRankingCountTv;
    private TextView mBadgeCountText;
    /**
     * Id of the in-use mount taken from the "curr" key of the cached cars map. It keeps its last
     * value between showMount calls.
     */
    private long mCurMountId = -1;
    /**
     * Name of the in-use mount, kept only when that mount is owned and not yet expired. When it is
     * empty, the mount hint shows the "empty" string.
     */
    private String mCurMountName = "";
    /**
     * Time captured at the start of showMount, compared against each owned mount's stored expiry
     * value.
     */
    private long mCurMillis = 0;
    private ObservableScrollView mContentSv;
    /**
     * Scroll offset in pixels (50dp) over which the title bar fades from transparent to opaque in
     * onScrollChanged.
     */
    private int distance = DisplayUtils.dpToPx(50);
    private View mTitleView;
    private View mTitleLineView;
    /**
     * Count of every key in the cached cars map, and the "curr" key is one of them when present.
     * onClick sends the user to MyMountActivity when it is above zero and to the mount mall
     * otherwise.
     */
    private long mMountCount;
    private CompatibleViewPager mUserinfoPager;
    /**
     * Pager pages in order: index 0 is the user page and index 1 the star page. The indicator dots
     * are created one per entry, so both lists must stay the same length.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Holds one dot child per page. onPageSelected indexes it with the same positions as
     * mFragmentList.
     */
    private LinearLayout mIndicatorView;
    private View mSignView;

    /**
     * Binds command ids to public methods of this fragment by name, so renaming update,
     * onLoginFinish or onUpdateMyMountList, or changing their parameter lists, can make the lookup
     * fail with NoSuchMethodException. Both a successful user-info request and a logout re-run the
     * full update.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this, map)
                .register(CommandID.REQUEST_USER_INFO_SUCCESS, "update")
                .register(CommandID.LOGOUT, "update")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register(CommandID.REQUEST_MY_MOUNT_LIST_SUCCESSED, "onUpdateMyMountList");
    }

    /**
     * Refreshes only the user header and VIP text after a successful login; the mount display
     * waits for the next update() or mount-list command.
     */
    public void onLoginFinish(CommonResult event) {
        LogUtils.debug(TAG, "onLoginFinish");
        if (event.getResultCode() == ResultCode.SUCCESS) {
            updateUserInfo();
        }
    }

    //invite_config
    private void showInviteView() {
        // Reads the "invite_config" JSON string from the cached properties. When the map or the
        // entry is missing, it returns early and leaves the fields and the layout's visibility as
        // they were.
        Map<String, String> configMap = Cache.getPropertiesList();
        if (configMap == null) {
            return;
        }
        String inviteJsonString = configMap.get("invite_config");
        if (StringUtils.isEmpty(inviteJsonString)) {
            return;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type at
            // runtime, so Gson can build a string-to-string map.
            Type stringStringType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            // Any parse error, or a JSON value that does not give a map, ends in the catch below.
            // In that case the URL and title fields are left unchanged.
            HashMap<String, String> inviteConfigMap = gson.fromJson(inviteJsonString, stringStringType);
            mInviteUrl = inviteConfigMap.get("url");
            mInviteTitle = inviteConfigMap.get("title");
            // A missing "title" falls back to the localized invite label, so BannerActivity always
            // gets a title when the entry is shown.
            if (StringUtils.isEmpty(mInviteTitle)) {
                mInviteTitle = getString(R.string.setting_invite);
            }
            // Only a non-empty "url" makes the entry visible; a title alone keeps it hidden.
            if (!StringUtils.isEmpty(mInviteUrl)) {
                mInviteLayout.setVisibility(View.VISIBLE);
            } else {
                mInviteLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSurveyView() {
        // Same flow as showInviteView, but for "survey_config", and it also reads a "hint" shown
        // under the survey entry.
        Map<String, String> configMap = Cache.getPropertiesList();
        if (configMap == null) {
            return;
        }
        String surveyJsonString = configMap.get("survey_config");
        if (StringUtils.isEmpty(surveyJsonString)) {
            return;
        }
        try {
            Type stringStringType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            HashMap<String, String> surveyMap = gson.fromJson(surveyJsonString, stringStringType);
            mSurveyUrl = surveyMap.get("url");
            mSurveyTitle = surveyMap.get("title");
            mSurveyHint = surveyMap.get("hint");
            // Title and hint each fall back to a localized default. For example, {"url":"u"} shows
            // the default hint and opens BannerActivity with the default title.
            if (StringUtils.isEmpty(mSurveyTitle)) {
                mSurveyTitle = getString(R.string.setting_question_survey);
            }
            if (TextUtils.isEmpty(mSurveyHint)) {
                mSurveyHint = getString(R.string.setting_question_survey_hint);
            }
            // The hint text is set before visibility is decided, so it is up to date even while
            // the layout stays hidden.
            mSurveyHintView.setText(mSurveyHint);
            if (!StringUtils.isEmpty(mSurveyUrl)) {
                mSurveyLayout.setVisibility(View.VISIBLE);
            } else {
                mSurveyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two show calls must run first, because the section-level decision below reads the URL
     * fields they fill.
     */
    private void showConfigurableView() {
        showInviteView();
        showSurveyView();
        // The whole activity section is hidden only when neither URL is present.
        if (StringUtils.isEmpty(mInviteUrl) && StringUtils.isEmpty(mSurveyUrl)) {
            mActivityView.setVisibility(View.GONE);
        } else {
            mActivityView.setVisibility(View.VISIBLE);
            // With an invite but no survey, the divider between the two entries is hidden. In
            // every other case the divider keeps whatever visibility it already had.
            if (!StringUtils.isEmpty(mInviteUrl) && StringUtils.isEmpty(mSurveyUrl)) {
                mActivityDividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the rank and VIP text from the cached user info when logged in, and clears the VIP
     * text otherwise. Both paths finish with updateUserInfoDisplay.
     */
    private void updateUserInfo() {
        if (UserUtils.isLoggedIn()) {
            UserInfoResult result = Cache.getUserInfo();
            String userRank = "";
            long amount = 0;
            // Missing data inside this block is swallowed, leaving userRank empty, so the rank
            // falls back to the "far away" text below.
            try {
                userRank = result.getData().getmRank();
                Finance finance = result.getData().getFinance();
                amount = finance != null ? finance.getCoinCount() : 0;
                StringBuilder sb = new StringBuilder();
                if (amount > 9999999) {
                    sb.append(StringUtils.formatNumber(9999999))
                            .append("+");
                } else {
                    sb.append(StringUtils.formatNumber(amount));
                }
            } catch (Exception e) {
            }
            // An empty rank or the value "-1" counts as unranked and shows a fixed string instead
            // of a number.
            if (TextUtils.isEmpty(userRank) || userRank.equals("-1")) {
                mRankingCountTv.setText(R.string.user_info_rank_out_of_far_away);
            } else {
                mRankingCountTv.setText(userRank);
            }

            // Starts from the "not a member" text, which stays in place for any VIP type other
            // than the two cases below.
            String vipHint = getString(R.string.not_vip_member);
            switch (result.getData()
                    .getVipType()) {
                case COMMON_VIP:
                    // Days left are computed as (expiry ms − now ms) / 86400000 + 1 with integer
                    // division. For example, 36 hours left gives 1 + 1 = 2, and 1 hour left gives
                    // 0 + 1 = 1.
                    vipHint = getString(R.string.vip_status_format_text,
                            getString(R.string.normal_vip_member),
                            ((result.getData()
                                    .getVipExpires() - System
                                    .currentTimeMillis()) / 86400000) + 1);
                    break;
                case SUPER_VIP:
                    vipHint = getString(R.string.vip_status_format_text,
                            getString(R.string.super_vip_member),
                            ((result.getData()
                                    .getVipExpires() - System
                                    .currentTimeMillis()) / 86400000) + 1);
                    break;
            }
            mVipHintText.setText(vipHint);
        } else {
            // When logged out, the VIP line is emptied rather than showing the "not a member"
            // text.
            mVipHintText.setText("");
        }
        updateUserInfoDisplay();
    }

    @Override
    public void onDataChanged(IssueKey type, Object args) {
        if (IssueKey.NOTIFY_FEEDBACK_MSG.equals(type)) {
            if (Cache.getNewFeedbackMsgCount() > 0) {
                mFeedbackRedDotTv.setVisibility(View.VISIBLE);
            } else {
                mFeedbackRedDotTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Draws the header from cached user info. When logged out, it resets the name to a login
     * prompt, hides the id and sign views, zeroes the three social counters and restores the
     * default avatar.
     */
    private void updateUserInfoDisplay() {
        if (UserUtils.isLoggedIn()) {
            com.welnotix.android.cloudapi.data.UserInfo userInfo = Cache.getUserInfo()
                    .getData();
            mUserNameTextView.setText(userInfo.getNickName());
            mUserIdTextView.setVisibility(View.VISIBLE);
            mSignView.setVisibility(View.VISIBLE);
            // A user with a distinct cute number has that number shown after the id label, plus
            // the cute-number icon. Otherwise the plain numeric user id is shown.
            boolean hasCuteNum = UserUtils.hasDistinctCuteNum();
            mUserIdTextView.setText(String.format("%s：%d", getString(R.string.meme_id),
                    hasCuteNum ? userInfo.getCuteNum() : userInfo.getId()));
            // The avatar is requested at 40dp square, with default_user_bg as the placeholder.
            ImageUtils.loadImage(mUserHeadImage, userInfo.getPicUrl(),
                    DisplayUtils.dpToPx(40),
                    DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            if (hasCuteNum) {
                mUserCuteNumView.setVisibility(View.VISIBLE);
            } else {
                mUserCuteNumView.setVisibility(View.GONE);
            }
            // The fans entry is shown only for star users. The logged-out branch does not touch
            // it, so it keeps its last visibility.
            if (UserUtils.isStar()) {
                mFansView.setVisibility(View.VISIBLE);
            } else {
                mFansView.setVisibility(View.GONE);
            }
        } else {
            mUserNameTextView.setText("登录/注册");
            mUserIdTextView.setVisibility(View.GONE);
            mUserCuteNumView.setVisibility(View.GONE);
            mFavCountTv.setText("0");
            mFansCountTv.setText("0");
            mFriendCountTv.setText("0");
            mSignView.setVisibility(View.GONE);
            mUserHeadImage.setImageResource(R.drawable.default_user_bg);
        }
    }

    /**
     * Every login-gated click in onClick falls back to this method.
     */
    private void entryLoginPage() {
        AppUtils.startLoginActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole view tree and stores each needed child in a field. Every later method
        // depends on those fields, so lookups added here must come before any use.
        View view = inflater.inflate(R.layout.layout_my_simple_info, null);
        view.findViewById(R.id.survey_click_layout)
                .setOnClickListener(this);
        view.findViewById(R.id.vip_click_layout)
                .setOnClickListener(this);
        view.findViewById(R.id.cute_num_click_layout)
                .setOnClickListener(this);
        view.findViewById(R.id.mount_click_layout)
                .setOnClickListener(this);
        view.findViewById(R.id.img_switch_view)
                .setOnClickListener(this);
        view.findViewById(R.id.game_click_layout)
                .setOnClickListener(this);
        view.findViewById(
                R.id.badge_click_layout)
                .setOnClickListener(this);
        view.findViewById(R.id.help_click_layout)
                .setOnClickListener(this);
        view.findViewById(R.id.live_button)
                .setOnClickListener(this);
        // The settings entry also serves as the feedback entry while the feedback red dot is
        // shown; see onClick.
        mSettingButton = view.findViewById(R.id.setting_click_layout);
        mSettingButton.setOnClickListener(this);
        mTitleView = view.findViewById(R.id.id_title_view);
        mTitleLineView = view.findViewById(R.id.id_title_line_view);

        mContentSv = (ObservableScrollView) view.findViewById(R.id.id_content_sv);
        // Scroll events drive the title-bar fade in onScrollChanged.
        mContentSv.setOnScrollListener(this);
        mRankingCountTv = (TextView) view.findViewById(R.id.ranking_count);
        mBadgeCountText = (TextView) view.findViewById(R.id.txt_badge_hint);
        mUserNameTextView = (TextView) view.findViewById(R.id.id_userinfo_nickname);
        mUserNameTextView.setOnClickListener(this);
        mUserIdTextView = (TextView) view.findViewById(R.id.txt_num_view);
        mUserCuteNumView = (ImageView) view.findViewById(R.id.cute_num_icon);
        mFansView = view.findViewById(R.id.id_fans_click_layout);
        mFavCountTv = (TextView) view.findViewById(R.id.id_fav_count_tv);
        mFansCountTv = (TextView) view.findViewById(R.id.id_fans_count_tv);
        mFriendCountTv = (TextView) view.findViewById(R.id.id_friend_count_tv);
        mUserHeadImage = (ImageView) view.findViewById(R.id.id_userinfo_portrait);
        mUserHeadImage.setOnClickListener(this);
        mSignView = view.findViewById(R.id.id_sign_view);
        mSignView.setOnClickListener(this);
        mVipHintText = (TextView) view.findViewById(R.id.txt_vip_hint);

        mMountHintText = (TextView) view.findViewById(R.id.txt_mount_hint);
        mFeedbackRedDotTv = (TextView) view.findViewById(R.id.feedback_red_dot_tv);
        mActivityView = view.findViewById(R.id.activity_view);
        mActivityDividerView = view.findViewById(R.id.activity_divider_view);
        mInviteLayout = view.findViewById(R.id.invite_layout);
        mInviteLayout.setOnClickListener(this);
        mSurveyLayout = view.findViewById(R.id.survey_layout);
        mSurveyHintView = (TextView) view.findViewById(R.id.txt_survey_hint);

        mUserinfoPager = (CompatibleViewPager) view.findViewById(R.id.id_userinfo_pager);
        // The list is cleared first so that recreating the view does not append a second pair of
        // pages to the same list.
        mFragmentList.clear();
        mFragmentList.add(MyUserInfoFragment.newInstance());
        mFragmentList.add(MyStarInfoFragment.newInstance());
        // The page titles come from a string array resource passed to the adapter along with the
        // two fragments. Child fragments use the child fragment manager so they are tied to this
        // fragment.
        String[] slidermenus = this.getResources()
                .getStringArray(R.array.refuse_friend_apply);
        mUserinfoPager.setAdapter(new UserInfoPagerAdapter(this.getChildFragmentManager(), slidermenus, mFragmentList));
        mUserinfoPager.setOnPageChangeListener(this);
        mIndicatorView = (LinearLayout) view.findViewById(R.id.id_indicator_view);
        // Adds one 6dp dot with a 6dp left margin per page. Only dot 0 starts green, because the
        // pager opens on page 0.
        for (int i = 0; i < mFragmentList.size(); ++i) {
            TextView textView = new TextView(getActivity());
            mIndicatorView.addView(textView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(6));
            layoutParams.leftMargin = DisplayUtils.dpToPx(6);
            textView.setLayoutParams(layoutParams);
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.shape_round_green_dot_bg);
            } else {
                textView.setBackgroundResource(R.drawable.shape_round_grey_dot_bg);
            }
        }

        // Only shows the dot when the cached unread count is positive. Hiding it is left to
        // onDataChanged and to the settings click.
        if (Cache.getNewFeedbackMsgCount() > 0) {
            mFeedbackRedDotTv.setVisibility(View.VISIBLE);
        }
        // From here on, each NOTIFY_FEEDBACK_MSG notification, such as the one sent from the
        // unread-count callback in onResume, calls onDataChanged.
        DataChangeNotification.getInstance()
                .register(IssueKey.NOTIFY_FEEDBACK_MSG, this);
        // The invite and survey entries are computed once per view creation, so later config
        // changes only appear when the view is rebuilt.
        showConfigurableView();

        return view;
    }

    private void showMount() {
        // Resolves the in-use mount name from two caches. It needs both the user's cars map and
        // the mount mall catalog; without the catalog, the count stays 0 and the empty text is
        // shown.
        mCurMillis = System.currentTimeMillis(); // 当前时间
        MyMountResult mountResult = Cache.getMyMount();
        // Count and name are reset on every call so that a stale name or count from an earlier
        // call cannot survive a cache change.
        mMountCount = 0;
        mCurMountName = "";
        if (mountResult != null && mountResult.getData() != null) {
            Map<String, Long> cars = mountResult.getData()
                    .getCars();
            if (cars != null && Cache.contains(ObjectCacheID.MOUNT_MALL)) {
                mMountCount = cars.size();
                // Keys of the cars map are mount ids as strings mapped to expiry values, plus
                // "curr" mapped to the in-use id. For example, {"curr":12, "12":T} names item 12
                // when T ≥ now.
                if (cars.containsKey(CUR_MOUNT)) {// 有使用中
                    mCurMountId = cars.get(CUR_MOUNT);
                    MountListResult mountList = Cache.getMountMall();
                    List<MountItem> mounts = new ArrayList<MountItem>();
                    // Both the on-sale and the no-longer-sold catalog lists are searched, so an
                    // owned mount that is off sale still shows its name.
                    mounts.addAll(mountList.getDataList());
                    mounts.addAll(mountList.getNoSaleDataList());
                    for (MountItem item : mounts) {
                        if (item.getId() == mCurMountId) {
                            String mCurMountKey = String.valueOf(mCurMountId);
                            if (cars.containsKey(mCurMountKey)) {// 已拥有
                                long expiredTime = cars.get(mCurMountKey);
                                // The expiry is compared with the current milliseconds, and the
                                // check includes its end point (now ≤ expiry still counts as
                                // valid).
                                if (mCurMillis > 0 && mCurMillis <= expiredTime) {// 未到期
                                    mCurMountName = item.getName();
                                }
                            }
                            // The search stops at the first catalog item with the matching id,
                            // whether or not that mount was owned and valid.
                            break;
                        }
                    }
                }
            }
        }
        String emptyString = getString(R.string.other_user_mount_empty);
        String mountName = TextUtils.isEmpty(mCurMountName) ? emptyString : mCurMountName;
        mMountHintText.setText(mountName);
    }

    @Override
    public void update() {
        LogUtils.debug(TAG, "update");
        updateUserInfo();
        showMount();
    }

    /**
     * Redraws only the mount hint, so a mount-list refresh does not touch the user header.
     */
    public void onUpdateMyMountList() {
        LogUtils.debug(TAG, "onUpdateMyMountList");
        showMount();
    }

    @Override
    public void onClick(View v) {
        boolean isLoggedIn = UserUtils.isLoggedIn();
        Intent intent = null;
        final int id = v.getId();
        switch (id) {
            case R.id.id_userinfo_portrait:
                if (UserUtils.isLoggedIn()) {
                    intent = new Intent(getActivity(), EditUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.id_userinfo_nickname:
                // A logged-in tap on the nickname does nothing here.
                if (!UserUtils.isLoggedIn()) {
                    entryLoginPage();
                }
                break;
            case R.id.vip_click_layout:
                if (isLoggedIn) {
                    intent = new Intent(getActivity(), MemberCenterActivity.class);
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.cute_num_click_layout:
                if (isLoggedIn) {
                    intent = new Intent(getActivity(), CuteNumBuyActivity.class);
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.mount_click_layout:
                if (isLoggedIn) {
                    // mMountCount comes from the last showMount call, not from a fresh cache read.
                    if (mMountCount > 0) {
                        intent = new Intent(getActivity(), MyMountActivity.class);
                    } else {
                        intent = new Intent(getActivity(), MountMallActivity.class);
                    }
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.game_click_layout:
                if (isLoggedIn) {
                    intent = new Intent(getActivity(), GameGridListActivity.class);
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.badge_click_layout:
                if (isLoggedIn) {
                    intent = new Intent(getActivity(), UserBadgeActivity.class);
                    intent.putExtra("user_id", UserUtils.getUserId());
                    intent.putExtra("is_myself", true);
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;
            case R.id.setting_click_layout:
                // isShown is true only when the dot and all of its ancestors are visible. While it
                // is true, the tap opens the feedback screen and hides the dot instead of opening
                // settings.
                if (mFeedbackRedDotTv.isShown()) {
                    ShowUtils.initFeedback();
                    FeedbackAPI.openFeedbackActivity(getActivity());
                    mFeedbackRedDotTv.setVisibility(View.INVISIBLE);
                } else {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
                break;
            case R.id.help_click_layout:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.live_button:
                LiveUtils.startLiveWithCheck(getActivity());
                break;
            case R.id.img_switch_view:
                startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
                break;
            case R.id.id_sign_view:
                // Opens the daily sign dialog only when logged in, when a sign record is cached
                // and when the host is MainActivity; otherwise the tap does nothing.
                if (UserUtils.isLoggedIn()) {
                    SignRecordResult signRecordResult = Cache.getSignRecord();
                    if (signRecordResult != null) {
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
                            ((MainActivity) fragmentActivity).showDailySignDialog(false, signRecordResult);
                        }
                    }
                }
                break;
            case R.id.survey_click_layout:
                // The survey entry has no login check, unlike the invite entry below.
                intent = new Intent(getActivity(), BannerActivity.class);
                intent.putExtra("title", mSurveyTitle);
                intent.putExtra("click_url", mSurveyUrl);
                startActivity(intent);
                break;
            case R.id.invite_layout:
                if (isLoggedIn) {
                    intent = new Intent(getActivity(), BannerActivity.class);
                    intent.putExtra("title", mInviteTitle);
                    intent.putExtra("click_url", mInviteUrl);
                    intent.putExtra("from_type", FROM_TYPE);
                    startActivity(intent);
                } else {
                    entryLoginPage();
                }
                break;

        }

        // 点击统计
        try {
            JSONObject eventData = new JSONObject();
            if (id == R.id.img_switch_view) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.ACCOUNT_SWITCH.getLabel());
                EventTracker.getInstance(BaseApplication.getContext())
                        .trackEvent("account", eventData);
            } else if (id == R.id.id_sign_view) {
                eventData.put("type",
                        SensorsConfig
                                .PersonalCenterType.SIGN.getLabel());
                EventTracker.getInstance(BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.id_userinfo_portrait) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.AVATAR.getLabel());
                EventTracker.getInstance(BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.live_button) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.START_LIVE.getLabel());
                EventTracker.getInstance(BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.survey_click_layout) {
                eventData.put("type", SensorsConfig.PersonalCenterType.SURVEY.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.invite_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.FRIEND_INVITE.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.vip_click_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.VIP_CENTER.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.cute_num_click_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.CUTE_NUM_BUY.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.mount_click_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.MOUNT_BUY.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.badge_click_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.BADGE.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.help_click_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.HELP.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            } else if (id == R.id.setting_click_layout) {
                eventData.put("type",
                        SensorsConfig.PersonalCenterType.SETTING.getLabel());
                EventTracker.getInstance(
                        BaseApplication.getContext())
                        .trackEvent("account",
                                eventData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {

        for (int i = 0; i < mFragmentList.size(); ++i) {
            mIndicatorView.getChildAt(i)
                    .setBackgroundResource(R.drawable.shape_round_grey_dot_bg);
            if (position == i) {
                mIndicatorView.getChildAt(i)
                        .setBackgroundResource(R.drawable.shape_round_green_dot_bg);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        if (isAdded()) {
            update();
        }
        // Requests the mount list when nothing is cached or when the stored MY_MOUNT value plus
        // one day (86400000 ms) is already in the past. A REQUEST_MY_MOUNT_LIST_SUCCESSED command
        // then reaches onUpdateMyMountList through the command map.
        if (Cache.getMyMount() == null || Cache.getExpiry(ObjectCacheID.MY_MOUNT) + 86400000L < System.currentTimeMillis()) {
            CommandCenter.getInstance()
                    .execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
        }
        // Errors and progress are ignored. On success, the first result is cast to Integer and
        // stored, and a notification then lets onDataChanged show or hide the red dot.
        FeedbackAPI.getFeedbackUnreadCount(Application.getContext(), null, new IWxCallback() {

            @Override
            public void onError(int arg0, String des) {
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onSuccess(Object... result) {
                if (result[0] != null) {
                    Cache.setNewFeedbackMsgCount((Integer) result[0]);
                    DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.NOTIFY_FEEDBACK_MSG, null);
                }
            }
        });
        // Both requests return early when logged out, so the badge hint and the social counts keep
        // their last values until the next logged-in refresh.
        requestUserBadge();
        requestSocialInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleLineView.setVisibility(View.VISIBLE);
            if (y <= distance) {
                mTitleView.setAlpha((float) y / distance);
                mTitleLineView.setAlpha((float) y / distance);
            } else {
                mTitleView.setAlpha(1f);
                mTitleLineView.setAlpha(1f);
            }
        }
    }

    /**
     * Fetches the badge list for the current user id and writes the total and the awarded count
     * into the badge hint. It skips the update when the fragment is detached or the result is
     * null.
     */
    private void requestUserBadge() {
        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.getUserBadge(UserUtils.getUserId())
                    .execute(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            UserBadgeResult userBadgeResult = (UserBadgeResult) result;
                            if (isDetached() || userBadgeResult == null) {
                                return;
                            }
                            List<UserBadgeResult.Data> dataList = userBadgeResult.getDataList();
                            long validBadgeCount = 0;
                            for (UserBadgeResult.Data data : dataList) {
                                // Counts only awarded badges. For example, 5 badges with 2 awarded
                                // are formatted into the hint as 5 and 2.
                                validBadgeCount = data.ismAward() ? ++validBadgeCount : validBadgeCount;
                            }
                            mBadgeCountText.setText(String.format(BaseApplication.getContext()
                                            .getString(R.string.badge_hint),
                                    dataList.size(), validBadgeCount));
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {

                        }
                    });
        }
    }

    /**
     * Fetches following, follower and friend counts with the access token. On success, a null data
     * block leaves the counters unchanged, while any failure resets all three to "0" unless the
     * fragment is detached.
     */
    private void requestSocialInfo() {
        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.getSocialInfo(UserUtils.getAccessToken())
                    .execute(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            SocialInfoResult socialInfoResult = (SocialInfoResult) result;
                            if (isDetached() || socialInfoResult == null) {
                                return;
                            }
                            SocialInfoResult.Data data = socialInfoResult.getData();
                            if (data != null) {
                                mFavCountTv.setText(data.getFollowings() + "");
                                mFansCountTv.setText(data.getFollowers() + "");
                                mFriendCountTv.setText(data.getFriends() + "");
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            if (isDetached()) {
                                return;
                            }
                            mFavCountTv.setText("0");
                            mFansCountTv.setText("0");
                            mFriendCountTv.setText("0");
                        }
                    });
        }
    }
}
