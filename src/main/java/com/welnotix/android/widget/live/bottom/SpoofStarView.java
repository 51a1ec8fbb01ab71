/*
 * Shows how many times a high-level viewer can still use the room action requested through
 * PublicAPI.spoofRoom, and lets them trigger it. loadSpoofCount computes the viewer's level from
 * total coin spend. Only at level 30 or above does it fetch the used count, turn it into
 * remainingSpoofs, and set the hint and button state. It runs when the view inflates, on each
 * REQUEST_USER_INFO_SUCCESS command while attached, and again after a successful action. Clicking
 * the button opens a confirmation dialog, and its confirm button sends the request.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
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

public class SpoofStarView extends LinearLayout implements View.OnClickListener {

    /**
     * Uses left out of 3, never below 0. It is set only from a count response.
     */
    private int remainingSpoofs;
    /**
     * Viewer level from the last load. It stays 0 until user info is available, which keeps the
     * click handler inactive.
     */
    private long level;
    private TextView spoofOneHint;
    private TextView spoofTwoHint;
    private RoundTextView submitButton;

    public SpoofStarView(Context context) {
        super(context);
    }
    public SpoofStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spoofOneHint = (TextView) findViewById(R.id.spoof_one_hint);
        spoofTwoHint = (TextView) findViewById(R.id.spoof_two_hint);
        submitButton = (RoundTextView) findViewById(R.id.spoof_submit);
        submitButton.setOnClickListener(this);
        loadSpoofCount();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The method is named here by a string, so renaming loadSpoofCount requires changing this
        // string as well.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_USER_INFO_SUCCESS, "loadSpoofCount").bind();
    }
    public final void loadSpoofCount() {
        // Without user info nothing loads and the button keeps its inflated state. Below level 30,
        // no request is sent.
        if((UserUtils.getUserInfo() != null)){
            level = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
            if(level>=30){
                PublicAPI.getSpoofCount(UserUtils.getAccessToken()).execute(new RequestCallback() {

                    @Override
                    public void onRequestFailure(BaseResult data) {
                        spoofTwoHint.setText(getResources().getString(R.string.star_data_card_spoof_hint));
                        updateSubmitState(false);
                    }

                    @Override
                    public void onRequestSuccess(BaseResult data) {
                        SpoofCountResult r = (SpoofCountResult) data;
                        // Remaining uses are 3 minus the used count, clamped at 0: a count of 1
                        // gives 2, and a count of 4 gives -1, which becomes 0.
                        remainingSpoofs = 3 -r.getCount();
                        if(remainingSpoofs<0){
                            remainingSpoofs=0;
                        }
                        // The template is filled with 5 and the remaining count, and both numbers
                        // are then highlighted.
                        Object[] values = {5,remainingSpoofs};
                        String format = String.format(getResources().getString(R.string.star_data_card_spoof_info), values);
                        SpannableString spannableString = new SpannableString(format);
                        int offset = 0;
                        // highlight both numbers in the formatted text
                        for (int i = 0, len = 2; i < len; ++i) {
                            // Each value is searched for in the text after the previous match, and
                            // offset maps the hit back to the full string. With "a 5 b 2", the 5
                            // spans 2 to 3. The 2 is then found at 3 in " b 2", which gives 6 to 7
                            // in the full string.
                            Object arg = values[i];
                            String text = String.valueOf(arg);
                            int start = format.indexOf(text) + offset;
                            int end = start + text.length();
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sliding_tab_live)),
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
                        spoofTwoHint.setText(spannableString);
                        // Enabled only while uses remain.
                        updateSubmitState(remainingSpoofs > 0);
                    }
                });
            }
        }
    }

    /**
     * Enabled uses the highlighted background, orange border and white text; disabled uses grey
     * tones. Styling is skipped if the button has not been found.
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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the command bound in onAttachedToWindow.
        CommandCenter.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Repeats the level gate from loadSpoofCount, so a viewer below 30 gets no dialog.
        if (v.getId() == R.id.spoof_submit && level >= 30) {
            final StandardDialog standardDialog = new StandardDialog(getContext());
            standardDialog.setMainContentText("您将吞噬该主播");
            standardDialog.setConfirmText(getContext().getString(R.string.ok));
            standardDialog.setConfirmClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserUtils.isLoggedIn()) {
                        PublicAPI.spoofRoom(LiveCommonData.getStarId(),UserUtils.getAccessToken()).execute(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                PromptUtils.showToast("吞噬成功");
                                // Reloads the count from the server instead of decrementing it
                                // locally.
                                loadSpoofCount();
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // Result codes 7 and 8 get their own messages. Other codes go to
                                // handleResultCode, and the network toast shows only when it does
                                // not handle them.
                                if(result.getCode()== 7){
                                    PromptUtils.showToast("不是创世之神没有该特权");
                                }else if(result.getCode()== 8){
                                    PromptUtils.showToast("次数不足");
                                }else if (!AppUtils.handleResultCode(result.getCode())) {
                                    PromptUtils.showToast(R.string.internet_error);
                                }
                            }
                        });
                    }
                }
            });
            standardDialog.show();
        }

    }

    private int resolveColor(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

}
