/*
 * Presents duration options for removing a user from the current live room and sends the chosen
 * one to the server. The constructor reads the viewer's spending-derived level, privilege type,
 * audience relation and guard status, and hides options and their dividers to match. onClick maps
 * the tapped option to a minute count, enqueues UserManageAPI.kickUser with a kickCallback holding
 * that count, and dismisses at once. The callback later shows a prompt naming the user and the
 * duration, or hands the failure code to AppUtils.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 功能描述:房间中踢出用户的功能对话框
 */
public class KickDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Option views. Clicks on each one go to onClick, and their visibility is decided once in the
     * constructor.
     */
    private TextView kickTenMinsText = null;
    private TextView kickFiveMinsText = null;
    private TextView kickZeroMinsText = null;
    private TextView kickAhourText = null;
    private TextView kickTwelveHoursText = null;

    /**
     * Each divider is hidden together with the option it sits beside. The five-minute option has
     * no divider, and no branch here ever hides it.
     */
    private View kickZeroMinsTextSeperator = null;
    private View kickTenMinsTextSeperator = null;
    private View kickAhourTextSeperator = null;
    
    private View kickTwelveHoursTextSeperator = null;

    /**
     * Id of the user to remove, sent with every request from onClick. userName is used only in the
     * success prompt.
     */
    private long targetUserId;

    private String userName;

    private boolean isOperatorOrLord;

    public KickDialog(Context context, long targetUserId, String targetUserName) {
        super(context, R.layout.kick);

        kickZeroMinsText = (TextView) findViewById(R.id.kick_zero);
        kickFiveMinsText = (TextView) findViewById(R.id.kick_five);
        kickTenMinsText = (TextView) findViewById(R.id.kick_ten);
        kickAhourText = (TextView) findViewById(R.id.kick_a_hour);
        kickTwelveHoursText = (TextView) findViewById(R.id.kick_twelve_hours);

        kickZeroMinsText.setOnClickListener(this);
        kickFiveMinsText.setOnClickListener(this);
        kickTenMinsText.setOnClickListener(this);
        kickAhourText.setOnClickListener(this);
        kickTwelveHoursText.setOnClickListener(this);

        kickZeroMinsTextSeperator = findViewById(R.id.kick_zero_divider);
        kickTenMinsTextSeperator = findViewById(R.id.kick_ten_divider);
        kickAhourTextSeperator = findViewById(R.id.kick_a_hour_divider);
        kickTwelveHoursTextSeperator = findViewById(R.id.kick_twelve_hour_divider);
        
        this.targetUserId = targetUserId;

        this.userName = targetUserName;

        this.isOperatorOrLord = true;

        // The level is derived from the current user's total coin spend through LevelUtils.
        long userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();

        UserRole role = UserUtils.getUserInfo().getData().getPrivType();

        AudienceListResult audienceListResult = LiveCommonData.getAudienceListResult();

        int relation = AudienceUtils.getAudienceRelation(UserUtils.getUserId(), LiveCommonData.getStarId(),
                audienceListResult);

        // Ordinary viewers (not an operator, audience relation value other than 4, not a guard of
        // this room) get only the short durations. Levels 26 and 27 keep zero and five minutes,
        // and 28 and 29 also keep ten. Any other level returns early and leaves every option as
        // laid out.
        if (UserRole.OPERATER != role && relation != 4 && !UserUtils.isGuardStar(LiveCommonData.getRoomId())) {
            // For example, a level 27 ordinary viewer loses ten minutes here and then an hour and
            // twelve hours below, so only zero and five remain.
            if (userLevel == 26L || userLevel == 27L) {
                kickTenMinsText.setVisibility(View.GONE);
                kickTenMinsTextSeperator.setVisibility(View.GONE);
            } else if (userLevel != 29L && userLevel != 28L) {
                return;
            }
            kickAhourText.setVisibility(View.GONE);
            kickAhourTextSeperator.setVisibility(View.GONE);
            kickTwelveHoursText.setVisibility(View.GONE);
            kickTwelveHoursTextSeperator.setVisibility(View.GONE);
        } else if (userLevel < 26L) {
            kickZeroMinsTextSeperator.setVisibility(View.GONE);
            kickZeroMinsText.setVisibility(View.GONE);
            kickTenMinsText.setVisibility(View.GONE);
            kickTenMinsTextSeperator.setVisibility(View.GONE);
        } else if (userLevel == 26L || userLevel == 27L) {
            kickTenMinsText.setVisibility(View.GONE);
            kickTenMinsTextSeperator.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the token and room id at click time and sends one request for the tapped option's
     * minute value (0, 5, 10, 60 or 720). It then dismisses immediately without waiting for the
     * response. A click on any other view sends nothing but still dismisses.
     */
    public void onClick(View v) {
        String token = UserUtils.getAccessToken();
        long userId = this.targetUserId;
        long roomId = LiveCommonData.getRoomId();

        int resId = v.getId();
        if (resId == R.id.kick_zero) {
            UserManageAPI.kickUser(token, roomId, userId, 0).enqueue(new KickDialog.kickCallback(0));
        } else if (resId == R.id.kick_five) {
            UserManageAPI.kickUser(token, roomId, userId, 5).enqueue(new KickDialog.kickCallback(5));
        } else if (resId == R.id.kick_ten) {
            UserManageAPI.kickUser(token, roomId, userId, 10).enqueue(new KickDialog.kickCallback(10));
        } else if (resId == R.id.kick_a_hour) {
            UserManageAPI.kickUser(token, roomId, userId, 60).enqueue(new KickDialog.kickCallback(60));
        } else if (resId == R.id.kick_twelve_hours) {
            UserManageAPI.kickUser(token, roomId, userId, 720).enqueue(new KickDialog.kickCallback(720));
        }

        this.dismiss();
    }

    /**
     * Carries the requested minute count so the success prompt can name the matching duration. As
     * an inner class it reads the dialog's user name and context, even after the dialog has been
     * dismissed.
     */
    private class kickCallback
            implements RequestCallback<BaseResult> {
        private int minutes;

        public kickCallback(int minutes) {
            this.minutes = minutes;
        }

        public void onRequestSuccess(BaseResult result) {
            String name = KickDialog.this.userName;
            String string;
            // Any count other than 0, 5, 10 or 60 falls through to the twelve-hour text, which
            // covers the 720 sent by onClick.
            if (this.minutes == 0) {
                string = KickDialog.this.getContext()
                        .getString(R.string.kick);
            } else if (this.minutes == 5) {
                string = KickDialog.this.getContext()
                        .getString(R.string.kick_five_minutes);
            } else if (this.minutes == 10) {
                string = KickDialog.this.getContext()
                        .getString(R.string.kick_ten_minutes);
            } else if (this.minutes == 60) {
                string = KickDialog.this.getContext()
                        .getString(R.string.kick_a_hour);
            } else {
                string = KickDialog.this.getContext()
                        .getString(R.string.kick_twelve_hours);
            }

            // Only the leading user name is coloured. For a 4-character name the span covers
            // indices 0 to 4, and the duration text keeps the default colour.
            SpannableString prompt = new SpannableString(name + " 已被" + string);
            prompt.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x99, 0xcc)), 0, name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StandardPromptDialog dialog = new StandardPromptDialog(KickDialog.this.getContext(),
                    null);
            dialog.setBuyingPrompt(prompt);
            dialog.setSureButtonText(KickDialog.this.getContext().getString(
                    R.string.just_know_about_text));
            dialog.show();
        }

        /**
         * Failures show no prompt here; the result code goes to AppUtils.handleResultCode.
         */
        public void onRequestFailure(BaseResult result) {
            AppUtils.handleResultCode(result.getCode());
        }
    }
}
