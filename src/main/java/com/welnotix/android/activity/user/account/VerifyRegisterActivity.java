/*
 * A registration screen that finishes an account sign-up with a password plus either an SMS code
 * (phone path) or an auth code (email path), chosen in onCreate by whether the passed SMS code is
 * "-1". Text watchers call resetButtonStyle, which runs checkInput to enable the register button.
 * A click on that button either sends a PHONE_REGISTER command directly or starts a GeeVerifyUtils
 * check whose callbacks send REGISTER_GEE_TEST or REGISTER. The results come back through the
 * command map as onLoginFinished and onRegisterFinished. A handler counts down mReSendTimeLeft
 * once per second, and the resend button only works once it reaches zero.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.widget.AuthLayout;
import com.welnotix.android.widget.common.ClearEditText;
import com.welnotix.android.widget.common.KeyboardVisibilityEvent;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Acts as click listener for every tappable view, as data-change observer for invalid SMS codes,
 * and as the GeeVerifyUtils listener whose callbacks use verifyType to choose between resending
 * the SMS and submitting the registration.
 */
public class VerifyRegisterActivity extends BaseSlideClosableActivity implements View.OnClickListener,
        OnDataChangeObserver,GeeVerifyUtils.JVerifyListener {

	public static final String INTENT_PHONE_NUM = "phone_num";
	public static final String INTENT_SMS_CODE = "sms_code";
	public static final String INTENT_ISCHINA = "ischina";
	public static final String INTENT_EMAIL = "email";
	public static final String INTENT_GO_MAIN_ACTIVITY = "GoMainActivity";
	private static final long SEND_SMS_INTERVAL = 60; // 60s

	private static final int MSG_UPDATE_RESEND_TIME = 0;

	

	/**
	 * Each message is one tick of the resend countdown. The value is decremented before it is
	 * shown, so a start of 60 first displays 59 and reaches 0 after 60 ticks, about a minute.
	 * Pending messages are removed before the next one is posted, so restarting the countdown
	 * never leaves two tick chains running.
	 */
	private Handler mUpdateReSendTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			--mReSendTimeLeft;
			updateResendButton();
			mUpdateReSendTimeHandler.removeMessages(0);
			if (mReSendTimeLeft > 0) mUpdateReSendTimeHandler.sendEmptyMessageDelayed(0, 1000);
		}

	};
	
	/**
	 * Posted 300 ms after the keyboard hides to bring the logo back; the keyboard listener cancels
	 * it if the keyboard reopens quickly.
	 */
	private Runnable mCloseInputMothodRunnable = new Runnable() {

		@Override
		public void run() {
			mMemeLogo.setVisibility(View.VISIBLE);
		}
	};
	
	private boolean isRegisterForPhone;//是通过手机注册的还是邮箱注册的

	private boolean mGeeTestAvailable;//极验是否可用

	/**
	 * A value of zero or less means the user may request a new code, shown with the highlight
	 * colour; any positive value shows the remaining seconds in the hint colour.
	 */
	private void updateResendButton() {
		if (mReSendTimeLeft <= 0) {
			mButtonResendSms.setText("获取验证码");
			mButtonResendSms.setTextColor(getResources().getColor(R.color.sliding_tab_live));
		} else {
			mButtonResendSms.setText(getString(R.string.resend_sms, mReSendTimeLeft));
			mButtonResendSms.setTextColor(getResources().getColor(R.color.default_hint));
		}
	}

	private TextView mButtonResendSms;

	private Button mButtonRegister;

	private ClearEditText mEditTextSmsCode;

	private ClearEditText mEditTextPassword;
	private TextView mVisibleCheckBtn;
	private TextView mInvisibleCheckBtn;

	/**
	 * Seconds until another SMS may be requested; onClick ignores resend taps while this is
	 * positive.
	 */
	private long mReSendTimeLeft;

	private TextView mAgreementTxt;

	private String mPhoneNum;

	private String mSmsCode;

	private boolean mIsChina;

	private String mEmail;

	private boolean mWillGoMainActivity;

	private TextView mSmsCodeHinit;

	private TextView mPasswordHinit;
	
	private ImageView mMemeLogo;
	/**
	 * Time of the last keyboard hide, used to tell a brief hide-and-reopen from a real close.
	 */
	private long closeTime;
	private AuthLayout mAuthLayout;
	/**
	 * Set to "submit" or "sendSms" just before a verification starts; the verification callbacks
	 * treat anything other than "submit", including null, as a resend request.
	 */
	private String verifyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_register);

		// mIsChina defaults to true when the extra is absent, and mWillGoMainActivity defaults to
		// false.
		mPhoneNum = getIntent().getStringExtra(INTENT_PHONE_NUM);
		mSmsCode = getIntent().getStringExtra(INTENT_SMS_CODE);
		mIsChina = getIntent().getBooleanExtra(INTENT_ISCHINA, true);
		mEmail = getIntent().getStringExtra(INTENT_EMAIL);
		mWillGoMainActivity = getIntent().getBooleanExtra(INTENT_GO_MAIN_ACTIVITY, false);
		AppUtils.recordSmsSendCount(mPhoneNum);
		if (StringUtils.isEmpty(mPhoneNum)) {
			finish();
		}
		mMemeLogo = (ImageView) this.findViewById(R.id.logo_bg);
		mButtonResendSms = (TextView) findViewById(R.id.btn_resend_sms_code_register);
		mButtonRegister = (Button) findViewById(R.id.btn_phone_register);
		mEditTextSmsCode = (ClearEditText) findViewById(R.id.et_sms_code_register);
		mEditTextSmsCode.init();
		mEditTextSmsCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pushSmsCodeHinitAnimation(hasFocus);
			}
		});
		mSmsCodeHinit = (TextView) findViewById(R.id.sms_code_hinit);
		mEditTextPassword = (ClearEditText) findViewById(R.id.et_pwd_phone_register);
		mEditTextPassword.init();
		mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pushPasswordHinitAnimation(hasFocus);
			}
		});
		mPasswordHinit = (TextView) findViewById(R.id.password_hint);

		mAuthLayout = (AuthLayout) findViewById(R.id.layout_login_auth);
		mVisibleCheckBtn = (TextView) findViewById(R.id.id_visible_check_btn);
		mInvisibleCheckBtn = (TextView) findViewById(R.id.id_invisible_check_btn);
		mInvisibleCheckBtn.setOnClickListener(this);
		mVisibleCheckBtn.setOnClickListener(this);
		mAuthLayout.setAuthVisible(false);
		mButtonRegister.setOnClickListener(this);
		mButtonResendSms.setOnClickListener(this);
		mButtonRegister.setEnabled(false);

		GeeVerifyUtils.getInstance().requestVerifyState(this,this);

		// The caller passes "-1" as the SMS code to mark an email registration, which hides the
		// SMS field and watches the auth-code field instead.
		if(mSmsCode.equals("-1")){
			/** 通过邮箱注册的 **/
			isRegisterForPhone = false;
			this.findViewById(R.id.sms_code_layout).setVisibility(View.GONE);
			mAuthLayout.getAuthCodeEditText().addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					resetButtonStyle();
				}
			});
		}else{
			/** 通过手机注册的 **/
			isRegisterForPhone = true;
			mAuthLayout.setAuthVisible(false);
			this.findViewById(R.id.sms_code_layout).setVisibility(View.VISIBLE);
			// The phone path starts with an SMS already sent, so the countdown begins immediately
			// at the full interval.
			mReSendTimeLeft = SEND_SMS_INTERVAL;
			mUpdateReSendTimeHandler.sendEmptyMessage(0);
			mEditTextSmsCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					resetButtonStyle();
				}
			});
		}
		
		mEditTextPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				resetButtonStyle();
			}
		});

		initAgreement();
		// Lets onDataChanged relabel the SMS hint when another part of the app reports the code as
		// invalid.
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SMS_CODE_INVALID, this);
		
		/** 监听软键盘的弹出和隐藏事件,同步logo的显示状态 **/
        KeyboardVisibilityEvent.setEventListener(VerifyRegisterActivity.this, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
	            @Override
	            public final void onKeyboardVisibilityChanged(boolean isOpen,int height) {
	        		if (isOpen) {
	        			// Reopening within 200 ms of a hide cancels the pending logo-restore
	        			// runnable, so the logo stays hidden. For example, a hide followed by a
	        			// reopen 150 ms later never flashes the logo.
	        			if(System.currentTimeMillis() - closeTime > 200){        				
	        				mMemeLogo.setVisibility(View.GONE);
	        			}else{
	        				mMemeLogo.removeCallbacks(mCloseInputMothodRunnable);
	        			}
	        		} else {
	        			if(mCloseInputMothodRunnable != null){
	        				mMemeLogo.postDelayed(mCloseInputMothodRunnable, 300);
	        			}
	        			closeTime = System.currentTimeMillis();
	        		}
	            }
	     });
	}

	/**
	 * The colour span starts two characters before the end of the unformatted template, so with a
	 * template ending in a two-character placeholder the span covers exactly the substituted
	 * agreement name. For example, a 20-character template gives a span from index 18 to the end
	 * of the formatted text.
	 */
	private void initAgreement() {
		mAgreementTxt = (TextView) findViewById(R.id.agreement_txt);
		int agreementNameLength = getString(R.string.register_agreement_hint).length();
		SpannableStringBuilder style = new SpannableStringBuilder(
				getString(R.string.register_agreement_hint, getString(R.string.register_agreement_name)));
		style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.sliding_tab_live)),
				agreementNameLength - 2, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAgreementTxt.setText(style);
		mAgreementTxt.setOnClickListener(this);
	}

	/**
	 * The map holds reflected Method objects looked up by name, so these strings must match the
	 * public method names below.
	 */
	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
		CommandMapBuilder.of(this, map)//
				.register(CommandID.LOGIN_FINISHED, "onLoginFinished")//
				.register(CommandID.REGISTER_FINISHED, "onRegisterFinished");
	}

	/**
	 * On a successful login that should open the main screen, the finish is delayed 250 ms after
	 * MainActivity starts. Every other outcome, including failures, finishes this screen at once.
	 */
	public void onLoginFinished(CommonResult object) {
		boolean needRemain = false;
		if (object.getResultCode() == ResultCode.SUCCESS) {
			if (mWillGoMainActivity) {
				needRemain = true;
				InputMethodUtils.hideSoftInput(this);
				startActivity(new Intent(this, MainActivity.class));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						VerifyRegisterActivity.this.finish();
					}
				}, 250L);
			}
		} else if (!AppUtils.handleResultCode(object.getResultCode().getCode())) {
			// A generic toast is shown only when AppUtils.handleResultCode reports that it did not
			// handle the code itself.
			PromptUtils.showToast(R.string.login_fail);
		}

		PromptUtils.dismissLoading();
		if (!needRemain) {
			this.finish();
		}
	}

	/**
	 * Only an auth-code error is acted on here: a fresh code is requested so that the stale one
	 * cannot be resubmitted.
	 */
	public void onRegisterFinished(CommonResult object) {
		if (object.getResultCode() != ResultCode.SUCCESS) {
			if (object.getResultCode() == ResultCode.AUTH_CODE_ERROR) {
				mAuthLayout.requestAuthCode();
			}
		}
	}

	/**
	 * Floating label: when the empty field gains focus, the hint slides up 22 dp and shrinks to
	 * 10sp. setFillAfter keeps it raised after the 400 ms animation. If the field already has
	 * text, nothing moves, because the label is already up.
	 */
	private void pushSmsCodeHinitAnimation(final boolean isfocus) {
		final float height = DisplayUtils.dpToPx(22);
		if (isfocus) {
			if (mEditTextSmsCode.getText().toString().length() == 0) {
				TranslateAnimation scaleAnimation = new TranslateAnimation(0f, 0f, 0f, -height);
				scaleAnimation.setDuration(400);
				scaleAnimation.setFillAfter(true);
				mSmsCodeHinit.startAnimation(scaleAnimation);
				mSmsCodeHinit.setTextSize(10);
				scaleAnimation.startNow();
			}
		} else {
			if (mEditTextSmsCode.getText().toString().length() == 0) {
				TranslateAnimation scaleAnimation = new TranslateAnimation(0f, 0f, -height, 0f);
				scaleAnimation.setDuration(400);
				scaleAnimation.setFillAfter(true);
				mSmsCodeHinit.startAnimation(scaleAnimation);
				scaleAnimation.startNow();
				// The size is restored only after the 400 ms slide, so the label does not jump to
				// full size while it is still moving down.
				mSmsCodeHinit.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSmsCodeHinit.setTextSize(14);
					}
				}, 400);
			}
		}
	}

	/**
	 * Works the same way as the SMS hint animation but moves 24 dp for the password label.
	 */
	private void pushPasswordHinitAnimation(final boolean isfocus) {
		final float height = DisplayUtils.dpToPx(24);
		if (isfocus) {
			if (mEditTextPassword.getText().toString().length() == 0) {
				TranslateAnimation scaleAnimation = new TranslateAnimation(0f, 0f, 0f, -height);
				scaleAnimation.setDuration(400);
				scaleAnimation.setFillAfter(true);
				mPasswordHinit.startAnimation(scaleAnimation);
				mPasswordHinit.setTextSize(10);
				scaleAnimation.startNow();
			}
		} else {
			if (mEditTextPassword.getText().toString().length() == 0) {
				TranslateAnimation scaleAnimation = new TranslateAnimation(0f, 0f, -height, 0f);
				scaleAnimation.setDuration(400);
				scaleAnimation.setFillAfter(true);
				mPasswordHinit.startAnimation(scaleAnimation);
				scaleAnimation.startNow();
				mPasswordHinit.postDelayed(new Runnable() {
					public void run() {
						mPasswordHinit.setTextSize(14);
					}
				}, 400);
			}
		}
	}

	/**
	 * Only the SMS-invalid key is handled; any other key is ignored.
	 */
	@Override
	public void onDataChanged(IssueKey key, Object value) {
		if (key.equals(IssueKey.ISSUE_SMS_CODE_INVALID)) {
			mSmsCodeHinit.setText("验证码无效!");
		}
		
	}

	/**
	 * Dropping queued ticks stops the countdown handler from updating views after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		mUpdateReSendTimeHandler.removeMessages(0);
		mReSendTimeLeft = 0;
		super.onDestroy();
	}

	/**
	 * validateDTO is null when no verification was run, or holds the verification data from
	 * geeVerifySuccess. Success stores the new code and restarts the 60-second countdown. Failure
	 * zeroes the countdown so the user can retry at once.
	 */
	private void resendSmsCode(Map < String, Object > validateDTO) {
		UserSystemAPI.sendSmsCode(mIsChina, mPhoneNum, SmsCodeType.NONE, validateDTO).enqueue(new RequestCallback() {

			@Override
			public void onRequestSuccess(BaseResult result) {
				SmsCodeResult response = (SmsCodeResult) result;
				mSmsCode = response.getSmsCode();
				mUpdateReSendTimeHandler.removeMessages(0);
				mReSendTimeLeft = SEND_SMS_INTERVAL;
				mUpdateReSendTimeHandler.sendEmptyMessage(0);
			}

			@Override
			public void onRequestFailure(BaseResult result) {
				AppUtils.handleResultCode(((SmsCodeResult) result).getCode());
				mUpdateReSendTimeHandler.removeMessages(0);
				mReSendTimeLeft = 0;
				updateResendButton();
			}
		});
	}
	
	/**
	 * The phone path validates the SMS field and the email path validates the auth-layout code; no
	 * hints are shown, because this runs on every keystroke.
	 */
	private void resetButtonStyle(){
		
		String smsCodeOrAuthCode = "";
		
		if(isRegisterForPhone){
			smsCodeOrAuthCode = mEditTextSmsCode.getText().toString();
		}else{
			smsCodeOrAuthCode = mAuthLayout.getAuthCode();
		}
		
		String password = mEditTextPassword.getText().toString();
		mButtonRegister.setEnabled(checkInput(smsCodeOrAuthCode, password, false));
		mButtonRegister.setBackgroundResource(checkInput(smsCodeOrAuthCode, password, false) ? R.drawable.selector_apply_star_btn
				: R.drawable.shape_gray_corners_bg);
	}
	
	/**
	 * Checks run in order and the first failure wins: code, then empty password, then password
	 * length. When GeeTest is available, an empty code is accepted because the verification
	 * replaces it. needHint is true only for an explicit register tap.
	 */
	private boolean checkInput(String smsCode, String password,
							   boolean needHint) {
		if (!mGeeTestAvailable && StringUtils.isEmpty(smsCode)) {
			if (needHint) {
				PromptUtils.showToast(getString(R.string.auth_code_cannot_be_null));
			}
		} else if (StringUtils.isEmpty(password)) {
			if (needHint) {
				PromptUtils.showToast("密码不能为空");
			}
		} else if (!StringUtils.isPasswordLengthValid(password)) {
			if (needHint) {
				PromptUtils.showToast(R.string.password_length_out_range);
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mAgreementTxt) {
			Intent intent = new Intent(this, BannerActivity.class);
			intent.putExtra("title", getResources().
					getString(R.string.agreement_name));
			intent.putExtra("click_url", getResources().
					getString(R.string.agreement_name_url));
			startActivity(intent);

		} else if (v == mButtonRegister) {
			// Accepts only letters and digits that are neither all digits nor all letters. For
			// example, "abc123" passes, while "123456" and "abcdef" fail and show the
			// mixed-characters toast.
			if (mEditTextPassword.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{0,}$")) {
				if (isRegisterForPhone) {

					String smsCode = mEditTextSmsCode.getText().toString();
					String password = mEditTextPassword.getText().toString();
					if(checkInput(smsCode, password,true)){
						doRegister(smsCode, mEmail, password);
					}
				}else{
					// The email path defers registration until verification finishes; the result
					// arrives in geeVerifySuccess or userOldVerify.
					verifyType = "submit";
					GeeVerifyUtils.getInstance().startVerify(this);
				}
			} else {
				PromptUtils.showToast("密码需同时包含数字和字母");
			}

		} else if (v == mButtonResendSms) {
			// Taps during the countdown do nothing.
			if (mReSendTimeLeft <= 0) {
				// When verification is off, the send is counted and made directly with no
				// validation data; otherwise it waits for the verification callback.
				if (!AppUtils.isGeeVerifyEnabled()) {
					AppUtils.recordSmsSendCount(mPhoneNum);
					resendSmsCode(null);
				}else{
					verifyType = "sendSms";
					GeeVerifyUtils.getInstance().startVerify(this);
				}
			}
		} else if (v == mVisibleCheckBtn) {
			mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mEditTextPassword.setSelection(mEditTextPassword.getText().length());
			mVisibleCheckBtn.setVisibility(View.GONE);
			mInvisibleCheckBtn.setVisibility(View.VISIBLE);
		} else if (v == mInvisibleCheckBtn) {
			mEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mEditTextPassword.setSelection(mEditTextPassword.getText().length());
			mVisibleCheckBtn.setVisibility(View.VISIBLE);
			mInvisibleCheckBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the phone registration through the command center; the outcome arrives asynchronously
	 * through the mapped finish callbacks.
	 */
	private void doRegister(String smsCode, String email, String password) {
		PromptUtils.showLoading(this,R.string.doing_register);
		PromptUtils.showLoading(this, R.string.doing_register);
		CommandCenter.getInstance().execute(
				new Command(CommandID.PHONE_REGISTER, this, mPhoneNum, smsCode, email, password));
	}

	/**
	 * When GeeTest is unavailable, the auth-code layout is shown and filled only for email
	 * registration. When it is available, the layout stays hidden as set in onCreate.
	 */
	@Override
	public void geeVerifyState(boolean geeTestAvailable) {
		mGeeTestAvailable = geeTestAvailable;
		if(!mGeeTestAvailable){
			mAuthLayout.setAuthVisible(!isRegisterForPhone);
			if (!isRegisterForPhone) {
    			// 读取验证码
    			mAuthLayout.requestAuthCode();
			}
		}
	}

	/**
	 * Verification data either goes to the SMS resend request or to a REGISTER_GEE_TEST command
	 * carrying the phone number and password.
	 */
	@Override
	public void geeVerifySuccess(Map < String, Object > validateData) {
		if (TextUtils.isEmpty(verifyType) || !verifyType.equals("submit")) {
			resendSmsCode(validateData);
		}else{
			String password = mEditTextPassword.getText().toString();
			PromptUtils.showLoading(this, getString(R.string.requesting));
					Command command = new Command(CommandID.REGISTER_GEE_TEST,
							this, mPhoneNum, password,validateData);
					CommandCenter.getInstance().execute(command);
		}
	}

	/**
	 * Fallback path without GeeTest data. A submit registers with the typed auth code and its key,
	 * but only after UserUtils.validateLoginInput accepts the inputs.
	 */
	@Override
	public void userOldVerify() {
		if (TextUtils.isEmpty(verifyType) || !verifyType.equals("submit")) {
			resendSmsCode(null);
		}else{
			String password = mEditTextPassword.getText().toString();
			String authCode = mAuthLayout.getAuthCode();
			if (UserUtils.validateLoginInput(mPhoneNum, password, authCode)) {
				PromptUtils.showLoading(this, getString(R.string.doing_register));
				CommandCenter.getInstance().execute(new Command(CommandID.REGISTER, this, mPhoneNum, password, authCode, mAuthLayout.getAuthKey()));
			}
		}
	}

	/**
	 * Zeroing the countdown re-enables resend taps, though the button label is not refreshed here.
	 */
	@Override
	public void geeVerifyFail() {
		mReSendTimeLeft = 0;
	}

}
