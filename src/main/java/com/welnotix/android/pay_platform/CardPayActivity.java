/*
 * Runs the prepaid-card top-up screen. The user picks a card type and then a price through two
 * dialogs, enters card number and password, and submits. The pay button turns on only when a type
 * is chosen and both fields hold text. Submitting encrypts the type code, amount, number and
 * password, then sends an order to one of two endpoints chosen by the type code. On success the
 * type is cached, the screen closes, and refreshes of game window and user info are scheduled;
 * onCreate restores the cached type through onPayItemClick.
 */
package com.welnotix.android.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.cloudapi.PayAPI;
import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.result.FirstRecharge;
import com.welnotix.android.cloudapi.result.SZFPayResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.shenzhoufu.ServerConnSzxUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.widget.dialog.AlertController;
import com.welnotix.android.widget.dialog.CustomPayDialog;
import com.welnotix.android.widget.dialog.OnPayItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 点卡充值
 */
public class CardPayActivity extends BaseSlideClosableActivity implements View.OnClickListener, OnPayItemClickListener {

	/**
	 * Null until a type is picked or restored from the cache; the price dialog and the pay path
	 * both require it.
	 */
	private CardType mCardType;
    private EditText mCardNo;
    private EditText mCardPwd;
    /**
     * Parsed from the price label on each submit, not from the dialog choice.
     */
    private float mSelectedMoney;
    
