/*
 * Lets a user reset a forgotten password using a phone number, an SMS code and a new password. The
 * send button first checks the number with the server. Only a number reported as registered sets
 * isReSend and triggers the code send, either directly or after GeeVerifyUtils verification. A
 * successful send starts a 60-second countdown driven by a Handler. Text watchers keep the send
 * and submit buttons enabled only while the inputs are valid and the number still matches the
 * checked one, and a successful reset closes the screen.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码Activity
 */
public class LookForPasswordActivity extends BaseSlideClosableActivity implements View.OnClickListener, GeeVerifyUtils.JVerifyListener {
    /**
     * The countdown Handler's only message type; removeMessages with it cancels any pending tick.
     */
    private static final int MSG_UPDATE_RESEND_TIME = 0;
    /**
     * Countdown length in seconds, with one Handler tick per second.
     */
    private static final long SEND_SMS_INTERVAL = 60;

    /**
     * Used only to build the toast text; the length check itself is done by
     * StringUtils.isValidPassword.
     */
    private static final int MIN_PWD_LENGTH = 6;
    private static final int MAX_PWD_LENGTH = 14;

    /**
     * 手机号
     */
    private EditText mEditTextPhoneNum;

    /**
     * 短信验证码
     */
    private EditText mEditTextSmsCode;

    /**
     * 新密码
     */
    private EditText mEditTextPassword;

    /**
     * 找回密码按钮
     */
    private Button mButtonFindPassword;

    /**
     * 重新发送验证码的剩余秒数
     */
    public static long mReSendTimeLeft = 0;
    /**
     * 短信验证码
     */
    private String mSmsCode;

    private Button mButtonResendSms;
    
    /**
     * Holds the number sent to checkMobile. Later SMS sends and the reset request use this value,
     * not the current text in the field.
     */
    private String mPhoneNum;

