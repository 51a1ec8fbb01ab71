/*
 * Lets the current user mute a target viewer in the live room for 5, 10, 60 or 720 minutes, or
 * lift a mute, through UserManageAPI. The constructor binds the four duration options and the
 * recover option. It then hides some options according to the caller's role, audience relation,
 * VIP type and spending level. Each tap sends one request and closes the dialog at once.
 * ShutUpCallback later shows a prompt on the resumed activity with the target's nickname in color
 * and the chosen duration, or hands a failure code to AppUtils.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

public class ShutUpDialog extends BaseDialog implements View.OnClickListener {

    private TextView fiveMinuteView = null;
    private TextView tenMinuteView = null;
    private TextView hourView = null;
    private TextView twelveHourView = null;
    private View tenMinuteDivider = null;
    private View hourDivider = null;
    private View twelveHourDivider = null;
    private long targetUserId;
    private String targetUserName;

    private boolean initialized = false;

    public ShutUpDialog(Context context, long targetUserId, String targetUserName) {
        super(context, R.layout.shutup);
        fiveMinuteView = (TextView) findViewById(R.id.shut_up_five);
        tenMinuteView = (TextView) findViewById(R.id.shut_up_ten);
        hourView = (TextView) findViewById(R.id.shut_up_a_hour);
        twelveHourView = (TextView) findViewById(R.id.shut_up_twelve_hours);
        tenMinuteDivider = findViewById(R.id.shut_up_ten_divider);
        hourDivider = findViewById(R.id.shut_up_a_hour_divider);
        twelveHourDivider = findViewById(R.id.shut_up_twelve_hour_divider);
        fiveMinuteView.setOnClickListener(this);
        tenMinuteView.setOnClickListener(this);
        hourView.setOnClickListener(this);
        twelveHourView.setOnClickListener(this);

        TextView recoverView = (TextView) findViewById(R.id.recover);
        recoverView.setVisibility(View.VISIBLE);
        recoverView.setOnClickListener(this);
        this.targetUserId = targetUserId;
        this.targetUserName = targetUserName;

        initialized = true;
        // Needs logged-in user info, because getUserInfo().getData() is dereferenced here and
        // below with no null check.
        UserRole userRole = UserUtils.getUserInfo().getData().getPrivType();
        AudienceListResult audienceListResult = LiveCommonData.getAudienceListResult();

        int relation = AudienceUtils.getAudienceRelation(UserUtils.getUserId(), LiveCommonData.getRoomId(), audienceListResult);
        // Privileged path: operators, relation 4, the room's star, listed audience members, or any
        // VIP; it returns early, so the level rules further down never apply to them.
        if (UserRole.OPERATER == userRole || relation == 4
                || UserUtils.isCurrentUser(LiveCommonData.getStarId())
                || AudienceUtils.isUserInAudience(UserUtils.getUserId(), audienceListResult)
                || UserUtils.getVipType() != VipType.NONE) {
            long level = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
            // On this path only the ten-minute option can be hidden, below level 26 or at 26 and
            // 27; for example level 27 sees 5, 60 and 720 minutes, and level 30 sees all four.
            if (level >= 26) {
                if (level == 26 || level == 27) {
                    tenMinuteView.setVisibility(View.GONE);
                    tenMinuteDivider.setVisibility(View.GONE);
                }
            } else {
                tenMinuteView.setVisibility(View.GONE);
                tenMinuteDivider.setVisibility(View.GONE);
            }
            return;
        }


        // Everyone else: level 26 or 27 keeps only five minutes, 28 or 29 keeps five and ten
        // minutes, and any other level keeps all four options.
        long userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
        if (userLevel == 26 || userLevel == 27) {
            tenMinuteView.setVisibility(View.GONE);
            tenMinuteDivider.setVisibility(View.GONE);
            hourView.setVisibility(View.GONE);
            hourDivider.setVisibility(View.GONE);
            twelveHourView.setVisibility(View.GONE);
            twelveHourDivider.setVisibility(View.GONE);
        } else if (userLevel == 29 || userLevel == 28) {
            hourView.setVisibility(View.GONE);
            hourDivider.setVisibility(View.GONE);
            twelveHourView.setVisibility(View.GONE);
            twelveHourDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // A value of 0 marks a recover request to ShutUpCallback.
        int minutes = 0;
        String token = UserUtils.getAccessToken();
        long starId = LiveCommonData.getStarId();

        int id = v.getId();
        if (id == R.id.shut_up_five) {
            minutes = 5;
            UserManageAPI.shutUpUser(token, starId, this.targetUserId, minutes).execute(new ShutUpCallback(minutes));
        } else if (id == R.id.shut_up_ten) {
            minutes = 10;
            UserManageAPI.shutUpUser(token, starId, this.targetUserId, minutes).execute(new ShutUpCallback(minutes));
        } else if (id == R.id.shut_up_a_hour) {
            minutes = 60;
            UserManageAPI.shutUpUser(token, starId, this.targetUserId, minutes).execute(new ShutUpCallback(minutes));
        } else if (id == R.id.shut_up_twelve_hours) {
            minutes = 60 * 12;
            UserManageAPI.shutUpUser(token, starId, this.targetUserId, minutes).execute(new ShutUpCallback(minutes));
        } else if (id == R.id.recover) {
            UserManageAPI.recoverUser(token, starId, this.targetUserId).execute(new ShutUpCallback(0));
        }

        // Closes on every click, including clicks on other views, before the request returns; the
        // callback then uses getContext and the resumed activity.
        this.dismiss();
    }

    private class ShutUpCallback implements RequestCallback<BaseResult> {

        private int duration;

        public ShutUpCallback(int duration) {
            this.duration = duration;
        }

        @Override
        public void onRequestSuccess(BaseResult result) {
            String shutUpTime;
            String shutInfo = getContext().getString(R.string.shut_up_info);
            String nickName = " " + targetUserName + " ";

            // 0 selects the recover text, and any positive value other than 5, 10 or 60 falls
            // through to the twelve-hour text.
            if (this.duration > 0) {
                if (this.duration == 5) {
                    shutUpTime = getContext().getString(R.string.shut_up_five_minutes);
                } else if (this.duration == 10) {
                    shutUpTime = getContext().getString(R.string.shut_up_ten_minutes);
                } else if (this.duration == 60) {
                    shutUpTime = getContext().getString(R.string.shut_up_a_hour);
                } else {
                    shutUpTime = getContext().getString(R.string.shut_up_twelve_hours);
                }
            } else {
                shutUpTime = getContext().getString(R.string.recover);
            }

            // The color span covers the nickname together with its padding spaces; for example, a
            // 6-character info string and the name "Amy" give " Amy " at 6 to 11.
            final int startIndex = shutInfo.length();
            final int endIndex = (shutInfo + nickName).length();
            SpannableString shutInfoString = new SpannableString(shutInfo + nickName + shutUpTime);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF0099CC);
            shutInfoString.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The prompt is shown only while some activity is resumed; otherwise the success is
            // not reported to the user.
            Activity activity = ActivityManager.getInstance().getResumedActivity();
            if (activity != null) {
                StandardPromptDialog promptDialog = new StandardPromptDialog(activity, null);
                promptDialog.setBuyingPrompt(shutInfoString);
                promptDialog.setSureButtonText(activity.getString(R.string.just_know_about_text));
                promptDialog.show();
            }
        }

        @Override
        public void onRequestFailure(BaseResult result) {
            // Failures are reported only by passing the result code to AppUtils.
            AppUtils.handleResultCode(result.getCode());
        }

    }
}
