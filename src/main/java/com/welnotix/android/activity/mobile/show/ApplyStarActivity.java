/*
 * Collects a broadcaster application form and forwards it as Intent extras to
 * UploadStarIDCardActivity. The form holds real name, ID card, email, agent and bank details, plus
 * a phone number and SMS code when the cached account has no bound mobile. Text watchers call
 * setNextBtnStatus, which enables the next button and tells the base class whether input exists;
 * the email field is checked remotely through checkEmailValid. The agent list loaded in
 * requestAgentList fills bank field hints, which toNextStep and entryUploadIDcard use as fallback
 * values. SMS sending goes through checkPhoneNumValid, optionally the GeeVerifyUtils challenge,
 * then resendSmsCode, which starts a one-second countdown run by mUpdateReSendTimeHandler.
 */
package com.welnotix.android.activity.mobile.show;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.cloudapi.result.AgentResult;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.widget.common.ClearEditText;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyStarActivity extends ApplyStarBaseActivity implements TextWatcher, View.OnClickListener , GeeVerifyUtils.JVerifyListener{

    /**
     * The what code of the only message mUpdateReSendTimeHandler posts; onClick checks whether one
     * is pending to block a second SMS request during the countdown.
     */
    private static final int MSG_UPDATE_RESEND_TIME = 0;
    /**
     * Countdown length in handler ticks of one second each; resendSmsCode resets mReSendTimeLeft
     * to this value on success.
     */
    private static final long SEND_SMS_INTERVAL = 60;
    private TextView mNextStepTv = null;
    private ClearEditText mRealnameEt = null;
    private ClearEditText mIDCardNumEt = null;
    private ClearEditText mEmailEt = null;
	private View mAgentLayout = null;
    private View mBankLayout = null;
    private TextView mAgentTv = null;
    private TextView mBankTv = null;
    private ClearEditText mBankCardEt = null;
    private ClearEditText mBankCardName = null;
    private ClearEditText mBankCardLocation = null;
	private ClearEditText mMobilePhoneNumEt = null;
	private ClearEditText mSmsCodeEt = null;
	private TextView mGetSmsCodeTv = null;
	private LinearLayout mBindMobileView = null;
	/**
	 * Set only by the email intent extra or by the result of checkEmailValid; both branches of
	 * setNextBtnStatus require it.
	 */
	private boolean mIsEmailValid = false;
	/**
	 * True when the email came in the launching intent; the email watcher then skips the server
	 * check, and the field is made non-focusable.
	 */
	private boolean mEmailIsBind = false;
	private LinearLayout mExtraNeedInfoLayout;
	private ClearEditText mBankCardPhoneNum;
	private ClearEditText mBankIdCard;

    private TextListDialog mAgentDialog;
    private TextListDialog mBankDialog;
    private List<AgentResult.Agent> mAgentlist;
    /**
     * Zero means no agent is chosen yet, which toNextStep rejects; requestAgentList sets it to the
     * default agent and the agent dialog sets it on selection.
     */
    private long mAgentID;
    /**
     * Seconds left before another code may be requested; the handler decrements before drawing, so
     * a fresh value of 60 first shows 59.
     */
    private long mReSendTimeLeft = SEND_SMS_INTERVAL;
    /**
     * Shared by the text watchers, toNextStep and the verification callbacks: userOldVerify and
     * geeVerifySuccess send the SMS to whatever this holds when they fire, which setNextBtnStatus
     * keeps in step with the phone field on every edit.
     */
    private String mobilePhoneNum = "";

    private String mSmsCode;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_star);

        initView();

        //极验服务二次验证判定
		GeeVerifyUtils.getInstance().requestVerifyState(this, this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so the handler does not touch the button after the
		// activity is destroyed.
		mUpdateReSendTimeHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
        mNextStepTv = (TextView) findViewById(R.id.next_step_tv);
        mRealnameEt = (ClearEditText) findViewById(R.id.realname_et);
        mIDCardNumEt = (ClearEditText) findViewById(R.id.id_card_num_et);
        mEmailEt = (ClearEditText) findViewById(R.id.id_email_num_et);
        mEmailEt.setFocusable(true);
        mAgentLayout = findViewById(R.id.id_agent_layout);
        mBankLayout = findViewById(R.id.id_bank_layout);
        mExtraNeedInfoLayout = (LinearLayout) findViewById(R.id.extra_need_info_layout);
        mAgentTv = (TextView) findViewById(R.id.id_agent_text);
        mBankTv = (TextView) findViewById(R.id.id_bank_text);
        mBankCardEt = (ClearEditText) findViewById(R.id.id_bank_card_text);
        mBankCardName = (ClearEditText) findViewById(R.id.id_bank_card_user_text);
        mBankCardLocation = (ClearEditText) findViewById(R.id.id_bank_card_location_text);
        mBankIdCard = (ClearEditText) findViewById(R.id.identity_bank_card_no_edittext);
        mBankCardPhoneNum = (ClearEditText) findViewById(R.id.id_bank_phone_number_text);

        mMobilePhoneNumEt = (ClearEditText) findViewById(R.id.mobile_phone_num_et);
        mSmsCodeEt = (ClearEditText) findViewById(R.id.sms_code_et);
        mGetSmsCodeTv = (TextView) findViewById(R.id.get_sms_code_tv);

        mBindMobileView = (LinearLayout) findViewById(R.id.bind_mobile_view);

        // Only these four fields re-evaluate the next button on every edit; the email field
        // refreshes it only through checkEmailValid's callbacks, and the bank fields are checked
        // only in toNextStep.
        mRealnameEt.addTextChangedListener(this);
        mIDCardNumEt.addTextChangedListener(this);
        mMobilePhoneNumEt.addTextChangedListener(this);
        mSmsCodeEt.addTextChangedListener(this);
        mGetSmsCodeTv.setOnClickListener(this);
        mNextStepTv.setOnClickListener(this);
        mNextStepTv.setEnabled(false);
		mAgentLayout.setOnClickListener(this);
        mBankLayout.setOnClickListener(this);

        String email = getIntent().getStringExtra("INTENT_KEY_EMAIL");
        // A supplied email is treated as already bound: it is shown read-only and counted as valid
        // without a server check.
        if(!StringUtils.isEmpty(email)){
        	mEmailEt.setText(email);
        	mEmailEt.setFocusable(false);
        	mIsEmailValid = true;
        	mEmailIsBind = true;
        }
        
        mBankCardName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String bandCardUser = mBankCardName.getText().toString().trim();
				String userName = mRealnameEt.getText().toString().trim();

				// Compares the trimmed card holder with the trimmed real name: both "Ann Lee"
				// hides the extra bank phone and ID fields, while "Ann" against "Ann Lee" shows
				// them; if either is empty the visibility stays as it was. Only edits to the
				// holder field trigger this, so changing the real name afterwards does not re-run
				// it.
				if(bandCardUser.length() > 0 && userName.length() > 0){
						if(userName.equals(bandCardUser)){
							mExtraNeedInfoLayout.setVisibility(View.GONE);
						}
						else{
							mExtraNeedInfoLayout.setVisibility(View.VISIBLE);
						}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

        mEmailEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String email = mEmailEt.getText().toString();
				// Runs the remote check only for well-formed addresses not supplied by the intent,
				// so each keystroke that yields a well-formed address sends one request; a
				// malformed address leaves mIsEmailValid at its last value.
				if(StringUtils.isEmail(email) && !mEmailIsBind){
					checkEmailValid(email);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        // 设置是否需要绑定手机号码
		AccountInfoResult accountInfo = Cache.getAccountInfo();
        // With no cached account info, the bind section keeps the visibility set in the layout.
        if (accountInfo != null && accountInfo.getData() != null) {
            if (accountInfo.getData().isMobileBinded()) {
                mBindMobileView.setVisibility(View.GONE);
            } else {
                mBindMobileView.setVisibility(View.VISIBLE);
            }
        }
        // 获取经纪人列表
        requestAgentList();
	}

	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_step_tv) {
            toNextStep();
        } else if (id == R.id.get_sms_code_tv) {
            // A pending tick means the countdown is running, so taps during it are ignored; after
            // the last tick no message is queued and taps work again.
            if (!mUpdateReSendTimeHandler.hasMessages(MSG_UPDATE_RESEND_TIME)) {
                checkPhoneNumValid();
            }
        } else if (id == R.id.id_agent_layout) {
            showAgentDialog();
        } else if (id == R.id.id_bank_layout) {
            showBankDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit in a watched field recomputes both the button state and the slide state.
        setNextBtnStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

	@Override
	public void userOldVerify() {
		// Listener callback that sends the code to mobilePhoneNum with no challenge data.
		resendSmsCode(mobilePhoneNum, null);
	}
	
	@Override
	public void geeVerifyState(boolean bol) {
	}

	@Override
	public void geeVerifyFail() {
		// Only zeroes the counter; the button text is not redrawn here.
		mReSendTimeLeft = 0;
	}

	@Override
	public void geeVerifySuccess(Map<String, Object> map) {
		// Passes the challenge result map along with the SMS request.
		resendSmsCode(mobilePhoneNum, map);
	}

	private void toNextStep() {
		// 进入上传身份证界面
		String realName = mRealnameEt.getText().toString().trim();
		String idCardNum = mIDCardNumEt.getText().toString().trim();
		String email = mEmailEt.getText().toString().trim();
		// Refreshed here, as in every method that reads the phone field.
		mobilePhoneNum = mMobilePhoneNumEt.getText().toString().trim();
		String smsCode = mSmsCodeEt.getText().toString().trim();

		// Empty bank fields fall back to their hints, which hold the chosen agent's broker bank
		// data, so leaving them blank submits the agent's account. After a bank is picked in
		// showBankDialog the hints are blank, and the user must type the values.
		String bankCode = mBankTv.getText().toString().trim();
		if (StringUtils.isEmpty(bankCode) && mBankTv.getHint() != null) {
			bankCode = mBankTv.getHint().toString().trim();
		}
		String bankCardCode = mBankCardEt.getText().toString().trim();
		if (StringUtils.isEmpty(bankCardCode) && mBankCardEt.getHint() != null) {
			bankCardCode = mBankCardEt.getHint().toString().trim();
		}
		String bankCardUserCode = mBankCardName.getText().toString().trim();
		if (StringUtils.isEmpty(bankCardUserCode) && mBankCardName.getHint() != null) {
			bankCardUserCode = mBankCardName.getHint().toString().trim();
		}
		String bankCardLocationCode = mBankCardLocation.getText().toString().trim();
		if (StringUtils.isEmpty(bankCardLocationCode) && mBankCardLocation.getHint() != null) {
			bankCardLocationCode = mBankCardLocation.getHint().toString().trim();
		}
		String bankCardPhoneNum = mBankCardPhoneNum.getText().toString().trim();
		String bankIdCardNum = mBankIdCard.getText().toString().trim();

		//身份证校验
		if (!StringUtils.isIdCardNumber(idCardNum)) {
			showDialog(getString(R.string.perfect_text_idcard_num_error_txt),UmengConfig.AnchorModeType.EMAIL_FAIL.getLabel());
		} else if (!StringUtils.isEmail(email)) {
			showDialog(getString(R.string.perfect_text_email_error_txt),UmengConfig.AnchorModeType.EMAIL_FAIL.getLabel());
		} else if(mAgentID == 0) {
			showDialog(getString(R.string.perfect_text_agent_error_txt),UmengConfig.AnchorModeType.AGENT_FAIL.getLabel());
		} else if (mAgentID == 0) {
			showDialog(getString(R.string.perfect_text_agent_error_txt),UmengConfig.AnchorModeType.AGENT_FAIL.getLabel());
		} else if (StringUtils.isEmpty(bankCode)) {
			showDialog(getString(R.string.perfect_text_bank_error_txt),"");
		} else if (StringUtils.isEmpty(bankCardCode)) {
			showDialog(getString(R.string.perfect_text_bankcard_error_txt),"");
		} else if (!StringUtils.isEmpty(bankCardCode) && (bankCardCode.length() < 16 || bankCardCode.length() > 19)){
			showDialog(getString(R.string.perfect_text_bankcard_length_error_txt),"");
		} else if (StringUtils.isEmpty(bankCardUserCode)) {
			showDialog(getString(R.string.perfect_text_bankcard_user_error_txt),"");
		} else if (StringUtils.isEmpty(bankCardLocationCode)) {
			showDialog(getString(R.string.perfect_text_bankcard_location_error_txt),"");
		} else if (mExtraNeedInfoLayout.getVisibility() == View.VISIBLE && !StringUtils.isMobileNumber(bankCardPhoneNum)) {
			showDialog(getString(R.string.perfect_text_mobile_phone_error_txt),UmengConfig.AnchorModeType.MOBILE_FAIL.getLabel());
		} else if (mExtraNeedInfoLayout.getVisibility() == View.VISIBLE && !StringUtils.isIdCardNumber(bankIdCardNum)) {
			showDialog(getString(R.string.perfect_bank_idcard_num_error_txt),"");
		} else if (mBindMobileView.isShown()) {
			if (!StringUtils.isMobileNumber(mobilePhoneNum)) {
				showDialog(getString(R.string.perfect_text_mobile_phone_error_txt),UmengConfig.AnchorModeType.MOBILE_FAIL.getLabel());
			} else {
				doBindMobile(smsCode);
			}
		} else {
			// Accounts with a bound mobile skip binding and go straight to the next screen.
			entryUploadIDcard();
		}
	}

	/**
	 * Shows a one-button prompt and, when event is non-empty, reports it to Umeng under the
	 * application step key.
	 */
	private void showDialog(String message,String event){
		StandardPromptDialog dialog = new StandardPromptDialog(ApplyStarActivity.this,null);
		dialog.setBuyingPrompt(message);
		dialog.setSureButtonText(getString(R.string.i_see_txt));
		dialog.show();
		if (!StringUtils.isEmpty(event)) {
			Map<String, String> map = new HashMap<>();
			map.put("申请直播1/3", event);
			MobclickAgent.onEvent(this, "申请手机开播", map);
		}
	}

    private void setNextBtnStatus() {
    	String realName = mRealnameEt.getText().toString().trim();
        String idCardNum = mIDCardNumEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();
        mobilePhoneNum = mMobilePhoneNumEt.getText().toString().trim();
        String smsCode = mSmsCodeEt.getText().toString().trim();
		// The bind section's visibility decides which fields are required: while it is shown, the
		// phone and SMS code must also be non-empty.
		if(mBindMobileView.isShown()) {
			if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNum) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobilePhoneNum)
					&& !TextUtils.isEmpty(smsCode) && mIsEmailValid) {
				mNextStepTv.setEnabled(true);
			} else {
				mNextStepTv.setEnabled(false);
			}
		}else{
			if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNum) && !TextUtils.isEmpty(email)&& mIsEmailValid) {
				mNextStepTv.setEnabled(true);
			} else {
				mNextStepTv.setEnabled(false);
			}
		}
		// Tells the base class whether anything was typed, passing false to setEnableSlide when
		// any input exists.
		if(hasInputContent()){
			setEnableSlide(false);
		}else{
			setEnableSlide(true);
		}
	}

	@Override
    protected boolean hasInputContent() {
		String realName = mRealnameEt.getText().toString().trim();
		String idCardNum = mIDCardNumEt.getText().toString().trim();
		String email = mEmailEt.getText().toString().trim();
		mobilePhoneNum = mMobilePhoneNumEt.getText().toString().trim();
		String smsCode = mSmsCodeEt.getText().toString().trim();
		boolean hasInput;
		// The local is true when every relevant field is empty; then the base class decides,
		// otherwise true is returned. Email, phone and SMS code count only while the bind section
		// is shown.
		if(mBindMobileView.isShown()) {
			hasInput = TextUtils.isEmpty(realName) && TextUtils.isEmpty(idCardNum) && TextUtils.isEmpty(email) && TextUtils.isEmpty(mobilePhoneNum)
					&& TextUtils.isEmpty(smsCode);
		}else{
			hasInput = TextUtils.isEmpty(realName) && TextUtils.isEmpty(idCardNum);
		}
		if (hasInput) {
			return super.hasInputContent();
		} else {
			return true;
		}
    }

	private void updateResendButton() {
		// At zero the button offers a resend in one colour; otherwise it shows the seconds left
		// through the resend_sms format in another colour.
		if (mReSendTimeLeft <= 0) {
			mGetSmsCodeTv.setText("重新发送");
			mGetSmsCodeTv.setTextColor(Color.parseColor("#89000000"));
		} else {
			mGetSmsCodeTv.setTextColor(Color.parseColor("#42000000"));
			mGetSmsCodeTv.setText(getString(R.string.resend_sms, mReSendTimeLeft));
		}
	}

	/**
	 * Created during construction with no explicit looper, so it runs on the thread that built the
	 * activity. Each tick decrements, redraws and schedules the next tick one second later while
	 * time remains: from 60 it shows 59 down to 0 over about 59 seconds, then stops.
	 */
	private Handler mUpdateReSendTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mReSendTimeLeft--;
			updateResendButton();
			// Clears duplicates so only one tick is queued even if a message was posted twice.
			mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
			if (mReSendTimeLeft > 0) {
				mUpdateReSendTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000);
			}
		}
	};

	private void showAgentDialog() {
		//选择经纪人
        String[] agentText = null;
        // With no loaded agents the dialog is not shown at all.
        if(mAgentlist != null && mAgentlist.size()>0){
        	
        	agentText = new String[mAgentlist.size()];
        	for(int i=0; i<agentText.length; i++){
        		agentText[i] = mAgentlist.get(i).getName();
        	}
        	mAgentDialog = new TextListDialog<>(this, new OnValueSelectListener<Object>() {
				@Override
				public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String name, String subName, long id, Object value) {
					// position indexes mAgentlist directly because the dialog items were built
					// from it in the same order; the label reads "id name", so ID 1024 and name
					// "A" give "1024 A".
					mAgentID = mAgentlist.get(position).getID();
					String agentID = mAgentID + " " + mAgentlist.get(position).getName();
					mAgentTv.setText(agentID);
					// Clearing the texts makes the new agent's broker data, placed in the hints
					// below, the values toNextStep falls back to.
					mBankTv.setText("");
					mBankCardEt.setText("");
					mBankCardName.setText("");
					mBankCardLocation.setText("");
					//矫正提示
					mBankTv.setHint(mAgentlist.get(position).getBroker().getDepositName());
					mBankCardEt.setHint(mAgentlist.get(position).getBroker().getCardNum());
					mBankCardName.setHint(mAgentlist.get(position).getBroker().getCardUserName());
					mBankCardLocation.setHint(mAgentlist.get(position).getBroker().getCardLocation());

				}
			});
			mAgentDialog.setTitleText(R.string.agent_text);
			mAgentDialog.getController().setItems(agentText);
			mAgentDialog.show();
		 }
	}

	private void showBankDialog() {
		//选择银行
		String bankText [] = {"中国工商银行","中国农业银行","中国建设银行"};
        // The bank list is fixed, yet the dialog still opens only once the agent list has loaded.
        if(mAgentlist != null && mAgentlist.size()>0){
			mBankDialog = new TextListDialog<>(this, new OnValueSelectListener<Object>() {
				@Override
				public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String name, String subName, long id, Object value) {
					// Picking a bank by hand clears the broker hints, so card number, holder and
					// location must now be typed.
					mBankTv.setText(bankText[position]);
					mBankCardEt.setText("");
					mBankCardName.setText("");
					mBankCardLocation.setText("");
					//矫正提示
					mBankTv.setHint("");
					mBankCardEt.setHint("");
					mBankCardName.setHint("");
					mBankCardLocation.setHint("");
				}
			});
			mBankDialog.setTitleText(R.string.bank_card_text);
			mBankDialog.getController().setItems(bankText);
			mBankDialog.show();
        }
    }

	private void checkPhoneNumValid() {
		// Stored in the field because the verification callbacks send the SMS to it later.
		mobilePhoneNum = mMobilePhoneNumEt.getText().toString().trim();
        if (!StringUtils.isMobileNumber(mobilePhoneNum)) {
        	StandardPromptDialog dialog = new StandardPromptDialog(ApplyStarActivity.this,null);
    		dialog.setBuyingPrompt(getString(R.string.perfect_text_mobile_phone_error_txt));
    		dialog.setSureButtonText(getString(R.string.i_see_txt));
    		dialog.show();
        } else {
            UserSystemAPI.checkMobile(mobilePhoneNum).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    // Without the challenge, the code is sent now and the send is recorded for
                    // this number; with it, sending waits for geeVerifySuccess or userOldVerify.
                    if(!AppUtils.isGeeVerifyEnabled()){
                        resendSmsCode(mobilePhoneNum, null);
                        AppUtils.recordSmsSendCount(mobilePhoneNum);
                    }else{
                        GeeVerifyUtils.getInstance().startVerify(ApplyStarActivity.this);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // Any failure of the availability check is reported as the number already
                    // being in use; the isFinishing test avoids showing a dialog over a closing
                    // activity.
                    if (!isFinishing()) {
						StandardPromptDialog dialog = new StandardPromptDialog(ApplyStarActivity.this, null);
						dialog.setBuyingPrompt(getString(R.string.mobile_phone_used));
						dialog.setSureButtonText(getString(R.string.i_see_txt));
						dialog.show();
                    }
                }
            });
        }
    }

	private void checkEmailValid(String email) {

		UserSystemAPI.checkEmail(email).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
				// Each result also re-evaluates the next button, since mIsEmailValid is one of its
				// conditions.
				mIsEmailValid = true;
				setNextBtnStatus();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            	mIsEmailValid = false;
            	setNextBtnStatus();
            	// An existing-email code gets its own message; every other failure gets the
            	// generic one.
            	if(result.getCode() == ResultCode.REGISTER_EMAIL_EXIST.getCode()){
            		PromptUtils.showToast(getString(R.string.email_used_txt));
            	}else{
            		PromptUtils.showToast(getString(R.string.email_fail_txt));
            	}
            }
        });
	}
	
    /**
     * The parameter shadows the field; geeTest is null when no challenge was run.
     */
    private void resendSmsCode(String mobilePhoneNum, Map<String, Object> geeTest) {
        UserSystemAPI.sendSmsCode(true, mobilePhoneNum,SmsCodeType.NONE,geeTest).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                SmsCodeResult smsCodeResult = (SmsCodeResult) baseResult;
                AppUtils.handleResultCode(smsCodeResult.getCode());
                // A failed send stops the countdown and sets it to zero, so the button immediately
                // offers a resend.
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = 0;
                updateResendButton();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                SmsCodeResult smsCodeResult = (SmsCodeResult) baseResult;
                mSmsCode = smsCodeResult.getSmsCode();
                // Restarts the countdown from SEND_SMS_INTERVAL with an immediate first tick,
                // after removing any tick already queued.
                mUpdateReSendTimeHandler.removeMessages(MSG_UPDATE_RESEND_TIME);
                mReSendTimeLeft = SEND_SMS_INTERVAL;
                mUpdateReSendTimeHandler.sendEmptyMessage(MSG_UPDATE_RESEND_TIME);
            }
        });
    }

	private void doBindMobile(String smsCode) {
		// The loading prompt is shown before the token test, so the no-token branch must dismiss
		// it too; without a token nothing else happens.
		PromptUtils.showLoading(this, R.string.requesting);
		mobilePhoneNum = mMobilePhoneNumEt.getText().toString().trim();
		if (UserUtils.hasAccessToken()) {
			UserSystemAPI.bindMobile(UserUtils.getAccessToken(), true, mobilePhoneNum, smsCode).enqueue(
					new RequestCallback<BaseResult>() {
						@Override
						public void onRequestSuccess(BaseResult baseResult) {
							PromptUtils.dismissLoading();
							// Both cached account records are marked as bound, so a reopened form
							// reads the cache and hides the phone section.
							AccountInfoResult accountInfo = Cache.getAccountInfo();
							if (accountInfo != null && accountInfo.getData() != null) {
								accountInfo.getData().setMobileBinded(true);
								Cache.setAccountInfo(accountInfo);
							}
							AccountStatusResult accountStatus = Cache.getAccountStatus();
							if (accountStatus != null) {
								accountStatus.getData().setMobileBinded(true);
								Cache.setAccountStatus(accountStatus);
							}
							// Hiding the view before moving on means a return to this screen
							// validates without the bind branch.
							mBindMobileView.setVisibility(View.GONE);
							entryUploadIDcard();
						}

						@Override
						public void onRequestFailure(BaseResult baseResult) {
							PromptUtils.dismissLoading();
							AppUtils.handleResultCode(baseResult.getCode());
						}
					});
		} else {
			PromptUtils.dismissLoading();
		}
	}

    private void requestAgentList() {
        UserSystemAPI.getBrokerList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.showToast(R.string.apply_star_agent_failed);
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                AgentResult agentResult = (AgentResult)baseResult;
                // The default agent is the first entry unless one has the fixed official name,
                // which is swapped into index 0: [A, B, X] with X matching becomes [X, B, A]. The
                // swap moves A to X's old slot rather than shifting the rest.
                if(agentResult != null){
                	mAgentlist = agentResult.getListData();
	                if(mAgentlist.size() > 0){
	                	AgentResult.Agent m_agent =mAgentlist.get(0);
	                	// 官方代理排到第一位
	                	for (int i = 0; i < mAgentlist.size(); i++) {
							String PP_NAME = "么么官方代理";
							if(StringUtils.equals(PP_NAME,mAgentlist.get(i).getName())){
								m_agent = mAgentlist.get(i);
								Collections.swap(mAgentlist, 0, i);
								break;
							}
						}
						// Preselects the default agent exactly as choosing it in showAgentDialog
						// would, filling the label and the broker hints.
						mAgentID = m_agent.getID();
	                	String agentstr = mAgentID + " " + m_agent.getName();
	                	mAgentTv.setText(agentstr);
	                	mBankTv.setText("");
						mBankCardEt.setText("");
						mBankCardName.setText("");
						mBankCardLocation.setText("");
						//矫正提示
						mBankTv.setHint(m_agent.getBroker().getDepositName());
						mBankCardEt.setHint(m_agent.getBroker().getCardNum());
						mBankCardName.setHint(m_agent.getBroker().getCardUserName());
						mBankCardLocation.setHint(m_agent.getBroker().getCardLocation());
	                }
                }
            }
        });
    }

	/**
	 * Uses the same hint fallback as toNextStep, so the forwarded bank data matches what was
	 * validated.
	 */
	private void entryUploadIDcard() {
		String realName = mRealnameEt.getText().toString().trim();
		String idCardNum = mIDCardNumEt.getText().toString().trim();
		String email = mEmailEt.getText().toString().trim();
		mobilePhoneNum = mMobilePhoneNumEt.getText().toString().trim();

		String bankCode = mBankTv.getText().toString().trim();
		String bankCardPhoneNum = mBankCardPhoneNum.getText().toString().trim();
		String bankIdCardNum = mBankIdCard.getText().toString().trim();
		if (StringUtils.isEmpty(bankCode) && mBankTv.getHint() != null) {
			bankCode = mBankTv.getHint().toString().trim();
		}
		String bankCardCode = mBankCardEt.getText().toString().trim();
		if (StringUtils.isEmpty(bankCardCode) && mBankCardEt.getHint() != null) {
			bankCardCode = mBankCardEt.getHint().toString().trim();
		}
		String bankCardUserCode = mBankCardName.getText().toString().trim();
		if (StringUtils.isEmpty(bankCardUserCode) && mBankCardName.getHint() != null) {
			bankCardUserCode = mBankCardName.getHint().toString().trim();
		}
		String bankCardLocationCode = mBankCardLocation.getText().toString().trim();
		if (StringUtils.isEmpty(bankCardLocationCode) && mBankCardLocation.getHint() != null) {
			bankCardLocationCode = mBankCardLocation.getHint().toString().trim();
		}

		Intent intent = getIntent();
		Intent jumpIntent = new Intent(ApplyStarActivity.this, UploadStarIDCardActivity.class);
		jumpIntent.putExtra("INTENT_KEY_NAME", realName);
		jumpIntent.putExtra("INTENT_KEY_ID_CARD", idCardNum);
		jumpIntent.putExtra("INTENT_KEY_EMAIL", email);
		// The agent ID travels as a decimal string, so 1024 becomes "1024".
		jumpIntent.putExtra("INTENT_KEY_AGENT", Long.toString(mAgentID));
		jumpIntent.putExtra("INTENT_KEY_PHONE_NUM", mobilePhoneNum);
		jumpIntent.putExtra("INTENT_KEY_BANK_CODE", bankCode);
		jumpIntent.putExtra("INTENT_KEY_BANK_CARD_CODE", bankCardCode);
		jumpIntent.putExtra("INTENT_KEY_BANK_CARD_USER_CODE", bankCardUserCode);
		jumpIntent.putExtra("INTENT_KEY_BANK_CARD_LOCATION_CODE", bankCardLocationCode);
		jumpIntent.putExtra("INTENT_KEY_BANK_CARD_PHONE_NUM", bankCardPhoneNum);
		jumpIntent.putExtra("INTENT_KEY_BANK_ID_CARD_NUM", bankIdCardNum);

		// An invite code from the launching intent is passed on only when non-empty.
		if (intent != null) {
			String inviteCode = intent.getStringExtra("INTENT_KEY_INVITE_CODE");
			if (!TextUtils.isEmpty(inviteCode)) {
				jumpIntent.putExtra("INTENT_KEY_INVITE_CODE", inviteCode);
			}
		}
		// This activity is not finished, so back returns to the filled form; the success event is
		// logged after the launch.
		startActivity(jumpIntent);
		Map<String, String> map = new HashMap<>();
		map.put("申请直播1/3", "操作成功");
		MobclickAgent.onEvent(this, "申请手机开播", map);
	}
}