    /**
     * Set when the server reports the number as registered. While true, the send button resends
     * instead of checking again, and the submit button may be enabled.
     */
    private boolean isReSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_look_for_password);
        // Registers this activity as the listener for the verification state. geeVerifyState
        // ignores the answer, and the enabled check is made at click time through
        // AppUtils.isGeeVerifyEnabled.
        GeeVerifyUtils.getInstance().requestVerifyState(this, this);
        mEditTextPhoneNum = (EditText) findViewById(R.id.et_find_pwd_phone_num);
        mButtonResendSms = (Button) findViewById(R.id.btn_resend_sms_code_find_pwd);
        mButtonFindPassword = (Button) findViewById(R.id.btn_phone_find_reset_pwd);

        mButtonFindPassword.setOnClickListener(this);
        mButtonResendSms.setOnClickListener(this);
        // Both buttons start disabled until the watchers find valid input.
        mButtonResendSms.setEnabled(false);
        mButtonFindPassword.setEnabled(false);


        mEditTextPhoneNum.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                setResendButton();
                // Editing the number after a check invalidates that check. For example, check a
                // number, then change one digit: isReSend drops to false, the stored code is
                // cleared, the submit button turns off, and the next tap checks the new number.
                if (isReSend && !s.toString().equals(mPhoneNum)) {
                    isReSend = false;
                    mSmsCode = null;
                    resetButtonStyle();
                }
            }
        });

        mEditTextSmsCode = (EditText) findViewById(R.id.et_sms_code_find_pwd);
        mEditTextSmsCode.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                resetButtonStyle();
            }
        });

        mEditTextPassword = (EditText) findViewById(R.id.et_new_pwd);
        mEditTextPassword.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                resetButtonStyle();
            }
        });
        
        TextView bottomTv = (TextView) findViewById(R.id.bottom_hint_txt);
        // The middle segment gets the yellow span. Its start and end come from the lengths of the
        // first two literals, so changing either text needs the same change in the setSpan
        // arguments.
        SpannableStringBuilder style = new SpannableStringBuilder("若账号不是使用手机号注册或者未绑定过手机号，请联系客服" + " QQ:12345678 " + "找回密码");
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_font_color)),
        		"若账号不是使用手机号注册或者未绑定过手机号，请联系客服".length(),
        		"若账号不是使用手机号注册或者未绑定过手机号，请联系客服".length() + " QQ:12345678 ".length(),
        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomTv.setText(style);
        
    }

    /**
     * Sends a find-password SMS to mPhoneNum. params carries verification data from
     * geeVerifySuccess, or is null when sending without verification.
     */
    private void resendSmsCode(Map<String, Object> params) {
        UserSystemAPI.sendSmsCode(true, mPhoneNum, SmsCodeType.FIND_PASSWORD, params).enqueue(new RequestCallback() {

            public void onRequestFailure(BaseResult result) {
                SmsCodeResult smsCodeResult = (SmsCodeResult) result;
                AppUtils.handleResultCode(smsCodeResult.getCode());
                // On failure, any running countdown is cancelled and the button shows the resend
                // label at once.
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = 0;
                updateResendButton();
            }

            public void onRequestSuccess(BaseResult result) {
                SmsCodeResult smsCodeResult = (SmsCodeResult) result;
                // 保存验证码
                mSmsCode = smsCodeResult.getSmsCode();
                // 开始倒计时
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                // Setting 60 and then sending an immediate message makes the first tick show 59
                // straight away, then one less each second.
                mReSendTimeLeft = SEND_SMS_INTERVAL;
                mUpdateReSendTimeHandler.sendEmptyMessage(MSG_UPDATE_RESEND_TIME);
				try {
					JSONObject records = new JSONObject();
					// The user id is attached only when it is positive. Any tracking failure is
					// caught, so it cannot affect the send result already handled above.
					if (UserUtils.getUserId() > 0) {
						records.put("user_memeid", String.valueOf(UserUtils.getUserId()));
					}
					records.put("type", SensorsConfig.MessageSentType.FORGET_PASSWORD.getLabel());
					SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_sent", records);
				} catch (Exception e) {
					 e.printStackTrace();
				}
            }
        });
    }

    /**
     * Runs on every phone edit and enables sending only for text that StringUtils.isPhoneNum
     * accepts.
     */
    private void setResendButton() {
        if (StringUtils.isPhoneNum(mEditTextPhoneNum.getText().toString())) {
            mButtonResendSms.setEnabled(true);
            mButtonResendSms.setBackgroundResource(R.drawable.selector_send_yzm_click_bg);
        } else {
            mButtonResendSms.setEnabled(false);
            mButtonResendSms.setBackgroundResource(R.drawable.selector_send_yzm_bg);
        }
    }

    /**
     * Each tick decrements the shared count, redraws the button and, while the count stays above
     * zero, schedules the next tick 1000 ms later. Removing pending messages first keeps a single
     * chain of ticks.
     */
    private Handler mUpdateReSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mReSendTimeLeft--;
            updateResendButton();
            mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
            if (mReSendTimeLeft > 0) {
                mUpdateReSendTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000);
            }
        }
    };

    /**
     * At zero or below, the button shows the plain resend label. Otherwise it shows
     * R.string.resend_sms formatted with the remaining seconds, e.g. 59.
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
     * Submit is enabled only when checkInput passes without toasts and the number has been
     * confirmed as registered.
     */
    private void resetButtonStyle() {
        if (checkInput(mEditTextSmsCode.getText().toString(), mEditTextPassword.getText().toString(), false) && isReSend) {
            mButtonFindPassword.setEnabled(true);
            mButtonFindPassword.setBackgroundResource(R.drawable.selector_apply_star_btn);
        } else {
            mButtonFindPassword.setEnabled(false);
            mButtonFindPassword.setBackgroundResource(R.drawable.shape_gray_corners_bg);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonResendSms) {
            if (!isReSend) {
                final String phoneNum = mEditTextPhoneNum.getText().toString();
                if (StringUtils.isPhoneNum(phoneNum)) {
                    checkPhoneNumIsExist(phoneNum);
                } else {
                    PromptUtils.showToast("请输入正确的手机号");
                }
            } else {
                // While the countdown is running, taps on the send button do nothing.
                if (mReSendTimeLeft <= 0) {
                    // With verification off, the code is sent straight away and the send is
                    // counted. With it on, sending waits for geeVerifySuccess or userOldVerify.
                    if (!AppUtils.isGeeVerifyEnabled()) {
                        resendSmsCode(null);
                        AppUtils.recordSmsSendCount(mPhoneNum);
                    } else {
                        GeeVerifyUtils.getInstance().startVerify(LookForPasswordActivity.this);
                    }
                }
            }
        } else if (view == mButtonFindPassword) {
            String smsCode = mEditTextSmsCode.getText().toString();
            String password = mEditTextPassword.getText().toString();

            // The regex allows only letters and digits and rejects all-digit or all-letter text:
            // abc123 passes, while 123456 and abcdef fail. An empty string passes here and is
            // caught by checkInput.
            if (!mEditTextPassword.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{0,}$")) {
                PromptUtils.showToast("密码需同时包含数字和字母");
            } else {
                if (checkInput(smsCode, password, true)) {
                    doFindPassword(smsCode, password);
                } else {
                    PromptUtils.showToast(R.string.password_length_out_range);
                }
            }
        }
    }

    /**
     * 输入是否合法(检测Edit中的输入)
     * 
     * @param showError 是否toast显示错误提示
     */
    private boolean checkInput(String smsCode, String password, boolean showError) {
        // Checks run in order: code not empty, password not empty, then the password rule. Only
        // the first failure is reported, and true is returned only when all three pass.
        if (StringUtils.isEmpty(smsCode)) {// 验证码为空
            if (showError) {
                PromptUtils.showToast(getString(R.string.auth_code_cannot_be_null));
            }
        } else {
            if (StringUtils.isEmpty(password)) {// 密码为空
                if (showError) {
                    PromptUtils.showToast("密码不能为空");
                }
            } else {
                if (!StringUtils.isValidPassword(password)) {// 密码不合法
                    if (showError) {
                        PromptUtils.showToast("密码长度必须在" + MIN_PWD_LENGTH + "~" + MAX_PWD_LENGTH + "个字符之间");
                    }
                } else {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 检查手机号是否已注册，已注册则发送验证码
     */
    private void checkPhoneNumIsExist(String phoneNum) {
        // Stored before the request, so the callbacks and every later step use this exact number.
        mPhoneNum = phoneNum; 
        UserSystemAPI.checkMobile(mPhoneNum).enqueue(new RequestCallback<BaseResult>() {
            // The server answers with success for a free number and with failure code
            // PHONE_NUM_EXIST for a registered one, so the reset flow continues only in the
            // failure callback.
            @Override
            public void onRequestSuccess(BaseResult result) {// 手机号未被注册，提示不能找回密码
                PromptUtils.showToast("该手机号未被注册，不能通过它找回密码");
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (result.getCode() == ResultCode.PHONE_NUM_EXIST.getCode()) {// 手机号已被注册，发送验证码
                    isReSend = true;
                    if (!AppUtils.isGeeVerifyEnabled()) {
                        resendSmsCode(null);
                        AppUtils.recordSmsSendCount(mPhoneNum);
                    } else {
                        GeeVerifyUtils.getInstance().startVerify(LookForPasswordActivity.this);
                    }
                } else {
                    // Any other failure code shows the same not-registered toast.
                    PromptUtils.showToast("该手机号未被注册，不能通过它找回密码");
                }
            }
        });
    }

    /**
     * 提交修改密码
     */
    private void doFindPassword(String smsCode, String password) {
        // The loading dialog is dismissed in both callbacks.
        PromptUtils.showLoading(this, R.string.finding_password);
        UserSystemAPI.findPassword(mPhoneNum, smsCode, password).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                AccessTokenResult accessTokenResult = (AccessTokenResult) result;
                // Known codes map to specific toasts, and any other code gets the generic failure
                // message. The user stays on the screen to correct the input.
                if (accessTokenResult.getCode() == ResultCode.ERROR_SMS_AUTH_CODE.getCode()) {
                    // 验证码错误
                    PromptUtils.showToast("验证码错误");
                } else if (accessTokenResult.getCode() == ResultCode.ERROR_PASSWORD_FORMAT.getCode()) {
                    // 密码格式错误
                    PromptUtils.showToast(getString(R.string.password_length_out_range));
                } else {
                    PromptUtils.showToast(getString(R.string.find_password_failed));
                }
                PromptUtils.dismissLoading();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.dismissLoading();
                PromptUtils.showToast(getString(R.string.find_password_success));
                finish();
            }
        });
    }

    /**
     * Called by GeeVerifyUtils to send the code without new verification parameters.
     */
    @Override
    public void userOldVerify() {
        resendSmsCode(null);
    }

    @Override
    public void geeVerifyState(boolean enabled) {
        
    }

    @Override
    public void geeVerifyFail() {
        // A failed verification only clears the countdown; no code is sent.
        mReSendTimeLeft = 0;
    }

    @Override
    public void geeVerifySuccess(Map<String, Object> params) {
        resendSmsCode(params);
    }

    @Override
    protected void onDestroy() {
        // Stops the tick chain so the Handler does not update this activity's views after destroy.
        // It also resets the static count, which would otherwise carry over to the next instance
        // of the screen.
        mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
        mReSendTimeLeft = 0;
        super.onDestroy();
    }
}
