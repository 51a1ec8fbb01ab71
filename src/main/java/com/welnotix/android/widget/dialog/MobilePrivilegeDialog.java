/*
 * Shows a full-width, bottom-anchored dialog for one of three live-room privileges (recommend
 * star, shut up room, spoof star), chosen by the LiveMenuItem given to the constructor. The caller
 * fills it by passing a server count result to the matching show method, which sets the title,
 * content, info or hint text and the button state. Clicking the button dismisses the dialog and
 * runs that item's action through a confirmation dialog and the cloud APIs. On success, the
 * recommend and spoof actions fetch the count again and feed it back into their show method. The
 * spoof action reads userLevel, which only showSpoofCount sets, so that method must run before a
 * spoof click can do anything.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShutupRoomCountResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.live.menu.LiveMenuItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Bottom sheet whose button action depends on menuItem; it also listens to its own action button.
 */
public class MobilePrivilegeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The constructor always replaces this default with the item the caller passes.
     */
    private LiveMenuItem menuItem = LiveMenuItem.RECOMMEND_STAR;
    private TextView titleView;
    private TextView contentView;
    private TextView infoView;
    private RoundTextView actionButton;

    private Context context;
    /**
     * Holds the count with its unit suffix. It is written only when the server reports more than
     * zero shut-up seconds, and only for the info line.
     */
    private String shutupCount;
    private String shutupSeconds;
    private TextView hintView;
    /**
     * Both recommend fields are reset at the start of every showRecommendCount, so stale values
     * never survive a refresh.
     */
    private String recommendMinutes;
    private int recommendCount;
    /**
     * Level derived from total coin spend. It stays 0 until showSpoofCount runs, and onClick
     * refuses the spoof action below level 30.
     */
    private long userLevel;

    /**
     * The context must be an Activity, because its WindowManager is cast out to size the window;
     * any other Context fails the cast.
     */
    public MobilePrivilegeDialog(Context context, LiveMenuItem menuItem) {
        super(context, R.layout.mobile_privilege_dialog);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the window to the full display width, pins it to the bottom, slides it with
        // AnimationDialog and turns off the dim behind it.
        lp.width = windowManager.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
        dialogWindow.setDimAmount(0f);
        this.context = context;
        this.menuItem = menuItem;
        titleView = (TextView) findViewById(R.id.id_mobile_privilege_title);
        contentView = (TextView) findViewById(R.id.id_mobile_privilege_content);
        infoView = (TextView) findViewById(R.id.id_mobile_privilege_info);
        hintView = (TextView) findViewById(R.id.id_mobile_privilege_hint);
        actionButton = (RoundTextView) findViewById(R.id.id_mobile_privilege_button);
        actionButton.setOnClickListener(this);

        // Only these three items get a button label; any other item keeps the label from the
        // layout and has no click action.
        if (this.menuItem == LiveMenuItem.RECOMMEND_STAR) {
            actionButton.setText(this.context.getString(R.string.recommend_star_button));
        } else if (this.menuItem == LiveMenuItem.SHUTUP_ROOM) {
            actionButton.setText(this.context.getString(R.string.start_shutup_room));
        }else if (this.menuItem==LiveMenuItem.SPOOF_STAR){
            actionButton.setText(this.context.getString(R.string.spoof_star_button));
        }
    }

    /**
     * Reads the current star's recommendation from LiveCommonData and combines it with the user's
     * remaining count. Any exception, such as missing room data, is swallowed and the views keep
     * their previous state.
     */
    public final void showRecommendCount(RecommendCountResult recommendCountResult) {
        try {
            RoomStarResult.Data singerInfo = LiveCommonData.getRoomStarResult().getData();
            long recommendId = singerInfo.getRecommend().getId();
            recommendMinutes = "";
            recommendCount = 0;
            if (recommendCountResult != null) {
                recommendCount = recommendCountResult.getData().getCount();
                // Dividing by 60d keeps the fraction, and the "#" pattern then rounds half-even.
                // For example, 90 seconds gives 1.5, shown as "2".
                double minutes = recommendCountResult.getData().getSecond() / 60d;
                DecimalFormat format = new DecimalFormat("#");
                recommendMinutes = format.format(minutes);
            }
            boolean enableButton = false;
            // A positive recommend id with time left means the star is already being recommended.
            // The remaining minutes are rounded up: a TTL of 61 seconds gives 61/60 ≈ 1.02, which
            // ceil turns into "2". The button stays disabled in this case.
            if (recommendId > 0 && singerInfo.getRecommend().getTTL() > 0) {
                DecimalFormat ttlFormat = new DecimalFormat("#");
                contentView.setText(formatMessage(R.string.star_data_card_of_recommend, ttlFormat.format(Math.ceil(singerInfo.getRecommend().getTTL() / 60d))));
            } else {
                contentView.setText(R.string.star_data_card_wait_recommend);
                // The button is enabled only when no recommendation is running and the user still
                // has at least one recommendation left.
                if (recommendCount > 0) {
                    enableButton = true;
                }
            }
            updateButtonState(enableButton);
            // recommendMinutes is empty only when no result was passed. So the info line shows
            // whenever a result exists, even with zero counts, and the hint shows otherwise.
            if (!StringUtils.isEmpty(recommendMinutes)) {
                infoView.setText(formatMessage(R.string.star_data_card_recommend_info, recommendMinutes, recommendCount));
                infoView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null result is treated as zero count and zero seconds, which shows the hint and leaves the
     * button disabled.
     */
    public final void showShutupRoomCount(ShutupRoomCountResult shutupRoomCountResult) {
        int shutupCount = 0;
        int shutupSecond = 0;
        boolean enabled = false;
        if (shutupRoomCountResult != null) {
            ShutupRoomCountResult.Data data = shutupRoomCountResult.getData();
            shutupCount = data.getCount();
            shutupSecond = data.getSec();
        }
        titleView.setText(context.getString(R.string.shutup_room_title));
        contentView.setText(context.getString(R.string.shutup_room_content));
        // With no shut-up duration the hint replaces the info line, and the button stays disabled
        // whatever the count is.
        if (shutupSecond <= 0) {
            hintView.setText(context.getString(R.string.shutup_room_hint));
            hintView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
        } else {
            // Units are appended before formatting, so formatMessage highlights the number and its
            // unit together, for example "3次".
            this.shutupSeconds = shutupSecond + "秒";
            this.shutupCount = shutupCount + "次";
            infoView.setText(formatMessage(R.string.shutup_room_info_text, this.shutupCount, this.shutupSeconds));
            infoView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            // With a positive duration, the button is enabled only while at least one use remains.
            if (shutupCount > 0) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        updateButtonState(enabled);
    }

    /**
     * Computes the remaining uses as 3 minus the used count from the server. For example, 1 used
     * gives 2 left. A null result leaves 0, which shows the hint.
     */
    public final void showSpoofCount(SpoofCountResult spoofCountResult) {
        int spoofCount = 0;
        boolean enabled = false;
        if (spoofCountResult != null) {
            spoofCount = 3 - spoofCountResult.getCount();
        }
        // Refreshes userLevel from the logged-in user's total coin spend; onClick checks this
        // value later.
        userLevel=LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
        titleView.setText(context.getString(R.string.spoof_star));
        contentView.setText(context.getString(R.string.star_data_card_wait_spoof));
        // Both level 30 and at least one remaining use are required. On this branch spoofCount is
        // already positive, so the button always ends up enabled.
        if (userLevel>=30&&spoofCount>0){
            // The literal 5 and the remaining count are the two format arguments, and both get
            // highlighted.
            infoView.setText(formatMessage(R.string.star_data_card_spoof_info,5,spoofCount));
            infoView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            if (spoofCount>0){
                enabled=true;
            }else {
                enabled=false;
            }
            updateButtonState(enabled);
        }else {
            hintView.setText(context.getString(R.string.star_data_card_spoof_hint));
            hintView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            updateButtonState(false);
        }
    }

    /**
     * The privilege dialog is dismissed first, and then any confirmation or request for the
     * current menuItem follows.
     */
    @Override
    public void onClick(View view) {
        dismiss();
        if (menuItem == LiveMenuItem.RECOMMEND_STAR) {
            StandardDialog alertDialog = new StandardDialog(getContext());
            alertDialog.setMainContentText("您将推荐该主播");
            alertDialog.setConfirmText(getContext().getString(R.string.ok));
            // The recommend request is sent from the checkbox callback that StandardDialog
            // invokes. The checkbox's initial state comes from ShowConfig.
            alertDialog.showCheckBox(new StandardDialog.OnCheckBoxClickListener() {
                @Override
                public final void onCheckBoxClick(boolean isChecked) {
                    if (UserUtils.hasAccessToken()) {
                        // Stores the chosen visibility so it can be read back as a preference,
                        // then sends it to the server as 1 or 0.
                        Preferences.edit().putBoolean("recomm_star_visibility_state", isChecked).apply();
                        UserManageAPI.recommendUser(UserUtils.getAccessToken(), LiveCommonData.getRoomId(), (isChecked) ? 1 : 0).enqueue(new RequestCallback<BaseResult>() {

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                PromptUtils.showLongToast("推荐成功");
                                if (UserUtils.hasAccessToken()) {
                                    // After a successful recommend, the count is fetched again and
                                    // pushed through showRecommendCount, so the views reflect the
                                    // new state if the dialog is shown again.
                                    UserManageAPI.getRecommendCount(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                                        @Override
                                        public void onRequestFailure(BaseResult result) {

                                        }

                                        @Override
                                        public void onRequestSuccess(BaseResult result) {
                                            // Assumes the count endpoint delivers a
                                            // RecommendCountResult; the failure callback ignores
                                            // the result.
                                            RecommendCountResult recommend = (RecommendCountResult) result;
                                            showRecommendCount(recommend);
                                        }
                                    });
                                }
                                // Sends a Sensors Analytics event. The user and star ids are added
                                // only when positive, and JSON errors are only printed so the
                                // toast has already appeared.
                                try {
                                    JSONObject properties = new JSONObject();
                                    if (UserUtils.getUserId() > 0) {
                                        properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                    }
                                    if (LiveCommonData.getRoomId() > 0) {
                                        properties.put("starId", String.valueOf(LiveCommonData.getRoomId()));
                                    }
                                    properties.put("client_type", "Android");
                                    properties.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_STAR.getLabel());
                                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("privilege_operation", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // handleResultCode returning false means the code was not handled
                                // elsewhere, so a generic network error toast is shown.
                                if (!AppUtils.handleResultCode(result.getCode())) {
                                    PromptUtils.showToast(R.string.internet_error);
                                }
                            }
                        });
                    }
                }
            }, ShowConfig.isRecommendCheckBoxChecked());
            alertDialog.show();
        } else if (menuItem == LiveMenuItem.SHUTUP_ROOM) {
            // Shutting up a room needs a valid room id and a non-empty token. Success is silent,
            // and only the "already shut up" error code produces a prompt.
            if (LiveCommonData.getRoomId() > 0) {
                String accessToken = UserUtils.getAccessToken();
                if (!StringUtils.isEmpty(accessToken)) {
                    UserSystemAPI.shutupRoom(accessToken, LiveCommonData.getRoomId()).enqueue(new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            if (result != null && result.getCode() == ResultCode.ERROR_OCCUR_SHUT_UP.getCode()) {
                                StandardPromptDialog dialog = new StandardPromptDialog(MobilePrivilegeDialog.this.getContext(), null);
                                dialog.setBuyingPrompt(R.string.in_shutup_room);
                                dialog.setSureButtonText(R.string.just_know_about_text);
                                dialog.show();
                            }
                        }
                    });
                }
            }
        } else if (menuItem == LiveMenuItem.SPOOF_STAR) {
            if (LiveCommonData.getRoomId() > 0) {
                // userLevel is the value last set by showSpoofCount. Without that call it is 0 and
                // the click does nothing beyond dismissing.
                if (userLevel>=30){
                    StandardDialog alertDialog = new StandardDialog(getContext());
                    alertDialog.setMainContentText("您将吞噬该主播");
                    alertDialog.setConfirmText(getContext().getString(R.string.ok));
                    alertDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserUtils.hasAccessToken()) {
                                PublicAPI.spoofRoom(LiveCommonData.getRoomId(), UserUtils.getAccessToken()).enqueue(new RequestCallback<BaseResult>() {
                                    @Override
                                    public void onRequestSuccess(BaseResult result) {
                                        PromptUtils.showLongToast("吞噬成功");
                                        if (UserUtils.hasAccessToken()){
                                            // Re-fetches the remaining spoof count after success.
                                            // Both callbacks pass the result into showSpoofCount,
                                            // which treats null as zero remaining.
                                            PublicAPI.getSpoofCount(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                                                @Override
                                                public void onRequestSuccess(BaseResult result) {
                                                    SpoofCountResult spoofCountResult= (SpoofCountResult) result;
                                                    showSpoofCount(spoofCountResult);
                                                }

                                                @Override
                                                public void onRequestFailure(BaseResult result) {
                                                    SpoofCountResult spoofCountResult= (SpoofCountResult) result;
                                                    showSpoofCount(spoofCountResult);
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onRequestFailure(BaseResult result) {
                                        // Codes 7 (lacks the required rank) and 8 (no uses left)
                                        // get specific toasts. Other codes fall back to
                                        // handleResultCode and then to the network error toast.
                                        if (result.getCode()==7) {
                                            PromptUtils.showLongToast("不是创世之神没有该特权");
                                        }else if (result.getCode()==8){
                                            PromptUtils.showLongToast("次数不足");
                                        }else if (!AppUtils.handleResultCode(result.getCode())) {
                                                PromptUtils.showToast(R.string.internet_error);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    alertDialog.show();
                }

            }
        }


    }


    /**
     * Recolors the rounded button through its delegate: purple with a lighter pressed shade when
     * enabled, and the same grey for both states when disabled. The text is always white.
     * setEnabled also blocks clicks while disabled.
     */
    private void updateButtonState(boolean enable) {
        if (actionButton != null) {
            RoundViewDelegate roundViewDelegate = actionButton.getDelegate();
            int color, pressedColor, textColor, pressedTextColor;
            if (enable) {
                color = getColorOf(R.color.sliding_tab_live_purple);
                pressedColor = getColorOf(R.color.sliding_tab_live_80p_purple);
                textColor = getColorOf(R.color.white);
                pressedTextColor = getColorOf(R.color.white);
            } else {
                color = getColorOf(R.color.color_mobile_privilege_bt_no_enabled);
                pressedColor = getColorOf(R.color.color_mobile_privilege_bt_no_enabled);
                textColor = getColorOf(R.color.white);
                pressedTextColor = getColorOf(R.color.white);
            }
            roundViewDelegate.setSolidColor(color);
            roundViewDelegate.setPressedColor(pressedColor);
            roundViewDelegate.setPressedTextColor(pressedTextColor);
            actionButton.setTextColor(textColor);
            actionButton.setEnabled(enable);
        }
    }

    // Highlights each formatted argument inside the resulting text
    private SpannableString formatMessage(@StringRes int resId, Object... args) {
        // The text is formatted first, and then each argument's string is searched for in order to
        // place the spans.
        String messageFormat = context.getResources().getString(resId);
        String message = String.format(messageFormat, args);
        SpannableString spannableString = new SpannableString(message);
        // Holds the absolute offset in the full text where the still-unsearched tail begins.
        int appened = 0;
        for (Object argument : args) {
            String argumentStr = String.valueOf(argument);
            // indexOf runs on the remaining tail, so each argument matches its first occurrence
            // after the previous argument, which can also be inside template text. For "2 min, 3
            // left" with args "2" and 3: "2" spans 0–1 and the tail becomes " min, 3 left" at
            // offset 1, so "3" is found at tail index 6 and spans 7–8.
            int start = message.indexOf(argumentStr) + appened;
            int end = start + argumentStr.length();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.campaign_box_normal)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each argument is shown in the campaign_box_normal color and at 1.2 times the
            // surrounding text size.
            spannableString.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Cuts the tail just past the current match so a repeated value is not found again at
            // the same spot.
            message = message.substring(end - appened);
            appened += end;
        }
        return spannableString;
    }

    @SuppressWarnings("deprecation")
    private int getColorOf(@ColorRes int resId) {
        return context.getResources().getColor(resId);
    }

}
