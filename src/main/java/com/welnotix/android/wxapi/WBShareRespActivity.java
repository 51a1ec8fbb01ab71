/*
 * Builds a Weibo message from the ShareInfoResult Intent extra and hands it to the Weibo SDK's
 * WbShareHandler. The outcome comes back through onNewIntent to the WbShareCallback methods. Each
 * outcome shows a toast, logs an analytics event and closes the activity through reportResult.
 * Success can also send sign-chest and room share record commands, based on preferences and the
 * static shareType. The text comes from string resources unless the server "share" property
 * supplies a template for the share's type.
 */
package com.welnotix.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.wxapi.api.BaseApi;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微博新SDK分享
 */
public class WBShareRespActivity extends Activity implements WbShareCallback {

	/**
	 * Created in onCreate; onNewIntent relies on it already existing.
	 */
	private WbShareHandler shareHandler;
	/**
	 * Static, so callers set it before launching this activity. Only onWbShareSuccess reads it.
	 */
	public static MEME_WB_SHARE_TYPE shareType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weixin_login_view);
		shareHandler = new WbShareHandler(this);
		// The app is registered before shareMessage is called.
		shareHandler.registerApp();
		ShareInfoResult result = getIntent().getParcelableExtra("ShareInfoResult");
		if (null != result) {
			WeiboMultiMessage message = new WeiboMultiMessage();
			String thumbUrl = result.getImageUrl();
			String shareUrl = result.getShareUrl();
			ImageObject imageObject = new ImageObject();
			// If the image cannot be loaded, the app's ic_app_share drawable is shared instead.
			Bitmap bitmap = new BitmapUtils().loadBitmap(thumbUrl);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_share);
			}
			imageObject.setImageObject(bitmap);
			imageObject.actionUrl = shareUrl;
			message.imageObject = imageObject;
			// Type 7 shares only the image, with no text object.
			if (result.getType() != 7) {
				shareUrl = result.getShareUrl();
				TextObject textObject = new TextObject();
				String name = result.getNickname();
				if (StringUtils.isEmpty(name)) {
					name = "佚名";
				}
				// Type picks the base text: 0 star, 1 box, 3 activity text that already holds the
				// URL, 6 mobile live star, 8 apply mobile live. Any other type, including 2 and 4,
				// gets the sign success text.
				StringBuilder content = new StringBuilder(result.getType() == 0 ? getResources().getString(R.string.share_star_content_txt, name)
						: (result.getType() == 1 ? getResources().getString(R.string.share_box_content_txt, name) :
								(result.getType() == 3 ? getResources().getString(R.string.share_activity_content_sina_weibo_txt, name, result.getShareUrl()) :
										(result.getType() == 6 ? getResources().getString(R.string.share_mobile_live_star_content_txt) : (result.getType() == 8 ? getResources().getString(R.string.share_apply_mobile_live_star_content_txt) : getResources().getString(R.string.share_sign_success_txt))))));
				// Every type except 2 and 3 gets the share_url line. For example, type 0 becomes
				// the star text followed by the formatted link.
				content.append(result.getType() == 2 ? "" : (result.getType() == 3 ? "" : getResources().getString(R.string.share_url, result.getShareUrl())));
				// A non-empty server template replaces the whole resource-built text.
				String temp = buildShareContent(result);
				if (!TextUtils.isEmpty(temp)) {
					content.delete(0, content.length());
					content.append(temp);
				}
				BaseApi.reportShare(result, SensorsConfig.SharePlatformType.SINA_WEIBO);
				textObject.text = content.toString();
				textObject.actionUrl = shareUrl;
				message.textObject = textObject;
			}
			shareHandler.shareMessage(message, false);
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// doResultIntent passes the Weibo result to the onWbShare callbacks below.
		shareHandler.doResultIntent(intent, this);
	}

	@Override
	public void onWbShareSuccess() {
		// 微博分享成功
		// 在此处理签到/开宝箱功能
		boolean shareToSignChest = Preferences.getBooleanPref("shareToSignChest", false);
		// The sign chest is requested only when the preference is set and the caller marked this
		// as a SIGN share.
		if (shareToSignChest && shareType == MEME_WB_SHARE_TYPE.MEME_WB_SHARE_TYPE_SIGN) {
			CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHEST));
		}
		// A nonzero stored room id triggers a share record command with 1 as its last argument;
		// WXEntryActivity passes 5 or 6 here.
		if (Preferences.getLongPref("star_room_id_share_record", 0L) != 0l) {
			CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLongPref("star_room_id_share_record", 0L), 1));
		}
		PromptUtils.showToast("Sina微博分享成功");
		reportResult("操作成功");
	}

	@Override
	public void onWbShareCancel() {
		PromptUtils.showToast("Sina微博分享取消");
		reportResult("默认操作");
	}

	@Override
	public void onWbShareFail() {
		PromptUtils.showToast("Sina微博分享失败");
		reportResult("操作失败");
	}

	/**
	 * All three callbacks end here, so every Weibo result logs one event and then closes the
	 * activity.
	 */
	private void reportResult(final String result) {
		// 统计分享结果
		Map<String, String> params = new HashMap<String, String>();
		params.put("分享操作状态", result);
		params.put("分享操作类型", UmengConfig.RoomShareType.SINA_WEIBO_SHARE.getLabel());
		MobclickAgent.onEvent(this, "直播间分享统计", params);
		finish();
	}

	public enum MEME_WB_SHARE_TYPE {
		MEME_WB_SHARE_TYPE_DEFAULT, // 默认
		MEME_WB_SHARE_TYPE_SIGN, // 签到
		MEME_WB_SHARE_TYPE_STAR; // 星球
	}

	/**
	 * Returns null when there are no properties, no "share" entry, a type without a branch (such
	 * as 1, 7 or 8), an empty template, or any parse error. A missing section leaves subObj null,
	 * and the resulting exception is caught with content still null. Type 6 formats without an
	 * empty check, but an empty template formats to "", so the caller still falls back.
	 */
	private static String buildShareContent(final ShareInfoResult shareInfo) {
		Map<String, String> propertiesList = Cache.getPropertiesList();
		String content = null;
		//微博分享文案设置
		if (null != propertiesList) {
			String info = propertiesList.get("share");
			if (!StringUtils.isEmpty(info)) {
				try {
					JSONObject object = new JSONObject(info);
					if (shareInfo.getType() == 6) {
						JSONObject subObj = object.optJSONObject("mobile_live_open_share");
						JSONObject weiBoObj = subObj.optJSONObject("sina_weibo");
						String template = weiBoObj.optString("content");
						content = String.format(template, shareInfo.getShareUrl());
					} else if (shareInfo.getType() == 0) {
						JSONObject subObj = object.optJSONObject("live_room_share");
						JSONObject weiBoObj = subObj.optJSONObject("sina_weibo");
						String template = weiBoObj.optString("content");
						if (!TextUtils.isEmpty(template)) {
							// The template receives the arguments in this order: nickname, room
							// id, share URL.
							content = String.format(template, shareInfo.getNickname(), shareInfo.getRoomId(), shareInfo.getShareUrl());
						}
					} else if (shareInfo.getType() == 4) {
						JSONObject subObj = object.optJSONObject("user_upgrade_share");
						JSONObject weiBoObj = subObj.optJSONObject("sina_weibo");
						String template = weiBoObj.optString("content");
						if (!TextUtils.isEmpty(template)) {
							content = String.format(template, shareInfo.getShareUrl());
						}
					} else if (shareInfo.getType() == 2 || shareInfo.getType() == 3) {
						JSONObject subObj = object.optJSONObject("activity_or_sign_share");
						JSONObject weiBoObj = subObj.optJSONObject("sina_weibo");
						String template = weiBoObj.optString("content");
						if (!TextUtils.isEmpty(template)) {
							content = String.format(template, shareInfo.getNickname(), shareInfo.getShareUrl());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}
}