    private CustomPayDialog.Builder mPayBuilder;
    private CustomPayDialog.Builder mPriceBuilder;
    //记录选择的项
	private String priceTemp;
	private String cardTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_for_card);

		// Starts with no items; the amounts of the selected card type are filled in each time the
		// price dialog opens.
		mPriceBuilder = new CustomPayDialog.Builder(this, getResources().getString(R.string.select_card_price), null,
				findViewById(R.id.pay_price), this, priceTemp, AlertController.DialogPayType.PRICE);
		
		mPayBuilder = new CustomPayDialog.Builder(this, getResources().getString(R.string.select_card_type), 
				CardType.toList(), findViewById(R.id.item_type_layout), this, cardTemp, AlertController.DialogPayType.CARD);

		findViewById(R.id.pay_type_layout).setOnClickListener(this);
		findViewById(R.id.pay_price_layout).setOnClickListener(this);
		findViewById(R.id.pay_button).setOnClickListener(this);

		mCardNo = (EditText) findViewById(R.id.mCardNo);
		mCardPwd = (EditText) findViewById(R.id.mCardPwd);
		
		// Stays disabled until a text watcher sees a chosen type and both fields non-empty. Both
		// watchers apply the same test from their own side.
		findViewById(R.id.pay_button).setEnabled(false);

		mCardNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (mCardType != null && str.length() > 0 && mCardPwd.getText().toString().length() > 0) {
					findViewById(R.id.pay_button).setEnabled(true);
					findViewById(R.id.pay_button).setBackgroundResource(R.drawable.selector_standard_color_green);
				} else {
					findViewById(R.id.pay_button).setEnabled(false);
					findViewById(R.id.pay_button).setBackgroundResource(R.color.standard_btn_gray);
				}
			}
		});

		mCardPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (mCardType != null && str.length() > 0 && mCardNo.getText().toString().length() > 0) {
					findViewById(R.id.pay_button).setEnabled(true);
					findViewById(R.id.pay_button).setBackgroundResource(R.drawable.selector_standard_color_green);
				} else {
					findViewById(R.id.pay_button).setEnabled(false);
					findViewById(R.id.pay_button).setBackgroundResource(R.color.standard_btn_gray);
				}
			}
		});

        // The request is made once per screen; failure is ignored, and the flag only adds a gift
        // action that opens BannerActivity with the gift URL.
        PayAPI.getFirstRechargeInfo(UserUtils.getAccessToken()).enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult result) { }

            @Override
            public void onRequestSuccess(BaseResult result) {
                if(((FirstRecharge)result).getData().isFlag()){
                    getActionBarController().addTextAction(getResources().getString(R.string.recharge_have_gift)).setOnActionClickListener(new OnActionClickListener() {
                       @Override
                        public void onClick(Action item) {
                           Intent intent = new Intent(CardPayActivity.this, BannerActivity.class);
                           intent.putExtra("title", getResources().getString(R.string.recharge_have_gift));
                           intent.putExtra("click_url", getString(R.string.recharge_gift_url));
                           startActivity(intent);
                       }
                   });
                }
            }
        });
		
		// This runs after the watchers are attached, so if restoring the type clears the fields,
		// the pay button is disabled again.
		mCardType = Cache.getLastPayCard();
		if(mCardType != null) {
			onPayItemClick(findViewById(R.id.item_type_layout), mCardType);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pay_type_layout:
			if(mPayBuilder != null) {
				mPayBuilder.setFooterText(cardTemp);
				mPayBuilder.build().show();
			}
			break;
			
		case R.id.pay_price_layout:
			// Without a card type there are no amounts to list, so the user is asked to pick a
			// type first.
			if (mCardType != null && mPriceBuilder != null) {
				String[] tab = mCardType.getAmounts();
				mPriceBuilder.setItems(Arrays.asList(tab));
				mPriceBuilder.setFooterText(priceTemp);
				mPriceBuilder.build().show();
			}else {
				PromptUtils.showLongToast(getResources().getString(R.string.select_card_type));
			}
			
			break;

		case R.id.pay_button:
            UserInfoResult info = UserUtils.getUserInfo();
			if (info == null) {
				PromptUtils.showToast(R.string.please_login);
				break;
			}
			
			if (mCardType == null) {
				PromptUtils.showLongToast(getResources().getString(R.string.select_card_type));
				break;
			}
			// The label holds the price plus the "元" suffix set in onPayItemClick, e.g. "50元"
			// becomes "50" and then 50.0. An empty label fails parsing and asks for a price.
			String strMoney = ((TextView) findViewById(R.id.price_txt)).getText().toString()
					.replace("元", "").trim();
			try {
				mSelectedMoney = Float.parseFloat(strMoney);
			} catch (NumberFormatException e) {
				PromptUtils.showLongToast(getResources().getString(R.string.select_card_price));
				break;
			}

			// Blanks are checked on trimmed text, but the untrimmed text is what gets encrypted
			// and sent.
			if (mCardNo.getText().toString().trim().equals("")
					|| mCardPwd.getText().toString().trim().equals("")) {
				PromptUtils.showToast("卡号或密码不能为空");
				return;
			}

			// The user id is passed as the order id argument.
			long orderId = info.getData().getId();
			String cardNoStr = mCardNo.getText().toString();
			String cardPwdStr = mCardPwd.getText().toString();
			// Type codes above 2 use the rate order endpoint and the rest use the plain one. Both
			// encrypt the same four fields with the amount cut to an int, e.g. 50.0 becomes "50".
			if(mCardType.getCode() > 2) {
				int add = (int) mSelectedMoney;
				String cardTypeStr = mCardType.getCode() + "";
				String cardAmountStr = add + "";
				
				String bb = ServerConnSzxUtils.encryptFields(cardTypeStr,
					cardAmountStr, cardNoStr, cardPwdStr,
					SecurityUtils.RC4.decrypt("79eba24da5e5884915f1d68b"));
				PayAPI.getShenzhoufuRateOrder(orderId, mCardType, bb,
						(int) mSelectedMoney).enqueue(new RequestCallback() {

					@Override
					public void onRequestFailure(BaseResult result) {
                        // The failure result is read as SZFPayResult, and its message is appended
                        // to the toast.
                        final SZFPayResult order = (SZFPayResult) result;
						PromptUtils.dismissLoading();
						PromptUtils.showToast("支付失败！"
								+ order.getData().getMsg());
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("充值类型", UmengConfig.PayModeType.GameCard.getLabel());
						map.put("充值状态","操作失败");
						MobclickAgent.onEvent(CardPayActivity.this, "充值", map);
					}

					@Override
					public void onRequestSuccess(BaseResult result) {
						// paySuccess runs before finish, so the type is cached and the game-window
						// refresh is queued. User info is requested again 60000 ms later, after
						// the screen has closed.
						paySuccess();
						PromptUtils.dismissLoading();
						PromptUtils.showLongToast("支付完成，由于运营商网络问题，部分用户可能需要等待几分钟才能到账！");
						CardPayActivity.this.finish();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
							}
						}, 60000);
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("充值类型", UmengConfig.PayModeType.GameCard.getLabel());
						map.put("充值状态","操作成功");
						MobclickAgent.onEvent(CardPayActivity.this, "充值", map);

					}
				});
			} else {
				int add = (int) mSelectedMoney;
				
				String cardTypeStr = mCardType.getCode() + "";
				String cardAmountStr = add + "";
				
				String bb = ServerConnSzxUtils.encryptFields(cardTypeStr,
						cardAmountStr, cardNoStr, cardPwdStr,
						SecurityUtils.RC4.decrypt("79eba24da5e5884915f1d68b"));
				
				PayAPI.getShenzhoufuOrder(orderId, mCardType, bb,(int) mSelectedMoney)
						.enqueue(new RequestCallback() {

							@Override
							public void onRequestFailure(BaseResult result) {
                                final SZFPayResult order = (SZFPayResult) result;
								PromptUtils.dismissLoading();
								PromptUtils.showToast("支付失败！"
										+ order.getData().getMsg());
								Map<String, String> map = new HashMap<String, String>();
								map.put("充值类型", UmengConfig.PayModeType.GameCard.getLabel());
								map.put("充值状态","操作失败");
								MobclickAgent.onEvent(CardPayActivity.this, "充值", map);
							}

							@Override
							public void onRequestSuccess(BaseResult result) {
								paySuccess();
								PromptUtils.dismissLoading();
								PromptUtils.showLongToast("支付完成，由于运营商网络问题，部分用户可能需要等待几分钟才能到账！");
								finish();
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
								}

							}, 60000);
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("充值类型", UmengConfig.PayModeType.GameCard.getLabel());
							map.put("充值状态","操作成功");
							MobclickAgent.onEvent(CardPayActivity.this, "充值", map);
						}
					});
			}
			// Shown after the request is queued; both callbacks dismiss it.
			PromptUtils.showLoading(this, getString(R.string.requesting_order_number));
			
			MobclickAgent.onEvent(this, "充值方式", UmengConfig.PayModeType.GameCard.getLabel());
			
			// The first statistics value is the amount times 100 for these three types and times
			// 90 for the others. For example, 50 gives 5000 or 4500, since BigDecimal("50.0")
			// times 100 has an intValue of 5000.
			if(mCardType == CardType.LIANTONG || mCardType == CardType.YIDONG || mCardType == CardType.DIANXIN) {
				PayActivity.payStatistics(new BigDecimal("" + mSelectedMoney).multiply(new BigDecimal(100)).intValue(), mSelectedMoney, SensorsConfig.PayType.CARD_PAY.getLabel());
			} else {
				PayActivity.payStatistics(new BigDecimal("" + mSelectedMoney).multiply(new BigDecimal(90)).intValue(), mSelectedMoney, SensorsConfig.PayType.CARD_PAY.getLabel());	
			}
			break;
			
		default:
			break;
		}

	}

	/**
	 * The view's id tells the two dialogs apart: pay_price means a price was chosen, and any other
	 * view means a card type. Choosing a price hides its view, writes "X元" to the label and
	 * records it. A type only resets the screen when its name differs from the one shown; then the
	 * price view reappears, the price, number and password are cleared, and the name and exchange
	 * rate are shown.
	 */
	@Override
	public void onPayItemClick(View view, Object obj) {
		
		if (view.getId() == R.id.pay_price)
		{
			view.setVisibility(View.GONE);
			((TextView)findViewById(R.id.price_txt)).setText(obj+"元");
			priceTemp = (String) obj;
		}
		else {
			mCardType = (CardType) obj;
			if(!mCardType.getName().equals(((TextView)view.findViewById(R.id.item_txt)).getText())){
				
				findViewById(R.id.payment_type).setVisibility(View.GONE);
				view.findViewById(R.id.item_type_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.pay_price).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.price_txt)).setText("");
				cardTemp = mCardType.getName();;
				mCardNo.setText("");
				mCardPwd.setText("");
				priceTemp = null;
				((TextView)view.findViewById(R.id.item_txt)).setText(cardTemp);
				((TextView)view.findViewById(R.id.item_hint)).setText(mCardType.getExchangeRate());
			}
			
		}
	
	}
	
	/**
	 * Caching the type lets the next visit preselect it in onCreate. Game-window observers are
	 * notified 500 ms later.
	 */
	final void paySuccess() {
		if(mCardType != null) {
			Cache.setLastPayCard(mCardType);
		}
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_REFRESH_GAME_WINDOW);
			}
		}, 500);
	}
}
