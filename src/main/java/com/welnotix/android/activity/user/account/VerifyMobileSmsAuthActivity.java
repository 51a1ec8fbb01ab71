/*
 * Runs the screen where a user types the SMS code sent to a phone number taken from the launching
 * intent and submits it to verify that mobile number for the logged-in account. A resend button is
 * locked by a countdown that a Handler on the main thread drives, posting one message per second;
 * onPause drops the pending tick and onResume restarts it. Resending either calls the SMS API
 * directly or first runs GeeVerifyUtils, whose listener callbacks lead back into resendSmsCode. A
 * successful verification dispatches refresh commands, records Sensors analytics events and shows
 * a dialog whose button closes the activity.
 */
package com.welnotix.android.activity.user.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.CommHintDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.utils.ShowUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons and as the JVerifyListener, which receives the
 * results of the GeeVerifyUtils check started by a resend click.
 */
public class VerifyMobileSmsAuthActivity extends BaseSlideClosableActivity implements View.OnClickListener, GeeVerifyUtils.JVerifyListener {

    /**
     * Intent extra keys. The phone number is required and the activity finishes when it is empty;
     * the China flag defaults to true; the source screen is stored in fromType and defaults to 0.
     */
    public final static String INTENT_PHONE_NUM = "phone_num";
    public final static String INTENT_PHONE_ISCHINA = "phone_ischina";
    public final static String INTENT_ACTIVITY = "from_activity";
    /**
     * Every removeMessages call uses this single `what` value, so at most one countdown tick is
     * pending at a time.
     */
    private final static int MSG_UPDATE_RESEND_TIME = 0;
    /**
     * Each successful send loads this value into mReSendTimeLeft; at one tick per second the lock
     * lasts about a minute.
     */
    private final static long SEND_SMS_INTERVAL = 60;// 60秒内只能发送一次验证码
    /**
     * Seconds left before a resend is allowed. While it is above zero, resend clicks are ignored
     * and the button shows the countdown; at zero or below it shows the resend label.
     */
    private long mReSendTimeLeft = 0;

    private EditText mEditTextSmsCode;
    private Button mButtonRegister, mButtonResendSms;
    /**
     * 0 --> 登陆
     * 1 --> 系设置
     * 2 --> 直播间
     */
    private int fromType = 0;
    private String mPhoneNum;
    private boolean isChina;
    private int mSendsmsCount = 0;
    private String mSmsCode;
    /**
     * Set in onDestroy and checked before a network callback shows the success dialog, so no
     * dialog opens on a torn-down activity.
     */
    private boolean isDestroyed;

    /**
     * Switches the resend button between two states: the clickable-looking background with the
     * fixed label, or the inactive background with the seconds formatted into R.string.resend_sms.
     */
    private void updateResendButton() {
        if (mReSendTimeLeft <= 0) {
            mButtonResendSms.setText("重新发送");
            mButtonResendSms.setBackgroundResource(R.drawable.selector_send_yzm_click_bg);
        } else {
            mButtonResendSms.setText(getString(R.string.resend_sms, mReSendTimeLeft));
            mButtonResendSms.setBackgroundResource(R.drawable.selector_send_yzm_bg);
        }
    }

    /**
     * Each tick decrements, redraws and reschedules itself while time remains. For example, a send
     * sets 60 and posts a tick at once, so the first label shows 59; after 59 more one-second
     * ticks the value reaches 0, nothing is rescheduled and the label reverts.
     */
    private Handler mUpdateReSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mReSendTimeLeft -= 1;
            updateResendButton();
            // Clearing first keeps a tick that arrives while another is queued from doubling the
            // countdown speed.
            mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
            if (mReSendTimeLeft > 0) {
                mUpdateReSendTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_sms_auth);
        isDestroyed = false;

        mPhoneNum = getIntent().getStringExtra(INTENT_PHONE_NUM);
        isChina = getIntent().getBooleanExtra(INTENT_PHONE_ISCHINA, true);

        // Records one send for this number when the screen opens. The non-captcha resend path
        // records again after each send.
        AppUtils.recordSmsSendCount(mPhoneNum);

        if (StringUtils.isEmpty(mPhoneNum)) {
            finish();
        }

