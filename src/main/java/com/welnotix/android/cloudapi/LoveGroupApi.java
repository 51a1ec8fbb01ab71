/*
 * Love-group requests plus a small local cache of the user's group name, description and state.
 * The request methods come in two styles. Some return an unsent Request for the caller to execute.
 * The callback-taking ones read the token from UserUtils and execute at once, but only when a
 * token is present. The cache methods read and write Preferences under love_group_* keys and are
 * synchronized on the class, so no two of them run at the same time.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.GroupFirstTalkResult;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.RankGroupResult;
import com.welnotix.android.cloudapi.result.StarLoveGroupResult;
import com.welnotix.android.cloudapi.result.UserLoveGroupResult;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;

public class LoveGroupApi {
	/**
	 * 申请爱心团
	 * 
	 * @param accessToken
	 * @param groupName
	 * @param groupDes
	 */
	public static Request<BaseResult> applyLoveGroup(String accessToken,String groupName,String groupDes) {
		// Unlike the other requests here, it is built with PostMethodRequestV2; the token, name
		// and description are all added as parameters.
		return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"lovegroup/group_apply").addParam("access_token", accessToken).addParam("group_name",groupName).addParam("group_des", groupDes);
	}
	
	/**
	 * 送爱心
	 * 
	 * @param roomId
	 * 房间号
	 */
	public static void sendLoveGift(long roomId,RequestCallback<BaseResult> callback) {
		// With no token the method returns without executing, and the callback is never invoked.
		// Callers must not rely on it to clear a loading state.
		if(UserUtils.hasAccessToken()){
			new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"room/send_love_gift").addParam("access_token", UserUtils.getAccessToken()).addParam("room_id", roomId).execute(callback);
		}
	}

	/**
	 * 获取用户爱心团信息
	 * 
	 * @param roomId
	 * 房间号
	 */
	public static void getUserLoveGroupInfo(long roomId,RequestCallback<UserLoveGroupResult> callback) {
		// Same guard as sendLoveGift: no token means no request and no callback.
		if(UserUtils.hasAccessToken()){
			new GetMethodRequest<UserLoveGroupResult>(UserLoveGroupResult.class, APIConfig.getApiHost(),"lovegroupfans/user_group_info").addParam("access_token", UserUtils.getAccessToken()).addParam("room_id", roomId).execute(callback);
		}
	}

	/**
	 * 获取爱心团任务
	 * 
	 * @param roomId
	 * 房间号
	 */
	public static void getLoveGroupTask(long roomId,RequestCallback<LoveGroupTaskInfoResult> callback) {
		if(UserUtils.hasAccessToken()){
			new GetMethodRequest<LoveGroupTaskInfoResult>(LoveGroupTaskInfoResult.class, APIConfig.getApiHost(),"lovegroupfans/user_task").addParam("access_token", UserUtils.getAccessToken()).addParam("room_id", roomId).execute(callback);
		}
	}
	
	/**
	 * 获取爱心团任务
	 * 
	 * @param roomId
	 * 房间号
	 */
	public static void getFirstTalkTask(long roomId,RequestCallback<GroupFirstTalkResult> callback) {
		if(UserUtils.hasAccessToken()){
			new GetMethodRequest<GroupFirstTalkResult>(GroupFirstTalkResult.class, APIConfig.getApiHost(),"lovegroupfans/task4_talk").addParam("access_token", UserUtils.getAccessToken()).addParam("room_id", roomId).execute(callback);
		}
	}

	/**
	 * 获取爱心团信息
	 */
	public static void getLoveGroupInfo(RequestCallback<StarLoveGroupResult> callback) {
		if(UserUtils.hasAccessToken()){
			// Sends only the token, with no room id, and is subject to the same token guard.
			new GetMethodRequest<StarLoveGroupResult>(StarLoveGroupResult.class, APIConfig.getApiHost(),"lovegroup/group_info").addParam("access_token", UserUtils.getAccessToken()).execute(callback);
		}
	}

	/**
	 * 获取爱心团粉丝排行
	 * 
	 * @param roomId
	 * 房间号
	 */
	public static Request<RankGroupResult> getLoveGroupRank(long roomId) {
		// Needs no token; only the room id is sent.
		return new GetMethodRequest<RankGroupResult>(RankGroupResult.class, APIConfig.getApiHost(),"lovegrouprank/fans_rank").addParam("room_id", roomId);
	}
	
	/**
	 * 获取爱心团列表
	 * @param accessToken
	 * @return
	 */
	public static Request<LoveGroupListResult> getLoveGroupList(String accessToken) {
		return new GetMethodRequest<LoveGroupListResult>(LoveGroupListResult.class, APIConfig.getApiHost(),"lovegroupfans/fans_group_list").addParam("access_token", accessToken);
	}

	/**
	 * 爱心团是否开启
	 * 
	 * @return
	 */
	public static boolean isLoveGroupActive() {
		// Only a stored state of exactly 1 counts as active; the unsaved default of -1 and every
		// other value give false.
		return getLoveGroupState() == 1;
	}

	/**
	 * 保存爱心团信息
	 * 
	 * @param name
	 * @param des
	 */
	public synchronized static void saveLoveGroupInfo(String name,
			String des) {
		// Each value is committed in its own edit, so the name stays persisted even if the second
		// commit fails. The class lock keeps this class's getters from reading between the two
		// writes.
		Preferences.edit().putString("love_group_name", name).commit();
		Preferences.edit().putString("love_group_desc", des).commit();
	}

	/**
	 * 获取爱心团名称
	 * 
	 * @return
	 */
	public synchronized static String getLoveGroupName() {
		// Returns an empty string when nothing has been saved; getLoveGroupDesc behaves the same
		// way.
		return Preferences.getStringPref("love_group_name", "");
	}

	/**
	 * 获取爱心团描述
	 * 
	 * @return
	 */
	public synchronized static String getLoveGroupDesc() {
		return Preferences.getStringPref("love_group_desc", "");
	}

	/**
	 * 保存爱心团状态
	 * 
	 * @param state
	 *            爱心团状态
	 */
	public synchronized static void saveLoveGroupState(int state) {
		// Only isLoveGroupActive interprets the value, treating 1 as active.
		Preferences.edit().putInt("love_group_state", state).commit();
	}

	/**
	 * 获取爱心团状态，1为开启，未保存时为-1
	 * 
	 * @return 爱心团状态
	 */
	public synchronized static int getLoveGroupState() {
		return Preferences.getIntPref("love_group_state", -1);
	}

}
