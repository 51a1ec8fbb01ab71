/*
 * Shows a withdrawal form for the bank card whose name, number and balance arrive as intent
 * extras, and submits the entered amount to the server. onCreate fills in the bank icon, the last
 * four card digits and the withdrawable amount, then enables the continue button only while the
 * input parses to a positive whole number. A tap checks the amount against mTotalCash, then
 * requestCash checks the minimum and the step of 100 before calling UserSystemAPI.withdraw. On
 * success it lowers the cached finance balance and closes the screen once the success dialog is
 * dismissed.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.umeng.analytics.MobclickAgent;

/**
 *  申请提现
 */
public class ApplyDrawnCash extends DrawnCrashBaseActivity {

	private String mBankName;

	private ImageView mBankImageView;

	private TextView mBankNameView;

	private TextView mCardIdView;

	private String mCardId;

	/**
	 * Balance in units one hundredth of the input's unit: input is multiplied by 100 before it is
	 * compared with this or subtracted from the cached balance.
	 */
	private long mTotalCash;

	private View mButton;

	private EditText mInputView;

	private TextView mMaxCashView;

    private Action mServiceAction;

	/**
	 * Last value parsed from the input box, or 0 when the text is empty, not a number or too large
	 * for an int.
	 */
	int mInputNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_apply_cash);

		mBankName = getIntent().getStringExtra("INTENT_KEY_BANK_NAME");
		mCardId = getIntent().getStringExtra("INTENT_KEY_BANK_CARD");
		mTotalCash = getIntent().getLongExtra("INTENT_KEY_TOTAL_CASH", 0);

		this.mBankNameView = (TextView)findViewById(R.id.bank_name_tv);
		this.mCardIdView = (TextView)findViewById(R.id.item_hint_tv);

		mBankImageView = (ImageView) findViewById(R.id.icon_img);
		// 设置银行图标
		int iconRes = 0;
		// Picks the icon of the first bank type whose name equals the passed bank name; with no
		// match iconRes stays 0.
		for (Object item : BankType.toList())
		{
			BankType bankType = (BankType) item;
			if (bankType.getName().equals(this.mBankName))
			{
				iconRes = bankType.getIconRes();
				break;
			}
		}
		mBankImageView.setImageResource(iconRes);

		mMaxCashView = (TextView) findViewById(R.id.id_apply_have_cash);
		// Integer division drops the remainder before scaling, so 123456 becomes 123456 / 10000 =
		// 12, then 12 * 100 = 1200 for display.
		long total = mTotalCash / 10000 * 100;
		mMaxCashView.setText(String.format(getString(R.string.apply_can_cash_text), StringUtils.formatAmount(total)));

		mInputView = (EditText) findViewById(R.id.id_perfect_real_name);
		mInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// A negative number also parses, but the check below leaves the button
					// disabled for it.
					mInputNum = Integer.parseInt(s.toString());
				} catch (Exception e) {
					mInputNum = 0;
				}
				if(mInputNum > 0){
					mButton.setEnabled(true);
				}else{
					mButton.setEnabled(false);
				}
			}
		});
		mButton = findViewById(R.id.id_continue_button);
		mButton.setEnabled(false);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 充值币余额小于输入额度，则提示余额不足
				if (mInputNum * 100L  > mTotalCash) {
					PromptUtils.showToast(R.string.exchange_coin_lack);
					MobclickAgent.onEvent(ApplyDrawnCash.this.getBaseContext() , "申请提现" ,UmengConfig.DrawCashModeType.CASH_NO_AMPLE.getLabel());
				} else {
					requestCash();
				}
			}
		});
		
		this.mBankNameView.setText(mBankName);

		String cardTail = mCardId;
		// Cards longer than four characters are cut to their last four, so 6222001234 shows as
		// 1234, while shorter ids are shown whole.
		if (mCardId.length() > 4)
		{
			cardTail = mCardId.substring(mCardId.length() - 4);
		}
        String text = this.getString(R.string.bank_card_tail_num)
                + cardTail;
		this.mCardIdView.setText(text);

        // Question-mark action opens a dialog whose confirm button starts contact with customer
        // service.
        mServiceAction = getActionBarController().addImageAction(R.drawable.icon_question_mark);
        mServiceAction.setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(Action action) {
                StandardDialog standardDialog = new StandardDialog(ApplyDrawnCash.this);
                standardDialog.setMainContentText(R.string.dialog_hint_title);
                standardDialog.setViceContentText(getString(R.string.modify_bank_info_dialog_content));
                standardDialog.setConfirmText(R.string.contact);
                standardDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowUtils.contactQqService(ApplyDrawnCash.this);
                    }
                });

                standardDialog.show();
            }
        });
	}

	/**
	 * Rejects amounts below 300 or not a multiple of 100, so 350 fails and 400 passes, and logs
	 * the rejection before returning without a request.
	 */
	private void requestCash(){

		if (mInputNum < 300 || mInputNum % 100 != 0) {

            StandardDialog dialog = new StandardDialog(ApplyDrawnCash.this);
            dialog.setMainContentText(getString(R.string.draw_cash_title_fail));
            dialog.setViceContentText(getString(R.string.input_draw_cash_wrong_message));
            dialog.setConfirmText(getString(R.string.just_know_about_text));
            dialog.setCancelButtonVisible(false);
            dialog.show();
			MobclickAgent.onEvent(getBaseContext() , "申请提现" ,UmengConfig.DrawCashModeType.CASH_SMALL.getLabel());
			return;
		}

		// The loading prompt is dismissed in both the failure and the success callback.
		PromptUtils.showLoading(ApplyDrawnCash.this, R.string.committing);

		// 提交提现申请
		UserSystemAPI.withdraw(UserUtils.getAccessToken(), mInputNum).enqueue(new RequestCallback() {

			@Override
			public void onRequestFailure(BaseResult baseResult) {

				PromptUtils.dismissLoading();
				PromptUtils.showToast(R.string.internet_error);
				 
				MobclickAgent.onEvent(getBaseContext() , "申请提现" ,UmengConfig.DrawCashModeType.DRAW_FAIL.getLabel());
			}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {

				PromptUtils.dismissLoading();

				// Updates the locally cached balance by the same amount times 100, clamped at 0,
				// so other screens reading the cached user info see the reduced balance without a
				// refetch.
				Finance finance = UserUtils.getUserInfo().getData().getFinance();
				if (finance != null) {

					long money = finance.getBeanCount() - mInputNum * 100L;
					finance.setBeanCount(money >= 0 ? money : 0);
				}

                StandardDialog dialog = new StandardDialog(ApplyDrawnCash.this);
                // Dismissing the success dialog in any way finishes this activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                dialog.setMainContentText(getString(R.string.draw_cash_title_success));
                dialog.setViceContentText(getString(R.string.draw_cash_success_hint));
                dialog.setConfirmText(getString(R.string.just_know_about_text));
                dialog.setCancelButtonVisible(false);
                dialog.show();
			
				MobclickAgent.onEvent(getBaseContext() , "申请提现" ,UmengConfig.DrawCashModeType.DRAW_SUCCESS.getLabel());
			}
		});
	}
}
