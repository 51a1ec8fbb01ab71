/*
 * Receives WeChat SDK callbacks for login and share. onCreate and onNewIntent pass the Intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. Share responses (type 2) show a toast, log
 * analytics, may trigger sign-chest and room share record commands, then finish. Auth responses
 * (type 1) start a WX_LOGIN command, and the activity stays open until LOGIN_FINISHED reaches
 * onLoginFinish.
 */
package com.welnotix.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.wxapi.api.WeChatApi;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信登陆<br>
 * 微信分享<br>
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI mWXAPI;
	/**
	 * Static, set by callers before sharing. Only the success branch of onResp reads it.
	 */
	public static MEME_WX_SHARE_TYPE sMemeWxShareType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weixin_login_view);
		// Must exist before handleIntent; onNewIntent reuses it.
		mWXAPI = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
		mWXAPI.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWXAPI.handleIntent(intent, this);
	}
	
	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
		// Registers onLoginFinish by its method name, so renaming that method breaks the lookup.
		CommandMapBuilder.of(this, map).register(CommandID.LOGIN_FINISHED, "onLoginFinish");
	}
	
	public void onLoginFinish(CommonResult result) {
		finish();
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
		// Requests from WeChat are not handled; the activity just closes.
		finish();
	}
	
	private void handleAuthResp(SendAuth.Resp resp) {
		// A nonzero errCode or an empty code is a failure: the loading prompt is dismissed and the
		// activity closes. On success it stays open, showing loading, until onLoginFinish.
		if(resp.errCode!=0 || StringUtils.isEmpty(resp.code)){
			PromptUtils.dismissLoading();
			PromptUtils.showToast("微信登录失败");
			finish();
			return;
		}
		PromptUtils.showLoading(this, "登录中...");
		CommandCenter.getInstance().executeOnModule(new Command(CommandID.WX_LOGIN,"YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET",resp.code),ModuleID.USER_SYSTEM);
	}
	
	@Override
	public void onResp(BaseResp baseResp) {
		String result = "操作失败";
		//分享
		if (baseResp.getType() == 2) {
			int stringId = R.string.wx_share_fail;
			boolean needSign = Preferences.getBooleanPref("shareToSignChest", false);
			// These four codes keep the failure text. ERR_OK and any unlisted code take the
			// success branch.
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
				case BaseResp.ErrCode.ERR_SENT_FAILED:
				case BaseResp.ErrCode.ERR_COMM:
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					// 发送失败
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					// 用户取消
					result = "默认操作";
					stringId = R.string.wx_share_cancle;
					break;
				case BaseResp.ErrCode.ERR_OK:
				default:
					// 分享成功
					// 在此处理签到/开宝箱功能
					if (needSign && sMemeWxShareType == MEME_WX_SHARE_TYPE.MEME_WX_SHARE_TYPE_SIGN) {
						CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHEST));
					}
					//通知分享结束
					DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_WECHAT_SHARE_FINISH);
					result = "操作成功";
					stringId = R.string.wx_share_success;
					if (Preferences.getLongPref("star_room_id_share_record", 0L) != 0l) {
						// The last argument is 6 when WeChatApi.friendCircle is set and 5
						// otherwise.
						if (WeChatApi.friendCircle) {
							CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLongPref("star_room_id_share_record", 0L), 6));
						} else {
							CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLongPref("star_room_id_share_record", 0L), 5));
						}
					}
					break;
			}
			// 统计分享结果
			Map<String, String> params = new HashMap<String, String>();
			params.put("分享操作状态", result);
			params.put("分享操作类型", UmengConfig.RoomShareType.WECHAT_SHARE.getLabel());
			MobclickAgent.onEvent(this, "直播间分享统计", params);
			
			PromptUtils.showToast(stringId);
			this.finish();
		} else if (baseResp.getType() == 1) {
			// Type 1 is cast to SendAuth.Resp, so only auth responses may arrive with that type.
			handleAuthResp((SendAuth.Resp) baseResp);
		}
	}
	
	public enum MEME_WX_SHARE_TYPE {
		MEME_WX_SHARE_TYPE_DEFAULT, // 默认
		MEME_WX_SHARE_TYPE_SIGN, // 签到
		MEME_WX_SHARE_TYPE_STAR; // 星球
	}
	
	/**
	 * Only calls through to the base class.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
