/*
 * Shows a cash-card payment screen where the user picks an amount of 500 or 1000 and sees the
 * current coin balance. The amount starts from an intent extra. Two radio buttons then change it,
 * and each one unchecks the other. Tapping the recharge view sends the user id and the amount to
 * the server. If the reply carries a non-empty pay URL, the screen opens BannerActivity on that
 * URL and closes itself.
 */
package com.welnotix.android.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.CashCreditCardPayResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 现金卡支付
 */
public class CreditCashPayActivity extends BaseSlideClosableActivity implements
		View.OnClickListener {

	public static final String SELECT_MONEY = "select_money";

	/**
	 * Holds 500 or 1000 and nothing else, because onCreate and both radio listeners assign only
	 * these two values.
	 */
	private int pay_num = 500;

	private TextView mRecharge;

	private RadioGroup mRadioGroup;

	private RadioButton mRadioBtn500;
	private RadioButton mRadioBtn1000;

	private int checkid;

	private TextView mAccountCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_creditpay_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 500f. Any other value, for example 800f or 100f, fails
			// the exact 500f test and selects 1000.
			float count = intent.getFloatExtra(SELECT_MONEY, 500f);
			if (count == 500f) {
				pay_num = 500;
			} else {
				pay_num = 1000;
			}
		}
		initView();
	}

	private void initView() {

		mAccountCount = (TextView) findViewById(R.id.id_account_count);
		
		// The chained calls expect the user info, its data and its finance object to be present.
		// The coin count is formatted and given the "柠檬" unit suffix.
		String str = StringUtils.formatNumber(UserUtils.getUserInfo().getData()
				.getFinance().getCoinCount())
				+ "柠檬";

		mAccountCount.setText(str);
		
		mRecharge = (TextView) findViewById(R.id.enter_cash_credit_recharge);
		
		mRadioBtn500 = (RadioButton) findViewById(R.id.radio_btn_500);
		mRadioBtn1000 = (RadioButton) findViewById(R.id.radio_btn_1000);
		
		// Sets the initial check state before the listeners are attached, so setting it here does
		// not run their code.
		if(pay_num==500){
			mRadioBtn500.setChecked(true);
			mRadioBtn1000.setChecked(false);
		}else{
			mRadioBtn500.setChecked(false);
			mRadioBtn1000.setChecked(true);
		}
		
		// The buttons are kept exclusive by hand: each listener unchecks the other button. Only
		// the isChecked branch changes pay_num, so the callback fired on the button being
		// unchecked changes nothing.
		mRadioBtn500.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				
				if (isChecked) {
					pay_num = 500;
					mRadioBtn1000.setChecked(false);
				}
			}
		});
		
		mRadioBtn1000.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				
				if (isChecked) {
					pay_num = 1000;
					mRadioBtn500.setChecked(false);
				}
			}
		});

		mRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mRecharge) {
			// Sends the amount chosen at the moment of the tap.
			PublicAPI.requestCashCreditCardPay(UserUtils.getUserId(), pay_num)
					.enqueue(new RequestCallback() {
						@Override
						public void onRequestFailure(BaseResult data) {

						}

						@Override
						public void onRequestSuccess(BaseResult data) {
							CashCreditCardPayResult result = (CashCreditCardPayResult) data;
							if (result.getData() != null) {
								final String clickUrl = result.getData()
										.getPayUrl();
								if (result.getData() != null
										&& !StringUtils.isEmpty(clickUrl)) {
									Intent intent = new Intent(
											CreditCashPayActivity.this,
											BannerActivity.class);
									intent.putExtra("title", "现金卡支付");
									intent.putExtra("click_url", clickUrl);
									intent.putExtra("hide_share", true);
									startActivity(intent);
									// Closing this screen means leaving the payment page does not
									// return to the amount picker.
									finish();
								}
							}
						}
					});
		}

	}
}
