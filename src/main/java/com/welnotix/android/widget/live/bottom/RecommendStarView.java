/*
 * Shows the viewer's remaining star recommendations and the current recommendation status of the
 * room's star, and lets a logged-in viewer spend one. A count request fills recommendCount and
 * minutesText when the view inflates, and again on each REQUEST_USER_INFO_SUCCESS command. Room
 * star info and gift chat messages arriving through DataChangeNotification update the status line.
 * After each of these events, the submit button's look and enabled state are recomputed from
 * recommendCount and isRecommending. Observers and the command are bound in onAttachedToWindow and
 * released in onDetachedFromWindow, so events reach the view only while it is attached.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.text.DecimalFormat;

public class RecommendStarView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {


    /**
     * True while the room's star is shown as currently recommended. It is set from star info or
     * after a successful recommendation, and it keeps the button disabled when a later count
     * response arrives.
     */
    private boolean isRecommending = false;
    /**
     * Recommendations the viewer has left, taken from the last count request. After each
     * successful recommendation it is decremented locally rather than fetched again.
     */
    int recommendCount;
    /**
     * Recommendation length in whole minutes, as text, from the last successful count request.
     * Both hints reuse it after a recommendation succeeds.
     */
    String minutesText;
    private RoundTextView submitButton;

    public RecommendStarView(Context context) {
        super(context);
    }

    public RecommendStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first hint shows the star's recommendation status; the second shows the viewer's
     * remaining count and recommendation length.
     */
    TextView recommendOneHint;
    TextView recommendTwoHint;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up before the count request below starts, so its callbacks can
        // write to them when it returns.
        recommendOneHint = (TextView) findViewById(R.id.recommend_one_hint);
        recommendTwoHint = (TextView) findViewById(R.id.recommend_two_hint);
        submitButton = (RoundTextView) findViewById(R.id.recommend_submit);
        submitButton.setOnClickListener(this);
        getRecommendCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this);
        // The method is named here by a string, so renaming getRecommendCount requires changing
        // this string as well.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_USER_INFO_SUCCESS, "getRecommendCount").bind();
    }

    /**
     * Does nothing when logged out, leaving the hints and button as inflated. On success the
     * server's seconds are divided by 60 and formatted with the pattern "#", which rounds
     * half-even: 90 s gives 1.5 and shows "2", while 150 s gives 2.5 and also shows "2".
     */
    public void getRecommendCount() {
        if (UserUtils.isLoggedIn()) {
            UserManageAPI.getRecommendCount(UserUtils.getAccessToken()).execute(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult data) {
                    // On failure the count is unknown, so a generic hint is shown and the button
                    // is disabled.
                    recommendTwoHint.setText(getResources().getString(R.string.star_data_card_recommend_hint));
                    updateSubmitState(false);
                }

                @Override
                public void onRequestSuccess(BaseResult data) {
                    RecommendCountResult r = (RecommendCountResult) data;
                    recommendCount = r.getData().getCount();
                    double minutes = (double) r.getData().getSecond() / 60;
                    DecimalFormat decimalFormat = new DecimalFormat("#");
                    minutesText = decimalFormat.format(minutes);
                    recommendTwoHint.setText(formatHighlighted(R.string.star_data_card_recommend_info, R.color.sliding_tab_live, minutesText, recommendCount));
                    // Enabled only when recommendations are left and no recommendation is already
                    // running for this star.
                    updateSubmitState(recommendCount > 0 && !isRecommending);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view from every key it was added under on attach, both of them.
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            try {
                // Any exception from missing result data is swallowed, which leaves the hint and
                // button unchanged.
                RoomStarResult result = LiveCommonData.getRoomStarResult();
                RoomStarResult.Data data = result.getData();


                // A recommendation counts as running only when it has a positive id and a positive
                // remaining TTL in seconds.
                if (data.getRecommend().getId() > 0 && data.getRecommend().getTTL() > 0) {
                    DecimalFormat decimalFormat = new DecimalFormat("#");
                    long second = data.getRecommend().getTTL();
                    double minutes = (double) second / 60;
                    // Rounded up so that a partial minute still shows: a TTL of 61 s gives 1.02
                    // and shows "2".
                    minutes = Math.ceil(minutes);
                    recommendOneHint.setText(formatHighlighted(R.string.star_data_card_of_recommend, R.color.campaign_box_normal, decimalFormat.format(minutes)));
                    isRecommending = true;
                    updateSubmitState(false);
                } else {
                    recommendOneHint.setText(getResources().getString(R.string.star_data_card_wait_recommend));
                    isRecommending = false;
                    // No recommendation is running, so the button depends only on the remaining
                    // count.
                    updateSubmitState(recommendCount > 0);
                }
            } catch (Exception e) {
            }
        } else if (IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE.equals(key)) {
            if (value instanceof Message.SendGiftModel) {
                Message.SendGiftModel sendGiftModel = (Message.SendGiftModel) value;
                // The level comes from the gift sender's total coin spend, not from the viewer's.
                long coinSpendTotal = sendGiftModel.getData().getFrom().getFinance().getCoinSpendTotal();
                String levelName = LevelUtils.userLevelOf(coinSpendTotal).levelName();
                // recommendation duration in minutes, by the sender's level
                long minutes = 30;
                // Level names not listed here keep the default of 30 minutes. The listed names map
                // to 30, 60 or 90 minutes.
                if (levelName.equals("王爷") || levelName.equals("皇帝")) {
                    minutes = 30;
                } else if (levelName.equals("大帝")) {
                    minutes = 60;
                } else if (levelName.equals("玉帝")) {
                    minutes = 60;
                } else if (levelName.equals("天尊")) {
                    minutes = 90;
                }
                recommendOneHint.setText(formatHighlighted(R.string.star_data_card_of_recommend, R.color.campaign_box_normal, String.valueOf(minutes)));
                // Disables the button without setting isRecommending, so a later count response
                // can enable it again.
                updateSubmitState(false);
            }
        }
    }

    /**
     * Every path that changes availability calls this. Enabled uses the highlighted background,
     * orange border and white text; disabled uses the black_color_20 and black_color_30 tones. The
     * null check skips styling if the button has not been found.
     */
    private void updateSubmitState(boolean enable) {
        if (submitButton != null) {
            RoundViewDelegate delegate = submitButton.getDelegate();
            int mNormalBackgroundColor = 0;
            int mNormalTextColor;
            int mNormalBorderColor = 0;
            int mPressedTextColor;
            if (enable){
                mNormalBackgroundColor = resolveColor(R.color.campaign_box_normal);
                mNormalBorderColor = resolveColor(R.color.gift_box_orange_normal);
                mNormalTextColor = resolveColor(R.color.white);
                mPressedTextColor = resolveColor(R.color.white);
            }else {
                mNormalBackgroundColor = resolveColor(R.color.black_color_20);
                mNormalBorderColor = resolveColor(R.color.black_color_20);
                mNormalTextColor = resolveColor(R.color.black_color_30);
                mPressedTextColor = resolveColor(R.color.black_color_30);
            }
            delegate.setSolidColor(mNormalBackgroundColor);
            delegate.setStrokeColor(mNormalBorderColor);
            delegate.setPressedTextColor(mPressedTextColor);
            submitButton.setTextColor(mNormalTextColor);
            submitButton.setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens a confirmation dialog. The request is sent from the checkbox callback with its
        // checked state, whose initial value comes from ShowConfig.
        if (v.getId() == R.id.recommend_submit) {
            final StandardDialog standardDialog = new StandardDialog(getContext());
            standardDialog.setMainContentText("您将推荐该主播");
            standardDialog.setConfirmText(getContext().getString(R.string.ok));
            standardDialog.showCheckBox(new StandardDialog.OnCheckBoxClickListener() {
                @Override
                public final void onCheckBoxClick(boolean isCheck) {

                    if (UserUtils.isLoggedIn()) {
                        // The checked state is stored under recomm_star_visibility_state and sent
                        // to the server as 1 or 0.
                        Preferences.edit().putBoolean("recomm_star_visibility_state", isCheck).apply();
                        UserManageAPI.recommendUser(UserUtils.getAccessToken(), LiveCommonData.getStarId(), isCheck ? 1 : 0).execute(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                PromptUtils.showToast("推荐成功");
                                // The count and status are updated locally instead of being
                                // fetched again, and both hints reuse minutesText from the last
                                // count response.
                                recommendCount--;
                                isRecommending = true;
                                recommendOneHint.setText(formatHighlighted(R.string.star_data_card_of_recommend, R.color.campaign_box_normal, minutesText));
                                recommendTwoHint.setText(formatHighlighted(R.string.star_data_card_recommend_info, R.color.sliding_tab_live, minutesText, recommendCount));
                                updateSubmitState(false);
                                try {
                                    // The analytics event records the user id and star id only
                                    // when each is positive, plus the operation label. A JSON or
                                    // tracking exception is printed and does not undo the UI
                                    // update above.
                                    JSONObject jsonObject = new JSONObject();
                                    if (UserUtils.getUserId() > 0) {
                                        jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                    }

                                    if (LiveCommonData.getStarId() > 0) {
                                        jsonObject.put("starId", String.valueOf(LiveCommonData.getStarId()));
                                    }

                                    jsonObject.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_STAR.getLabel());
                                    SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("privilege_operation", jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // The generic network toast shows only when handleResultCode
                                // reports that it did not handle the code.
                                if (!AppUtils.handleResultCode(result.getCode())) {
                                    PromptUtils.showToast(R.string.internet_error);
                                }
                            }
                        });
                    }
                }
            }, ShowConfig.isRecommendCheckBoxChecked());
            standardDialog.show();
        }
    }

    // Formats the string and highlights each argument's text in it
    private SpannableString formatHighlighted(@StringRes int resId, @ColorRes int color, Object... args) {
        String format = String.format(getResources().getString(resId), args);
        SpannableString spannableString = new SpannableString(format);
        int offset = 0;
        // Each argument is searched for in the part of the string after the previous match, and
        // offset converts that position back to the full string. For example, "use 30 min, 2 left"
        // with args 30 and 2: "30" is found at 4 and spans 4 to 6. The rest then becomes " min, 2
        // left" with offset 6, where "2" is found at 6, giving 12 to 13 in the full string.
        for (int i = 0, len = args.length; i < len; ++i) {
            Object arg = args[i];
            String text = String.valueOf(arg);
            int start = format.indexOf(text) + offset;
            int end = start + text.length();
            // Each match gets the given color and 1.2 times the text size. Exclusive spans do not
            // grow when text is inserted at their edges.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(color)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.2f),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            format = format.substring(end - offset);
            offset += end;
        }
        return spannableString;
    }

    private int resolveColor(@ColorRes int resId) {
        return getResources().getColor(resId);
    }
}