        mEditTextSmsCode = ((EditText) this.findViewById(R.id.et_sms_code_bind_mobile));
        // Only afterTextChanged does work: after every edit it re-evaluates the verify button's
        // background.
        mEditTextSmsCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetButtonStyle();
            }

        });
        mButtonRegister = (Button) findViewById(R.id.btn_bind_mobile);
        mButtonRegister.setOnClickListener(this);

        mButtonResendSms = (Button) findViewById(R.id.btn_resend_sms_code_bind_mobile);
        mButtonResendSms.setOnClickListener(this);
        fromType = getIntent().getIntExtra(INTENT_ACTIVITY, 0);

        // The helper answers through geeVerifyState, which simulates a resend click. That click
        // still passes the countdown and GeeVerify checks in onClick.
        GeeVerifyUtils.getInstance().requestVerifyState(this, this);
        TextView sendHintTextView = ((TextView) this.findViewById(R.id.txt_send_sms_hint_bind_mobile));
        sendHintTextView.setText(getString(R.string.send_sms_hint, mPhoneNum));

        TextView sendSmsHintText = (TextView) this.findViewById(R.id.txt_send_sms_hint);
        String hintText = getString(R.string.verfy_mobile_sms_hint);
        SpannableStringBuilder ssb = new SpannableStringBuilder(hintText);
        // The last four characters of the hint are coloured, clickable and underlined. The string
        // resource must therefore be at least four characters long, or the negative start index
        // makes setSpan throw.
        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), hintText.length() - 4, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowUtils.contactQqService(VerifyMobileSmsAuthActivity.this);
            }
        }, hintText.length() - 4, hintText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), hintText.length() - 4, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
        sendSmsHintText.setText(ssb);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        sendSmsHintText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Requests a new SMS code. The map is null on the direct and userOldVerify paths and holds
     * GeeVerify output after a successful check.
     */
    private void resendSmsCode(Map<String, Object> map) {
        UserSystemAPI.sendSmsCode(isChina, mPhoneNum, SmsCodeType.NONE, map).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // The cast assumes the failure result is always a SmsCodeResult. On failure the
                // hint is cleared and the countdown is stopped and zeroed, so the user can retry
                // at once.
                AppUtils.handleResultCode(((SmsCodeResult) result).getCode());
                ((TextView) VerifyMobileSmsAuthActivity.this.findViewById(R.id.txt_send_sms_hint_bind_mobile)).setText("");
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = 0;
                updateResendButton();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // On success the returned code is kept, the countdown restarts from
                // SEND_SMS_INTERVAL with an immediate tick, and a "message_sent" event is tracked.
                // user_memeid is added only when the stored user id is positive.
                SmsCodeResult smsCodeResult = (SmsCodeResult) result;
                mSmsCode = smsCodeResult.getSmsCode();
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = SEND_SMS_INTERVAL;
                mUpdateReSendTimeHandler.sendEmptyMessage(MSG_UPDATE_RESEND_TIME);
                try {
                JSONObject jsonObject = new JSONObject();
                if(UserUtils.getUserId() > 0){
                    jsonObject.put("user_memeid",String.valueOf(UserUtils.getUserId()));
                }
                    jsonObject.put("client_type",  "Android");
                jsonObject.put("type", SensorsConfig.MessageSentType.VERIFY_ACCOUNT.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("message_sent", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removed the pending tick, so the countdown resumes from where it stopped. Time
        // spent in the background is not subtracted.
        if (mReSendTimeLeft > 0) {
            mUpdateReSendTimeHandler.sendEmptyMessage(MSG_UPDATE_RESEND_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
    }

    /**
     * Only the background changes: yellow for a non-empty code, gray for an empty one. The button
     * stays clickable, and onClick re-checks the input with a toast.
     */
    private void resetButtonStyle() {
        String phone = mEditTextSmsCode.getText().toString();
        mButtonRegister
                .setBackgroundResource(checkInput(phone, false) ? R.drawable.selector_standard_color_yellow
                        : R.color.standard_btn_gray);

    }

    /**
     * A code passes whenever it is non-empty; no length or digit check is made. The show flag
     * decides whether an empty code also triggers a toast.
     */
    private boolean checkInput(String code, boolean show) {
        boolean validate = true;

        if (StringUtils.isEmpty(code)) {
            if (show) {
                PromptUtils.showToast(getString(R.string.auth_code_cannot_be_null));
            }
            return false;
        }

        return validate;
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonRegister) {
            String code = mEditTextSmsCode.getText().toString();
            if (checkInput(code, true)) {
                doVerifyMobile(code);
            }
        } else if (v == mButtonResendSms) {
            // Resend clicks are ignored during the countdown. With GeeVerify off, the SMS is sent
            // directly and counted. With it on, startVerify runs, and the result arrives in
            // geeVerifySuccess, userOldVerify or geeVerifyFail.
            if (mReSendTimeLeft > 0) {
                return;
            }
            if (!AppUtils.isGeeVerifyEnabled()) {
                resendSmsCode(null);
                AppUtils.recordSmsSendCount(mPhoneNum);
            } else {
                GeeVerifyUtils.getInstance().startVerify(this);
            }
        }
    }

    /**
     * Shows a loading prompt and submits the code with the access token. When no user is logged
     * in, the prompt is dismissed and no request is made.
     */
    private void doVerifyMobile(String code) {
        PromptUtils.showLoading(this, R.string.requesting);

        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.verifyMobile(UserUtils.getAccessToken(), isChina, mPhoneNum, code).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.dismissLoading();
                    PromptUtils.showToast(getString(R.string.verify_mobile_success));
                    // Asks other modules to reload bag gifts and user info, and signals a
                    // websocket refresh, before the confirmation dialog appears.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.WEB_SOCKET_REFRESH, "");
                    final CommHintDialog commHintDialog = new CommHintDialog(VerifyMobileSmsAuthActivity.this, "验证成功！");
                    commHintDialog.setPositiveButtonText("确定");
                    // The dialog's button requests account info and status and then closes the
                    // screen. The activity therefore stays open until the user confirms.
                    commHintDialog.setPositiveButtonListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_INFO));
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_STATUS));
                            finish();
                        }
                    });
                    // The request can finish after the user leaves. Showing a dialog on a
                    // finishing or destroyed activity would fail with a window token error.
                    if (!isFinishing() && !isDestroyed) {
                        commHintDialog.show();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if(UserUtils.getUserId() > 0){
                            jsonObject.put("user_memeid",String.valueOf(UserUtils.getUserId()));
                        }
                        // The type defaults to the third-party-login label, so fromType 0 and any
                        // unlisted value report the same type; 1 maps to setting and 2 to live
                        // room.
                        String type = SensorsConfig.VerifyPhonenNumberType.THIRD_PARTY_LOGIN.getLabel();
                        if(fromType == 0){
                            type = SensorsConfig.VerifyPhonenNumberType.THIRD_PARTY_LOGIN.getLabel();
                        }else if(fromType == 1){
                        type = SensorsConfig.VerifyPhonenNumberType.SETTING.getLabel();
                        }else if(fromType == 2){
                            type = SensorsConfig.VerifyPhonenNumberType.LIVE_ROOM.getLabel();
                        }
                        jsonObject.put("client_type",  "Android");
                        jsonObject.put("type", type);
                        SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("verify_phone_number", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    PromptUtils.dismissLoading();
                    AppUtils.handleResultCode(result.getCode());
                }
            });
        } else {
            PromptUtils.dismissLoading();
        }
    }

    @Override
    public void geeVerifyState(boolean success) {
        // Always routes through onClick as if the user had tapped resend; the success flag is not
        // read here.
        mButtonResendSms.performClick();
    }

    @Override
    public void geeVerifySuccess(Map<String, Object> map) {
        resendSmsCode(map);
    }

    @Override
    public void userOldVerify() {
        resendSmsCode(null);
    }

    @Override
    public void geeVerifyFail() {
        // Zeroes the countdown so the resend button accepts the next click.
        mReSendTimeLeft = 0;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick and marks the activity destroyed, so late network callbacks skip
        // the dialog.
        mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
        mReSendTimeLeft = 0;
        isDestroyed = true;
        super.onDestroy();
    }
}
