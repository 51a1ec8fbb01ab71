/*
 * Runs the first step of account sign-up. The user types a phone number and, if they want, an
 * email. Each entry that passes the format check is sent to the server for an availability check
 * as it is typed, and the Next button requests an SMS code and opens VerifyRegisterActivity. The
 * text watchers start checkPhoneNumValid and checkEmailValid. Their callbacks set mIsPhoneNumValid
 * and mIsEmailValid and write to the one shared hint TextView, so whichever reply arrives last
 * decides what the hint shows. onClick reads those flags, builds addCodeNum, and either sends the
 * code directly or goes through GeeTest verification, whose callbacks reuse addCodeNum.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.widget.common.ClearEditText;
import com.welnotix.android.widget.common.KeyboardVisibilityEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseSlideClosableActivity implements
        View.OnClickListener, GeeVerifyUtils.JVerifyListener {

    private ClearEditText mEditTextPhoneNum;
    private EditText mEditTextEmail;
    private TextView mTextViewHint;
    private Button mNextButton;
    private boolean mIsCanNext;
    /**
     * Starts false and becomes true only when checkMobile succeeds for a typed number, so a failed
     * or unfinished check leaves the Next button on the "already registered" branch.
     */
    private boolean mIsPhoneNumValid = false;
    /**
     * Starts true because the email is optional: an empty or badly formed email never blocks Next,
     * and only a server rejection sets this false.
     */
    private boolean mIsEmailValid = true;
    private String mSmsCode;
    private boolean mWillGoMainActivity = false;
    private TextView mAgreementTxt;
    /**
     * Digit limit passed to isValidPhoneNum; the country picker replaces it with its "length"
     * extra, and the default of 11 applies until then.
     */
    private int maxPhoneNumLength = 11;
    private TextView mTextViewCountry;
    private TextView mCountryCode;
    private String country = "中国";
    private String prefix_code = "86";
    /**
     * When true, numbers go to the server without prefix_code; onActivityResult sets it from
     * whether the chosen prefix equals "86".
     */
    private boolean isChina = true;
    /**
     * Number in the form sent to the server (bare for China, prefix plus digits otherwise). It is
     * set by the phone watcher and by onClick, and the GeeTest callbacks read it later without
     * rebuilding it.
     */
    private String addCodeNum;
    private TextView mRegisterPhoneHinit;
    private ImageView mMemeLogo;
    /**
     * Last typed email that passed the format check, or null otherwise; it is forwarded to
     * VerifyRegisterActivity as the "email" extra.
     */
    String email;

    /**
     * Time the keyboard last closed, used to tell a quick close-and-reopen from a real reopen.
     */
    private long closeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);

        // Carried through to VerifyRegisterActivity and used by onLoginFinished to decide whether
        // to open MainActivity.
        mWillGoMainActivity = getIntent().getBooleanExtra("GoMainActivity", false);

        mTextViewHint = (TextView) findViewById(R.id.txt_register_hint);
        mEditTextPhoneNum = (ClearEditText) findViewById(R.id.et_register_phone_num);
        mEditTextPhoneNum.enableClearIcon();
        mEditTextEmail = (EditText) findViewById(R.id.et_register_email);
        mNextButton = (Button) findViewById(R.id.btn_register);
        mRegisterPhoneHinit = (TextView) findViewById(R.id.register_phone_hinit);
        mMemeLogo = (ImageView) findViewById(R.id.logo_bg);

        mNextButton.setOnClickListener(this);
        mTextViewHint.setOnClickListener(this);
        // Next stays disabled until setNextButton sees a well-formed number.
        mNextButton.setEnabled(false);
        findViewById(R.id.layout_register_prefix_code).setOnClickListener(this);
        mTextViewCountry = (TextView) findViewById(R.id.id_register_country_textview);
        mCountryCode = (TextView) findViewById(R.id.country_code);

        //GeeTest验证
        GeeVerifyUtils.getInstance().requestVerifyState(this,this);

        mEditTextPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit runs a server check only if the text passes the local format test;
                // text that fails it, including empty text, sends no request.
                mIsCanNext = false;
                String phoneNum = mEditTextPhoneNum.getText().toString();
                if (StringUtils.isValidPhoneNum(phoneNum, maxPhoneNumLength)) {
                    addCodeNum = prefix_code + phoneNum;
                    if (isChina) {
                        addCodeNum = phoneNum;
                    }
                    checkPhoneNumValid(addCodeNum);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextButton();
            }
        });
        // The floating label above the phone field moves only while the field is empty; see
        // pushRegisterPhoneHinitAnimation.
        mEditTextPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pushRegisterPhoneHinitAnimation(hasFocus);
            }
        });
        mEditTextEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                email = mEditTextEmail.getText().toString();
                // Only well-formed emails are checked remotely. Anything else clears the email and
                // resets mIsEmailValid to true, which also clears an earlier "taken" result.
                if (StringUtils.isValidEmail(email)) {
                    checkEmailValid(email);
                } else {
                    email = null;
                    mIsEmailValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextButton();
            }

        });
        initAgreement();
        KeyboardVisibilityEvent.addKeyboardVisibilityListener(this, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
            @Override
            public void onKeyboardVisibilityChanged(final boolean isOpen, final int keyboardHeightInPx) {
                // Opening hides the logo, unless the keyboard closed less than 200 ms ago. In that
                // case the pending re-show is cancelled and the logo stays hidden. Example: close
                // at t=0 posts the re-show for t=300; reopen at t=150 gives 150 < 200, so the
                // callback is removed and nothing flickers.
                if (isOpen) {
                    if (System.currentTimeMillis() - closeTime > 200) {
                        mMemeLogo.setVisibility(View.GONE);
                    } else {
                        mMemeLogo.removeCallbacks(mCloseInputMothodRunnable);
                    }
                } else {
                    // Closing posts the logo re-show 300 ms later. That delay must stay longer
                    // than the 200 ms window above, or the re-show would fire before a quick
                    // reopen could cancel it.
                    if (mCloseInputMothodRunnable!=null) {
                        mMemeLogo.postDelayed(mCloseInputMothodRunnable, 300);
                    }
                    closeTime = System.currentTimeMillis();
                }

            }
        });
    }

    /**
     * Instance initializer, so it exists before onCreate registers the keyboard listener that
     * posts it.
     */
    private Runnable mCloseInputMothodRunnable = new Runnable() {
        @Override
        public void run() {
            mMemeLogo.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 注册手机号码焦点获取不获取提示动画
     *
     * @param hasFocus 是否获取焦点
     */
    private void pushRegisterPhoneHinitAnimation(boolean hasFocus) {
        // Slides the hint 20 dp up when the empty field gains focus, and back down when it loses
        // focus. If the field holds text, nothing moves. setFillAfter keeps the hint at its end
        // position.
        float distance = DisplayUtils.dpToPx(20);
        if (hasFocus) {
            if (mEditTextPhoneNum.getText().toString().length() == 0) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -distance);
                translateAnimation.setDuration(400);
                translateAnimation.setFillAfter(true);
                mRegisterPhoneHinit.startAnimation(translateAnimation);
                // Shrinks the text at once on the way up, but on the way down waits the 400 ms
                // animation before restoring 14sp.
                mRegisterPhoneHinit.setTextSize(10);
                translateAnimation.startNow();
            }
        } else {
            if (mEditTextPhoneNum.getText().toString().length() == 0) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -distance, 0);
                translateAnimation.setDuration(400);
                translateAnimation.setFillAfter(true);
                mRegisterPhoneHinit.startAnimation(translateAnimation);
                translateAnimation.startNow();
                mRegisterPhoneHinit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterPhoneHinit.setTextSize(14);
                    }
                }, 400);
            }
        }
    }

    private void initAgreement() {
        mAgreementTxt = (TextView) findViewById(R.id.agreement_txt);

        // Length of the raw, unformatted template. The colour span starts two characters before
        // that point. It lines up with the start of the inserted agreement name only when the
        // template ends in a two-character placeholder.
        int mPrefixPosition = getString(R.string.register_agreement_hint)
                .length();

        SpannableStringBuilder style = new SpannableStringBuilder(
                getString(R.string.register_agreement_hint,
                        getString(R.string.register_agreement_name)));
        style.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.sliding_tab_live)), mPrefixPosition - 2,
                style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreementTxt.setText(style);

        mAgreementTxt.setOnClickListener(this);
    }

    /**
     * Enables Next on local format alone; availability is checked again in onClick through
     * mIsPhoneNumValid.
     */
    private void setNextButton() {
        String phoneNum = mEditTextPhoneNum.getText().toString();
        String email = mEditTextEmail.getText().toString();
        if (StringUtils.isValidPhoneNum(phoneNum, maxPhoneNumLength)) {
            mNextButton.setEnabled(true);
            mNextButton.setBackgroundResource(R.drawable.selector_apply_star_btn);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setBackgroundResource(R.drawable.shape_gray_corners_bg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAgreementTxt) {
            Intent mIntent = new Intent(this, BannerActivity.class);
            mIntent.putExtra("title", this.getResources().getString(R.string.agreement_name));
            mIntent.putExtra("click_url", this.getResources().getString(R.string.agreement_name_url));
            this.startActivity(mIntent);
        } else if (v == mNextButton) {
            // Checks run in order: network first, then a taken email, then phone availability. Any
            // case where the phone check has not succeeded ends in the "account already
            // registered" toast.
            if (!EnvironmentUtils.Network.isAvailable()) {
                PromptUtils.showToast(R.string.internet_error);
            } else if (!mIsEmailValid) {
                PromptUtils.showToast("此邮箱已经被注册");
            } else if (mIsPhoneNumValid) {
                String phoneNum = mEditTextPhoneNum.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNum)) {
                    PromptUtils.showToast("手机号不能为空");
                } else {
                    if (StringUtils.isValidPhoneNum(phoneNum, maxPhoneNumLength)) {
                        // Rebuilt here so the GeeTest callbacks, which read addCodeNum later, see
                        // the number that was on screen at the moment of the click.
                        addCodeNum = prefix_code + phoneNum;
                        if (isChina) {
                            addCodeNum = phoneNum;
                        }
                        if (!AppUtils.isGeeVerifyEnabled()) {
                            resendSmsCode(addCodeNum, null);
                        } else {
                            // With GeeTest on, the code request waits for geeVerifySuccess or
                            // userOldVerify.
                            GeeVerifyUtils.getInstance().startVerify(this);
                        }
                    } else {
                        PromptUtils.showToast("请正确填写手机号");
                    }
                }
            } else {
                PromptUtils.showToast("此账号已经被注册");
            }
        } else if (v == mTextViewHint) {
            // 跳转到登录提示
            finish();
        } else if (v.getId() == R.id.layout_register_prefix_code || v.getId()
                == R.id.layout_register_prefix_code) {
            Intent mIntent = new Intent(this, TelephonePrefixCodeActivity.class);
            // Request code 1000 is matched in onActivityResult.
            startActivityForResult(mIntent, 1000);
        }

    }

    private void resendSmsCode(final String phoneNum, Map<String, Object> geeData) {
        // Disabled for the duration of the request to stop duplicate SMS sends, and re-enabled in
        // both callbacks.
        mNextButton.setEnabled(false);
        UserSystemAPI.sendSmsCode(isChina,phoneNum, SmsCodeType.NONE, geeData).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                final int resultCode = ((SmsCodeResult) result).getCode();
                // The generic failure toast appears only when handleResultCode did not already
                // handle this code.
                if (!AppUtils.handleResultCode(resultCode)) {
                    PromptUtils.showToast("获取手机验证码失败，请重试！");
                }
                mNextButton.setEnabled(true);
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                SmsCodeResult smsCodeResult = (SmsCodeResult) result;
                // The received code, target number, region flag, optional email and the
                // GoMainActivity flag go to the verification screen.
                mSmsCode = smsCodeResult.getSmsCode();
                Intent intent = new Intent(RegisterActivity.this,
                        VerifyRegisterActivity.class);
                intent.putExtra("phone_num",
                        phoneNum);
                intent.putExtra("sms_code",
                        mSmsCode);
                intent.putExtra("ischina",
                        isChina);
                intent.putExtra("email", email);
                intent.putExtra("GoMainActivity",
                        mWillGoMainActivity);
                startActivity(intent);
                mNextButton.setEnabled(true);
                // Analytics failures are only printed, so they never stop the hand-off above. The
                // user id is attached only when it is positive.
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (UserUtils.getUserId() > 0) {
                        jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.MessageSentType.REGISTER_ACCOUNT.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_sent", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void userOldVerify() {
        // Verification path without GeeTest data; sends the same request as when GeeTest is
        // disabled.
        resendSmsCode(addCodeNum, null);
    }

    @Override
    public void geeVerifyState(boolean state) {

    }

    @Override
    public void geeVerifyFail() {

    }

    @Override
    public void geeVerifySuccess(Map<String, Object> geeData ) {
        // Passes the GeeTest result map to the SMS request so the server can check it.
        resendSmsCode(addCodeNum, geeData);
    }

    /**
     * Success means the number is free. Failure always marks it unusable, but the hint is shown
     * only for the two "already exists" codes; other errors leave the hint as it was.
     */
    private void checkPhoneNumValid(String phoneNum) {
            UserSystemAPI.checkMobile(phoneNum).enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(
                        BaseResult result) {
                    mIsPhoneNumValid = true;
                    updatePhoneNumHintView(true);
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    mIsPhoneNumValid = false;
                    if (result.getCode() == ResultCode.USERNAME_EXIST.getCode()
                            || result.getCode() == ResultCode.PHONE_NUM_EXIST.getCode()) {
                        updatePhoneNumHintView(true);
                    }
                }

            });
    }

    /**
     * Mirrors the phone check for email. Only REGISTER_EMAIL_EXIST shows the hint, although any
     * failure blocks Next.
     */
    private void checkEmailValid(String email) {
            UserSystemAPI.checkEmail(email).enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(
                        BaseResult result) {
                    mIsEmailValid = true;
                    updateEmailHintView(false);
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    mIsEmailValid = false;
                    if (result.getCode() == ResultCode.REGISTER_EMAIL_EXIST
                            .getCode()) {
                        updateEmailHintView(true);
                    }
                }

            });
    }

    private void checkUserNameExist(String userName) {
        UserSystemAPI.checkUserName(userName).enqueue(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                mIsPhoneNumValid = true;
                updatePhoneNumHintView(false);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                final int resultCode = result.getCode();
                if (resultCode == ResultCode.USERNAME_EXIST.getCode()) {
                    mIsPhoneNumValid = false;
                    updatePhoneNumHintView(true);
                }
            }
        });
    }

    /**
     * The hint is visible only when a result was reported and the number is taken. Its text is
     * either the "usable" message or a two-part span: the first clause coloured as a notice and
     * the "tap to log in" part coloured and underlined. Tapping the hint finishes this screen.
     */
    private void updatePhoneNumHintView(boolean show) {
        mIsCanNext = true;
        mTextViewHint
                .setVisibility(show && !mIsPhoneNumValid ? View.VISIBLE
                        : View.INVISIBLE);

        SpannableStringBuilder mSSB_PrefixDialog = new SpannableStringBuilder(
                new StringBuilder("此号码已被注册，").append("点此登录").toString());
        mSSB_PrefixDialog.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.scroll_tab_title_pressed)), 0, "此号码已被注册，"
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSSB_PrefixDialog.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.sliding_tab_live)), "此号码已被注册，".length(),
                mSSB_PrefixDialog.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSSB_PrefixDialog.setSpan(new UnderlineSpan(), "此号码已被注册，".length(),
                mSSB_PrefixDialog.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextViewHint.setText(mIsPhoneNumValid ? "账号可以使用" : mSSB_PrefixDialog);
    }

    /**
     * Writes to the same TextView as the phone hint, so a later phone reply replaces the email
     * message and the other way round.
     */
    private void updateEmailHintView(boolean show) {
        mTextViewHint
                .setVisibility(show && !mIsEmailValid ? View.VISIBLE
                        : View.INVISIBLE);

        String emailHint = ResultCode.REGISTER_EMAIL_EXIST.getMessage();
        SpannableStringBuilder SSB_EmailHint = new SpannableStringBuilder(
                emailHint);

        SSB_EmailHint.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.scroll_tab_title_pressed)), 0, emailHint.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mTextViewHint.setText(SSB_EmailHint);
    }

    /**
     * onLoginFinished is registered by name and found by reflection, so it must stay public and
     * keep its CommonResult parameter.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> builder)
            throws NoSuchMethodException {
        CommandMapBuilder.of(this, builder).register(CommandID.LOGIN_FINISHED,
                "onLoginFinished");
    }

    /**
     * In every case the loading prompt is dismissed and the screen closes. On success with
     * mWillGoMainActivity it opens MainActivity, hides the keyboard, and finishes 250 ms later.
     * Otherwise it finishes at once, showing the login-failure toast only for failures that
     * handleResultCode leaves unhandled.
     */
    public void onLoginFinished(CommonResult result) {
        boolean isFinishRegisterActivity = false;
        if (result.getResultCode() == ResultCode.SUCCESS) {
            if (mWillGoMainActivity) {
                isFinishRegisterActivity = true;
                InputMethodUtils.hideSoftInput(RegisterActivity.this);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 250);
            }
        } else {
            if (!AppUtils.handleResultCode(result.getResultCode().getCode())) {
                PromptUtils.showToast(R.string.login_fail);
            }
        }

        PromptUtils.dismissLoading();
        if (!isFinishRegisterActivity) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (data != null) {
                country = data
                        .getStringExtra("country");
                prefix_code = data
                        .getStringExtra("prefixcode");

                String length = data
                        .getStringExtra("length");

                // A missing length keeps the previous limit and filter. A length of 0 means no
                // fixed length, and input is capped at 15 characters.
                if (!StringUtils.isEmpty(length)) {
                    maxPhoneNumLength = Integer.parseInt(length);
                    if (maxPhoneNumLength == 0) {
                        mEditTextPhoneNum
                                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                                        15) });
                    } else {
                        mEditTextPhoneNum
                                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                                        maxPhoneNumLength) });
                    }
                }
                // Clearing the field runs the watchers with empty text, which sends no check and
                // disables Next. This happens before isChina is updated below.
                mEditTextPhoneNum.setText("");

                StringBuilder builder = new StringBuilder(country)
                        .append(" (+").append(prefix_code).append(")");
                mCountryCode.setText(builder);
                if (StringUtils.isEqual("86", prefix_code)) {
                    isChina = true;
                } else {
                    isChina = false;
                }
            }
        }
    }
}
