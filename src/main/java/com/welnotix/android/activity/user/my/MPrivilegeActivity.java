/*
 * Shows the signed-in user's M privilege level, upgrade progress and awarded badges, plus a
 * bundled HTML page. Each onResume issues a user-info command. When its success command arrives,
 * onUpdateUserInfo rebuilds the screen from the cached user info through initView. For a nonzero
 * level, initView then requests the medal counts asynchronously, and the callback fills in the
 * upgrade hint and the three badge rows. MVipLevel is written by initView and read later by that
 * callback, so the view setup must run before the request is sent.
 */
package com.welnotix.android.activity.user.my;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.UserMedalsResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class MPrivilegeActivity extends BaseSlideClosableActivity {

    private final String TAG = "MPrivilege";

    /**
     * Level read from the cached user info. 0 means no privilege, 1 to 3 are the ordinary levels,
     * and 4 is the top level, shown with icon_msuper.
     */
    private int MVipLevel;
    private long mUserId;

    /**
     * Badges per row. With three rows, at most 18 badges are shown.
     */
    private static final int SHOW_MAX_COUNT = 6;
    private static final int MARGIN_LEFT = 16;
    private static final int IMAGE_WIDTH = 40;
    /**
     * Medal targets used to work out how many more medals are needed. Level 1 counts silver and
     * gold medals, while levels 2 and 3 count gold medals only.
     */
    private static final int M1_UPGRADE_NUMBER = 3;
    private static final int M2_UPGRADE_NUMBER = 6;
    private static final int M3_UPGRADE_NUMBER = 9;

    private ImageView mMLevelImageView;
    private TextView mUpGradeTextView;

    private TableRow mBadgeViewOne;
    private TableRow mBadgeViewTwo;
    private TableRow mBadgeViewThree;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_privilege);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, so the screen is rebuilt whenever the user returns to
        // it.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder commandMapBuilder = CommandMapBuilder.of(this, map);
        // The handler is looked up by name, so onUpdateUserInfo must stay public, take no
        // arguments and keep this exact name.
        commandMapBuilder.register(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfo");
    }

    public void onUpdateUserInfo() {
        initView();
    }

    private void initView() {
        // Expects the cached user info and its data to be present by the time the success command
        // arrives; nothing here checks for null.
        mUserId = UserUtils.getUserInfo().getData().getId();
        MVipLevel = UserUtils.getUserInfo().getData().getMVip();
        mBadgeViewOne = (TableRow) findViewById(R.id.id_m_privilege_badge_row_one);
        mBadgeViewTwo = (TableRow) findViewById(R.id.id_m_privilege_badge_row_two);
        mBadgeViewThree = (TableRow) findViewById(R.id.id_m_privilege_badge_row_three);
        mMLevelImageView = (ImageView) findViewById(R.id.id_m_privilege_level);
        mUpGradeTextView = (TextView) findViewById(R.id.id_m_privilege_upgrade_hint);

        // Any nonzero value outside 1 to 4 keeps the icon_m1 default.
        if (MVipLevel != 0) {
            int resId = R.drawable.icon_m1;
            if (MVipLevel == 1) {
                resId = R.drawable.icon_m1;
            } else if (MVipLevel == 2) {
                resId = R.drawable.icon_m2;
            } else if (MVipLevel == 3) {
                resId = R.drawable.icon_m3;
            } else if (MVipLevel == 4) {
                resId = R.drawable.icon_msuper;
            }
            mMLevelImageView.setImageResource(resId);
            // Medals are fetched only for privileged users; level 0 gets the fixed placeholder
            // text below instead.
            requestUserMedals(mUserId);
        } else {
            ((TextView) findViewById(R.id.id_m_privilege_level_hint)).setText(getResources().getString(R.string.m_privilege_zero_level_hint));
            mUpGradeTextView.setText(getResources().getString(R.string.m_privilege_zero_upgrade_hint));
            mMLevelImageView.setVisibility(View.GONE);
            // Row one is cleared first, so a repeated initView call replaces the placeholder
            // rather than stacking a second one.
            mBadgeViewOne.removeAllViews();
            TextView noBadgeHint = new TextView(this);
            noBadgeHint.setText(getResources().getString(R.string.m_privilege_no_badge_hint));
            noBadgeHint.setTextColor(getResources().getColor(R.color.black_color_60));
            noBadgeHint.setTextSize(12);
            mBadgeViewOne.setGravity(Gravity.CENTER_HORIZONTAL);
            mBadgeViewOne.addView(noBadgeHint);
        }

        WebView webView = (WebView) findViewById(R.id.id_m_privilege_webview);
        webView.setInitialScale(100);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        String UA = webView.getSettings().getUserAgentString();
        // The app's suffix is appended to the web view's current user agent string.
        webView.getSettings().setUserAgentString(UA + EnvironmentUtils.getUserAgentSuffix());

        // The helper is attached to the web view before loadUrl starts loading the page.
        ReactJSObject jsInject = new ReactJSObject(null);
        jsInject.setJSObject(webView);

        webView.loadUrl("file:///android_asset/html/M_Privilege.html");
    }

    private void requestUserMedals(long userId){
        // An id of -1 is treated as no user, and no request is sent.
        if (userId != -1){
            UserSystemAPI.getUserMedals(userId).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    LogUtils.error("TAG","requestUserMedals Fail");

                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    UserMedalsResult userMedalsResult = (UserMedalsResult)baseResult;
                    if (userMedalsResult != null){
                        int count = 0;
                        String levelHint = "";
                        String levelName = "";
                        // Level 4 has no next level, so only the full-level hint is shown and no
                        // count is computed.
                        if (MVipLevel == 4) {
                            mUpGradeTextView.setText(getResources().getString(R.string.m_privilege_full_level_hint));
                        } else {
                            if (MVipLevel == 1) {
                                // Example: a level 1 user with 1 silver and 1 gold medal gets 3 -
                                // (1 + 1) = 1 medal still needed. If the user already holds more
                                // than the target, the count goes negative and is shown as it is.
                                count = M1_UPGRADE_NUMBER - (userMedalsResult.getData().getSilverMedal() + userMedalsResult.getData().getGoldMedal());
                                levelHint = getResources().getString(R.string.m_privilege_upgrade_silver_hint);
                                levelName = getResources().getString(R.string.m_level_2);
                            } else if (MVipLevel == 2) {
                                count = M2_UPGRADE_NUMBER - userMedalsResult.getData().getGoldMedal();
                                levelHint = getResources().getString(R.string.m_privilege_upgrade_gold_hint);
                                levelName = getResources().getString(R.string.m_level_3);
                            } else if (MVipLevel == 3) {
                                count = M3_UPGRADE_NUMBER - userMedalsResult.getData().getGoldMedal();
                                levelHint = getResources().getString(R.string.m_privilege_upgrade_gold_hint);
                                levelName = getResources().getString(R.string.m_level_4);
                            }

                            // levelHint is a format string that takes the integer count and then
                            // the level name. For a level outside 1 to 3, both stay empty, so the
                            // text is cleared.
                            mUpGradeTextView.setText(String.format(levelHint, count, levelName));
                        }
                        // Badges are shown for every privileged level, including 4, once the hint
                        // has been set.
                        List<UserMedalsResult.Badge> badgeList = userMedalsResult.getData().getBadgeList();
                        showUserBadge(badgeList);
                    }
                }
            });
        }
    }

    private void showUserBadge(List<UserMedalsResult.Badge> badgeList){
        int marginLeft = DisplayUtils.dpToPx(MARGIN_LEFT);
        int imgWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
        int count = 0;
        // All three rows are cleared first, so each call replaces the badges instead of appending
        // to them.
        mBadgeViewOne.removeAllViews();
        mBadgeViewTwo.removeAllViews();
        mBadgeViewThree.removeAllViews();

        // One params instance is shared by every badge: each badge is 40dp square with a 16dp left
        // margin, converted to pixels above.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                imgWidth, imgWidth);
        for (int i = 0; i < badgeList.size(); i++) {
            // Only awarded badges are shown and counted.
            if (badgeList.get(i).ismAward()){
                ImageView badge = new ImageView(this);
                ImageUtils.loadImage(badge,
                        badgeList.get(i).getmPicUrl(),
                        imgWidth,
                        imgWidth,
                        R.drawable.default_badge_img);
                badge.invalidate();

                params.setMargins(marginLeft, 0, 0, 0);
                // Rows fill six at a time, in order. For example, 14 awarded badges go 6 to row
                // one, 6 to row two and 2 to row three. After the 18th, further badges are created
                // but never added.
                if (count < SHOW_MAX_COUNT) {
                    mBadgeViewOne.addView(badge, params);
                    count++;
                } else if (count < SHOW_MAX_COUNT * 2) {
                    mBadgeViewTwo.addView(badge, params);
                    count++;
                } else if (count < SHOW_MAX_COUNT * 3) {
                    // Row three is made visible only when a badge actually lands in it.
                    mBadgeViewThree.setVisibility(View.VISIBLE);
                    mBadgeViewThree.addView(badge, params);
                    count++;
                }
            }
        }

        // An empty list, or one with no awarded badge, shows the same placeholder text as level 0.
        if (count == 0) {
            TextView noBadgeHint = new TextView(this);
            noBadgeHint.setText(getResources().getString(R.string.m_privilege_no_badge_hint));
            noBadgeHint.setTextColor(getResources().getColor(R.color.black_color_60));
            noBadgeHint.setTextSize(12);
            mBadgeViewOne.setGravity(Gravity.CENTER_HORIZONTAL);
            mBadgeViewOne.addView(noBadgeHint);
        }
    }
}
