/*
 * Receives the WeChat SDK callback after a payment and turns its error code into a result screen,
 * app-wide notifications, an analytics event and a toast, then closes itself. onCreate and
 * onNewIntent both pass their intent to the IWXAPI, which calls back onResp with this activity as
 * handler. Only responses of the payment type are acted on, and any other response leaves the
 * activity open.
 */
package com.welnotix.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.pay_platform.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate, so onNewIntent relies on onCreate having run first.
	 */
	private IWXAPI mWXAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weixin_login_view);
		mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Handling the launch intent here triggers onResp for the first delivery, while later
		// deliveries to the same instance arrive through onNewIntent.
		mWXAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWXAPI.handleIntent(intent, this);

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {

			// Every branch of the switch sets both values, which feed the toast and the analytics
			// status label.
			int successRes = 0;
			String label = "";
			switch (resp.errCode) {
				//支付成功
				case BaseResp.ErrCode.ERR_OK:
					successRes = R.string.wechat_pay_success;
					label = "操作成功";
					// On success, WeChat Pay is stored as the last payment method before the
					// recharge screen is closed and the success page opens with the coin amount.
					Cache.setLastPayBank(PayType.WCHATPAY);
					DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_RECHARGE);
					// The game-window refresh is posted 500 ms later on a new Handler and does not
					// depend on this activity, so it still fires after finish() below.
					AppUtils.startPayResultActivity(WXPayEntryActivity.this, true, PayActivity.RECHARGE_COIN_NUM);
					//成功,刷新游戏窗口的数据
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_GAME_WINDOW);
						}
					}, 500);
					break;
				//用户取消
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					label = "默认操作";
					successRes = R.string.wechat_pay_cancle;
					DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_RECHARGE);
					AppUtils.startPayResultActivity(WXPayEntryActivity.this, false, 0);
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
				case BaseResp.ErrCode.ERR_COMM:
				case BaseResp.ErrCode.ERR_SENT_FAILED:
				case BaseResp.ErrCode.ERR_UNSUPPORT:
				// The listed SDK failure codes and any unknown code all take the failure path.
				default:
					successRes = R.string.wechat_pay_fail;
					label = "操作失败";
					DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_RECHARGE);
					AppUtils.startPayResultActivity(WXPayEntryActivity.this, false, 0);
					break;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("充值类型", UmengConfig.PayModeType.WechatPay.getLabel());
			map.put("充值状态", label);
			MobclickAgent.onEvent(WXPayEntryActivity.this, "充值", map);
			PromptUtils.showToast(successRes);
			finish();
		}
	}
}
