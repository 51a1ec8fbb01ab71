/*
 * Second step of phone binding: it receives the number and the isChina flag, requests an SMS code,
 * and binds the number using the code the user enters. A 60-second countdown blocks resending
 * while positive; it is kept in mReSendTimeLeft and advanced by one-second messages on
 * mUpdateReSendTimeHandler. When AppUtils.isGeeVerifyEnabled() is true, resending goes through
 * GeeVerifyUtils, whose listener callbacks lead back into resendSmsCode or the resend button.
 * After a successful bind the cached account info and status are marked as bound. Closing the
 * success dialog queues refresh commands and finishes the screen.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.CommHintDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机验证码界面
 */
public class BindMobileSmsAuthActivity extends BaseSlideClosableActivity implements View.OnClickListener, GeeVerifyUtils.JVerifyListener {

    private static final int MSG_UPDATE_RESEND_TIME = 0;
    /**
     * Countdown start value in seconds; each handler message subtracts one, and messages arrive
     * one second apart.
     */
    private static final long SEND_SMS_INTERVAL = 60;

    private EditText mEditTextSmsCode;
    private Button mButtonRegister;

    private Button mButtonResendSms;

    private String mPhoneNum;
    private boolean isChina;
    public static final String INTENT_PHONE_NUM = "phone_num";
    public static final String INTENT_PHONE_ISCHINA = "phone_ischina";

