/*
 * Static factories for live-room requests: audience, admin and star lists, ranking boards, kick
 * and mute status, starting and stopping a broadcast, debug endpoints and the free-gift
 * contribution calls. Nearly all build a GetMethodRequest on APIConfig.getApiHost(). getUserSpark
 * and sendSpeakLog instead target the Pebble API URL, and sendSpeakLog is the only one that posts
 * a JSON body. startLive is the one method that reads local state: it pulls the last saved
 * location from Preferences and device and app details from Build and EnvironmentUtils. Every
 * method returns its request unsent, leaving execution to the caller.
 */
package com.welnotix.android.cloudapi;

import android.os.Build;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.data.MobileExtraData;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.DebugRoomResult;
import com.welnotix.android.cloudapi.result.FestivalInfoResult;
import com.welnotix.android.cloudapi.result.LiveOnResult;
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.TTLResult;
import com.welnotix.android.cloudapi.result.UserSparkResult;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class LiveAPI {
	/**
	 * 获取观众列表
	 * @param roomId
	 * @param size
	 * @return
	 */
	public static Request<AudienceListResult> getRoomAudience(long roomId,int size){
		// page is always 0, so only the first size entries are requested, and this method cannot
		// page further.
		return new GetMethodRequest<AudienceListResult>(AudienceListResult.class, APIConfig.getApiHost(),"public/room_viewer").addPath(roomId).addParam("page", 0).addParam("size", size);
	}
	
	/**
	 * 获取免费排行神榜
	 * @return
	 */
	public static Request<RankSpendResult> getFreeGiftRank(long roomId){
		// The board name room_free_gift_rank is added as a path segment after rank, followed by
		// the room id, so the order of the two addPath calls shapes the URL.
		return new GetMethodRequest<RankSpendResult>(RankSpendResult.class, APIConfig.getApiHost(), "rank").addPath("room_free_gift_rank").addPath(roomId);
	}
	
	/**
	 * 获取消费排行榜
	 * @param type
	 * @param roomId
	 * @param size
	 * @return
	 */
	public static Request<RankSpendResult> getExpenseRank(ExpenseType type,long roomId,int size){		
		// The board segment is the type's value prefixed with room_user_, so each ExpenseType
		// selects a different board under rank. A null type throws NullPointerException here.
		return new GetMethodRequest<RankSpendResult>(RankSpendResult.class, APIConfig.getApiHost(), "rank").addPath("room_user_"+type.getTypeValue()).addPath(roomId).addParam("size", size);
	}
	
	/**
	 * 获取房管
	 * @param roomId
	 * @return
	 */
	public static Request<AudienceListResult> getRoomAdmins(long roomId) {
		return new GetMethodRequest<AudienceListResult>(AudienceListResult.class, APIConfig.getApiHost(),"public/room_admin").addPath(roomId);
	}
	
	/**
	 * 获取在线房管
	 * @param accessToken
	 * @return
	 */
	public static Request<AudienceListResult> getOnlineAdmins(String accessToken) {
		// Identified by the token alone; no room id is passed.
		return new GetMethodRequest<AudienceListResult>(AudienceListResult.class, APIConfig.getApiHost(),"live/online_admins").addPath(accessToken);
	}
	
	
	/**
	 * 获取房间明星
	 * @param roomId
	 * @return
	 */
	public static Request<RoomStarResult> getRoomStars(long roomId) {
		return new GetMethodRequest<RoomStarResult>(RoomStarResult.class, APIConfig.getApiHost(),"public/room_star").addPath(roomId);
	}
	
	/**
	 * 获取踢出用户状态
	 * @param accessToken
	 * @param roomId
	 * @return
	 */
	public static Request<TTLResult> requestKickTTL(String accessToken,long roomId) {
		// Token and then room id as path segments; requestShutUpTTL below has the same shape and
		// differs only in its endpoint.
		return new GetMethodRequest<TTLResult>(TTLResult.class, APIConfig.getApiHost(),"user/kick_ttl").addPath(accessToken).addPath(roomId).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 获取禁言用户状态
	 * @param accessToken
	 * @param roomId
	 * @return
	 */
	public static Request<TTLResult> requestShutUpTTL(String accessToken,long roomId) {
		return new GetMethodRequest<TTLResult>(TTLResult.class, APIConfig.getApiHost(),"user/shutup_ttl").addPath(accessToken).addPath(roomId).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 修改手机海报
	 * @param accessToken
	 * @param roomId
	 * @param picUrl
	 * @return
	 */
	public static Request<BaseResult> submitAppPic(String accessToken,long roomId,String picUrl){
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "room/edit_app_pic_url").addPath(accessToken).addPath(roomId).addParam("app_pic_url", picUrl);
	}
	
	/**
	 * 开始直播
	 * @param accessToken
	 * @param roomId
	 * @param getLocation
	 * @param pullUrl
	 * @param hlsPullUrl
	 * @param screenSmallShotUrl
	 * @return
	 */
	public static Request<LiveOnResult> startLive(String accessToken,long roomId,boolean getLocation,String pullUrl,String hlsPullUrl,String screenSmallShotUrl) {
		// The request is kept in a local variable so the location parameters can be added
		// conditionally before it is returned.
		GetMethodRequest<LiveOnResult> request = new GetMethodRequest<LiveOnResult>(LiveOnResult.class, APIConfig.getApiHost(), "live/on");
		// p, live_type, v_type and live_cate are fixed values, not arguments. The three stream
		// addresses go out as rtmp_url, hls_url and flv_url, with flv_url taking the
		// screenSmallShotUrl argument.
		request.addPath(accessToken)
		.addPath(roomId).addParam("p",1)
		.addParam("live_type", 2)
		.addParam("v_type", 5).addParam("live_cate", 0)
		.addParam("rtmp_url",pullUrl)
		.addParam("hls_url",hlsPullUrl)
		.addParam("flv_url", screenSmallShotUrl);
		// Location is sent only when getLocation is true. Each field falls back to an empty string
		// when nothing was saved under its key, so the parameter is still present but empty.
		if(getLocation){
			request.addParam("province", Preferences.getStringPref("last_province", ""));
			request.addParam("city", Preferences.getStringPref("last_city", ""));
			request.addParam("region", Preferences.getStringPref("last_district", ""));
			// Longitude is sent as coordinate_x and latitude as coordinate_y.
			request.addParam("coordinate_x", Preferences.getStringPref("last_longitude", ""));
			request.addParam("coordinate_y", Preferences.getStringPref("last_latitude", ""));
		}
		// Device details are packed as platform, model/brand, API level, app version name and
		// channel. For example, model M1 of brand B on SDK 30 gives the strings M1/B and API 30.
		MobileExtraData data = new MobileExtraData("Android",Build.MODEL+"/"+Build.BRAND, "API "+Build.VERSION.SDK_INT, EnvironmentUtils.Config.getVersionName(), EnvironmentUtils.Config.getChannel());
		// The whole bundle travels as a single ext parameter holding MobileExtraData's toString
		// form.
		request.addParam("ext",data.toString());
		
		return request;
	}
	
	/**
	 * 停止直播
	 * @param roomId
	 * @return
	 */
	public static Request<BaseResult> stopLive(String accessToken,long roomId)
	{
		// Uses the same token and room id path segments as startLive but sends no other
		// parameters.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"live/off").addPath(accessToken).addPath(roomId);
	}

	/**
	 * 隐藏房间
	 * @param roomId
	 * @return
	 */
	public static Request<DebugRoomResult> getDebugRoom(long roomId) {
		return new GetMethodRequest<DebugRoomResult>(DebugRoomResult.class, APIConfig.getApiHost(),"debug/room").addParam("id", roomId);
	}

	/**
	 * 发送ImSocket调试日志
	 * @param info
	 * @return
	 */
	public static Request<BaseResult> sendImSocketDebugInfo(String info) {
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"debug/im_socket").addParam("info", info);
	}

	/**
	 * 获取节日信息
	 * @param accessToken
	 * @return
	 */
	public static Request<FestivalInfoResult> getFestivalInfo(String accessToken) {
		return new GetMethodRequest<FestivalInfoResult>(FestivalInfoResult.class, APIConfig.getApiHost(),"laodongjie/status").addParam("access_token",accessToken);
	}

	/**
	 * 获取贡献值信息
	 * @param accessToken
	 * @return
	 */
	public static Request<MyFreeGiftInfoResult> requestMyFreeGiftInfo(String accessToken) {
		return new GetMethodRequest<MyFreeGiftInfoResult>(MyFreeGiftInfoResult.class, APIConfig.getApiHost(),"userfreegift/my_free_gift").addParam("access_token",accessToken);
	}

	/**
	 * 领取登录贡献值
	 * @param accessToken
	 * @return
	 */
	public static Request<BaseResult> receiveLoginFreeGift(String accessToken) {
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"userfreegift/receive_login_free_gift").addParam("access_token",accessToken);
	}

	/**
	 * 领取观看贡献值
	 * @param accessToken
	 * @param viewTime
	 * @return
	 */
	public static Request<BaseResult> receiveViewFreeGift(String accessToken,int viewTime) {
		// viewTime is forwarded unchanged as time_mins; no conversion is done here.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"userfreegift/receive_view_free_gift")
				.addParam("access_token",accessToken).addParam("time_mins",viewTime);
	}

	/**
	 * 领取发言贡献值
	 * @param accessToken
	 * @return
	 */
	public static Request<BaseResult> receiveSpeakFreeGift(String accessToken) {
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"userfreegift/receive_speak_free_gift")
		.addParam("access_token",accessToken);
	}

	/**
	 * 领取关注贡献值
	 * @param accessToken
	 * @return
	 */
	public static Request<BaseResult> receiveFollowFreeGift(String accessToken) {
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"userfreegift/receive_follow_free_gift")
			.addParam("access_token",accessToken);
	}

	/**
	 * 记录发言次数
	 * @param accessToken
	 * @return
	 */
	public static Request<BaseResult> recordSpeakTimes(String accessToken) {
		// Only the token is sent; the call carries no count of its own.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"userfreegift/record_speak_times")
			.addParam("access_token",accessToken);
	}

	/**
	 * 获取用户等级信息
	 * @param userId
	 * @return
	 */
	public static Request<UserSparkResult> getUserSpark(long userId) {
		// Targets the Pebble URL rather than the main API host. The path ends in a slash before
		// the user id is appended as a segment.
		return new GetMethodRequest<UserSparkResult>(UserSparkResult.class, APIConfig.getPebbleApiUrl(), "speaklogs/spark/").addPath(userId);
	}

	/** 
	 * 发送发言记录
	 * @param accessToken
	 * @return
	 */
	public static Request<UserSparkResult> sendSpeakLog(String accessToken,long userId,long roomId,String content,boolean isPrivate) {
		// Pebble服务，使用Json Body方式提交数据
		JSONObject json = null;
		// A failing put is swallowed, so the request is still built with whatever fields were set
		// before the failure. json is never null after this point because the constructor runs
		// first.
		try{
			json = new JSONObject();
			json.put("access_token", accessToken);
			json.put("user_id",userId);
			json.put("room_id",roomId);
			// terminal_type is a fixed 3 on every call.
			json.put("terminal_type",3);
			json.put("private",isPrivate);
			json.put("content",content);
		}catch(Exception e){
		}
		// The path is appended by plain string concatenation, so a Pebble base ending in a slash
		// would produce a double slash.
		String url = APIConfig.getPebbleApiUrl() + "/speaklogs";
		HashMap<String,Object> parameters = new HashMap<String, Object>();
		// access_token is sent twice: in the JSON body and again in the query string built by
		// UrlUtils.buildUrl.
		parameters.put("access_token",accessToken);
		// The reply is parsed into UserSparkResult, the same type getUserSpark uses.
		return new PostJsonRequest<UserSparkResult>(UserSparkResult.class, UrlUtils.buildUrl(url, parameters), json);
	}
	
}
