/*
 * Requests for the mobile room lists, gift list, room title, picture uploads and the free-gift
 * timer and grab flow. List, edit and free-gift calls are GetMethodRequests on the main API host,
 * mostly with fixed filter values. The two uploads format the full URL by hand and attach a local
 * file to a PostMethodRequest. grabFreeGift signs its request with an MD5 digest that includes the
 * user's secret key, and adds an RC4-encrypted device string from buildSmid.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.FreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.GrabFreeGiftResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.UploadPicResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.io.File;

public final class MobileLiveAPI {
	/**
	 * 获取房间列表
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getRoomList(int page,int size){
		// live_type 2, sort 1 and live=true are fixed; only page and size come from the caller.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiHost(),"public/room_list")
		.addParam("live_type", 2).addParam("sort", 1)
		.addParam("page", page).addParam("size", size)
		.addParam("live", "true");
	}
	
	/**
	 * 获取新房间列表
	 * @param userId
	 * @param categoryId
	 * @param page
	 * @return
	 */
	public static Request<RoomListResult> getNewRoomList(long userId,long categoryId,int page){
		// The page size is fixed at 20 and sort is 0 here, unlike getRoomList's 1; the user id and
		// category id are sent as user_id and cid.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiHost(), "public/new_room_list")
		.addParam("user_id", userId).addParam("cid", categoryId).addParam("live_type", 2)
		.addParam("sort", 0).addParam("page", page).addParam("size", 20).addParam("live", "true");
	}
	
	/**
	 * 获取房间列表
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getCategoryRoomList(int page,int size){
		// Identical to getRoomList except that live_cate=2 is added.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiHost(),"public/room_list")
		.addParam("live_type", 2).addParam("sort", 1)
		.addParam("page", page).addParam("size", size)
		.addParam("live_cate", 2)
		.addParam("live", "true");
	}
	
	/**
	 * 获取打赏礼物列表
	 * @return
	 */
	public static Request<MobileGiftListResult> getMobileGiftList(){
		// Uses the show/gift_list endpoint with app_live=1, not the gift_list_v3 endpoint in
		// GiftAPI.
		return new GetMethodRequest<MobileGiftListResult>(MobileGiftListResult.class, APIConfig.getApiHost(),"show/gift_list")
		.addParam("app_live", 1);
	}
	
	/**
	 * 修改房间标题
	 * @param accessToken
	 * @param roomId
	 * @param newTitle
	 * @return
	 */
	public static Request<BaseResult> editRoomTitle(String accessToken,long roomId,String newTitle){
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(),"room/edit_title").addPath(accessToken).addPath(roomId).addParam("title",newTitle);
	}
	
	/**
	 * 上传房间封面
	 * @param accessToken
	 * @param roomId
	 * @param path
	 * @return
	 */
	public static PostMethodRequest<UploadPicResult> uploadRoomPic(String accessToken,long roomId,String path){
		// The URL is host/endpoint/token/roomId formatted directly; room 42, for example, ends in
		// upload_app_room_pic/<token>/42. The file at path is attached under image, and its
		// existence is not checked here.
		return new PostMethodRequest<UploadPicResult>(UploadPicResult.class, String.format("%s/%s/%s/%d", APIConfig.getApiHost(),"user/upload_app_room_pic",accessToken,roomId)).addFile("image", new File(path));
	}
	
	/**
	 * 上传身份证认证照片
	 * @param accessToken
	 * @param userId
	 * @param path
	 * @return
	 */
	public static PostMethodRequest<UploadPicResult> uploadIdCardPic(String accessToken,int userId,String path){
		// Same URL pattern with the user id in place of the room id; userId is an int here, while
		// the other methods take long ids.
		return new PostMethodRequest<UploadPicResult>(UploadPicResult.class, String.format("%s/%s/%s/%d", APIConfig.getApiHost(),"user/upload_sfz",accessToken,userId)).addFile("image", new File(path));
	}
	
	/**
	 * 获取免费礼物时间
	 * @param accessToken
	 * @return
	 */
	public static Request<FreeGiftInfoResult> getFreeGiftTime(String accessToken,long roomId){
		return new GetMethodRequest<FreeGiftInfoResult>(FreeGiftInfoResult.class, APIConfig.getApiHost(),"memeda/time").addParam("access_token",accessToken).addParam("room_id", roomId);
	}
	
	/**
	 * 抢免费礼物
	 * @param accessToken
	 * @param seed
	 * @param roomId
	 * @param star
	 * @return
	 */
	public static Request<GrabFreeGiftResult> grabFreeGift(String accessToken,long seed,long roomId,long star){
		// The digest input is room id, star, seed and secret key concatenated with no separators.
		// For roomId 100, star 7 and seed 42, it is 100742 followed by the key, so the argument
		// order inside the format must stay as it is.
		String secretKey = UserUtils.getSecretKey();
		String sStr = SecurityUtils.MD5.digest(String.format("%s%d%s%s", roomId,star,seed,secretKey));
		// smid is derived from star, p is fixed at 1, and s carries the digest.
		return new GetMethodRequest<GrabFreeGiftResult>(GrabFreeGiftResult.class, APIConfig.getApiHost(),"memeda/send")
		.addParam("access_token",accessToken)
		.addParam("room_id", roomId)
		.addParam("smid", buildSmid(star)).addParam("p",1).addParam("s",sStr);
	}
	
	/**
	 * 生成smid
	 * @param star
	 * @return
	 */
	private static String buildSmid(long star) {
		// Starts empty so that any failure below yields an empty smid instead of an exception.
		String smid = "";
		try {
			// The plaintext is deviceId, package name and star joined with commas before RC4
			// encryption. An exception in any step is swallowed.
			String frontStr = EnvironmentUtils.GeneralParameters.getDeviceId() + "," + BaseApplication.getInstance().getPackageName();
			smid = SecurityUtils.RC4.encrypt(frontStr + "," +star);
		} catch (Exception e) {}
		return smid;
	}
}