    // 等待获取验证码倒计时
    private long mReSendTimeLeft = 0;
    /**
     * Each message decrements the counter, redraws the button, drops any pending message, and
     * schedules the next one a second later while time remains. Removing pending messages first
     * keeps a single tick chain when several posts overlap. Example: success sets 60 and posts at
     * once, so 59 shows immediately and 0 shows fifty-nine seconds later, when the chain stops.
     */
    private Handler mUpdateReSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            mReSendTimeLeft--;
            updateResendButton();
            mUpdateReSendTimeHandler.removeMessages(0);
            if (mReSendTimeLeft > 0) {
                mUpdateReSendTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000);
            }
        }
    };

    /**
     * At zero or below the button shows the resend label with the clickable background; otherwise
     * the remaining seconds are formatted into R.string.resend_sms.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_sms_auth);

        mPhoneNum = getIntent().getStringExtra(INTENT_PHONE_NUM);
        // Defaults to true when the extra is absent.
        isChina = getIntent().getBooleanExtra(INTENT_PHONE_ISCHINA, true);
        // A send is counted for this number at creation, as well as on each resend made without
        // Gee verification.
        AppUtils.recordSmsSendCount(mPhoneNum);
        // finish() only schedules closing; the rest of onCreate still runs.
        if (StringUtils.isEmpty(mPhoneNum)) {
            finish();
        }
        mEditTextSmsCode = (EditText) findViewById(R.id.et_sms_code_bind_mobile);
        mEditTextSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the bind button background after every edit.
                resetButtonStyle();
            }
        });
        mButtonRegister = (Button) findViewById(R.id.btn_bind_mobile);
        mButtonRegister.setOnClickListener(this);
        mButtonResendSms = (Button) findViewById(R.id.btn_resend_sms_code_bind_mobile);
        mButtonResendSms.setOnClickListener(this);

        // Passes this activity as the listener; its geeVerifyState, whenever invoked, clicks the
        // resend button.
        GeeVerifyUtils.getInstance().requestVerifyState(this, this);

        ((TextView) findViewById(R.id.txt_send_sms_hint_bind_mobile)).setText(getString(R.string.send_sms_hint, mPhoneNum));
    }

    /**
     * params carries the Gee result from geeVerifySuccess, or null when verification is disabled.
     * On failure the code goes to AppUtils.handleResultCode, the hint is cleared and the countdown
     * is zeroed, so a resend is allowed at once. On success the countdown restarts and a
     * message_sent event is tracked with Sensors Analytics.
     */
    private void resendSmsCode(final Map<String, Object> params) {
        UserSystemAPI.sendSmsCode(isChina, mPhoneNum, SmsCodeType.NONE, params).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // The cast requires the failure result to be a SmsCodeResult.
                final SmsCodeResult smsCodeResult = (SmsCodeResult) baseResult;
                AppUtils.handleResultCode(smsCodeResult.getCode());

                ((TextView) findViewById(R.id.txt_send_sms_hint_bind_mobile)).setText("");
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = 0;
                updateResendButton();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                // Clearing pending ticks before posting keeps a single countdown chain.
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = SEND_SMS_INTERVAL;
                mUpdateReSendTimeHandler.sendEmptyMessage(MSG_UPDATE_RESEND_TIME);

                try {
                    JSONObject properties = new JSONObject();
                    // The user id property is added only for a positive id.
                    if (UserUtils.getUserId() > 0) {
                        properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    properties.put("client_type", "Android");
                    properties.put("type", SensorsConfig.MessageSentType.BOUNLD_ACCOUNT.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("message_sent", properties);
                } catch (Exception e) {
                    // 输出sensorsData错误日志
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes ticking stopped by onPause; the immediate message subtracts one second on each
        // resume.
        if (mReSendTimeLeft > 0) {
            mUpdateReSendTimeHandler.sendEmptyMessage(MSG_UPDATE_RESEND_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while the screen is hidden; mReSendTimeLeft keeps its value, so paused
        // time does not count down.
        mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
    }

    private void resetButtonStyle() {
        String smsCode = mEditTextSmsCode.getText().toString();
        boolean isAllInfoValid = checkInput(smsCode, false);
        mButtonRegister.setBackgroundResource(isAllInfoValid ? R.drawable.selector_standard_color_yellow : R.color.standard_btn_gray);
    }

    /**
     * Only emptiness is checked. showToast is true only for the bind click, so typing never raises
     * a toast.
     */
    private boolean checkInput(final String smsCode, final boolean showToast) {
        //检查sms code字段
        if (StringUtils.isEmpty(smsCode)) {
            if (showToast) {
                PromptUtils.showToast(getString(R.string.auth_code_cannot_be_null));
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonRegister) {
            String smsCode = mEditTextSmsCode.getText().toString();
            // 检查输入
            if (!checkInput(smsCode, true)) {
                return;
            }
            doBindMobile(smsCode);
        } else if (v == mButtonResendSms) {
            // Clicks are ignored while the countdown runs.
            if (mReSendTimeLeft > 0) {
                return;
            }

            // Without Gee verification the code is sent and counted directly; with it, sending
            // waits for geeVerifySuccess.
            if (!AppUtils.isGeeVerifyEnabled()) {
                resendSmsCode(null);
                AppUtils.recordSmsSendCount(mPhoneNum);
            } else {
                GeeVerifyUtils.getInstance().startVerify(this);
            }
        }
    }

    /**
     * Binds using the current access token, the isChina flag, the number and the code; no request
     * is made when the user is not logged in.
     */
    private void doBindMobile(final String smsCode) {
        PromptUtils.showLoading(this, R.string.requesting);
        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.bindMobile(UserUtils.getAccessToken(), isChina, mPhoneNum, smsCode).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(final BaseResult baseResult) {
                    PromptUtils.dismissLoading();
                    PromptUtils.showToast(getString(R.string.bind_mobile_success));
                    // 预处理
                    AccountInfoResult accountInfo = Cache.getAccountInfo();
                    if (accountInfo != null) {
                        accountInfo.getData().setMobileBinded(true);
                        Cache.setAccountInfo(accountInfo);
                    }
                    AccountStatusResult statusResult = Cache.getAccountStatus();
                    if (statusResult != null) {
                        statusResult.getData().setMobileBinded(true);
                        Cache.setAccountStatus(statusResult);
                    }
                    // 弹出成功提示框
                    CommHintDialog dialog = new CommHintDialog(BindMobileSmsAuthActivity.this, "绑定成功！");
                    dialog.setPositiveButtonText("确定");
                    dialog.setPositiveButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Queues fresh account info and status requests before closing.
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_INFO));
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_STATUS));
                            finish();
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.dismissLoading();
                    AppUtils.handleResultCode(baseResult.getCode());
                }
            });
        }
    }

    @Override
    public void geeVerifyState(final boolean state) {
        // The state value is ignored. Any call clicks resend, which still obeys the countdown and
        // the Gee setting.
        mButtonResendSms.performClick();
    }

    @Override
    public void geeVerifySuccess(final Map<String, Object> maps) {
        resendSmsCode(maps);
    }

    @Override
    public void userOldVerify() {
    }

    @Override
    public void geeVerifyFail() {
        // Clears the resend block so the user can try again.
        mReSendTimeLeft = 0;
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so none reach the handler after destruction.
        mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
        mReSendTimeLeft = 0;
        super.onDestroy();
    }
}
