/*
 * Static factories for the gift features: listing gifts, backpack gifts, red packets and bells,
 * and sending gifts, feathers, fortunes, bells and love-group barrages. Each method builds a
 * request with GetMethodRequest against APIConfig.getApiHost() and a fixed endpoint path, and
 * returns it unsent, typed to the result class the reply is parsed into. The caller decides when
 * to execute it. Depending on the endpoint, the access token goes either as a leading path segment
 * or as an access_token query parameter. Most methods also append a qd parameter copied from the
 * "f" entry of the general parameter map. The class holds no fields, so calls share no state.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.FeatherInfoResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.RecommStarResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

public final class GiftAPI {
	/**
	 * 打赏礼物列表
	 * @return
	 */
	public static Request<GiftListResult> getGiftList(){
		// Sends no token and no parameters at all, not even qd; the reply is parsed into
		// GiftListResult.
		return new GetMethodRequest<GiftListResult>(GiftListResult.class, APIConfig.getApiHost(),"show/gift_list_v3");
	}
	
	/**
	 * 获取背包礼物
	 * @param accessToken
	 * @return
	 */
	public static Request<BagGiftResult> getBagGifts(String accessToken) {
		// The token is added as a path segment right after the endpoint path, not as a query
		// parameter. qd is read from the general parameters while the request is being built, so
		// later changes to that map do not affect a request already created.
		return new GetMethodRequest<BagGiftResult>(BagGiftResult.class,APIConfig.getApiHost(),"user/bag_info").addPath(accessToken).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 送礼物
	 * @param accessToken
	 * @param giftId
	 * @param roomId
	 * @param userId
	 * @param count
	 * @param noticeAll
	 * @return
	 */
	public static Request<BaseResult> sendGift(String accessToken,long giftId,long roomId,long userId,int count,boolean noticeAll){
		// noticeAll only decides whether marquee=no is added. Both branches otherwise add the same
		// path segments in the same order (token, gift id, room id) and the same count, user_id
		// and qd parameters.
		if (noticeAll) {
			return new GetMethodRequest<BaseResult>(BaseResult.class,APIConfig.getApiHost(),"room/send_gift").addPath(accessToken).addPath(giftId).addPath(roomId).addParam("count", count).addParam("user_id", userId).addParam("marquee", "no").addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
		}else {
			return new GetMethodRequest<BaseResult>(BaseResult.class,APIConfig.getApiHost(),"room/send_gift").addPath(accessToken).addPath(giftId).addPath(roomId).addParam("count", count).addParam("user_id", userId).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
		}
	}
	
	/**
	 * 送爱心团弹幕
	 * 
	 * @param accessToken
	 * String是 授权码
	 * @param roomId
	 * Long 是 房间号
	 * @param toId
	 * Long 是 接收用户id，0为全体
	 * @param barrageType
	 * int 是 弹幕类型
	 * @param text 动作弹幕或自定义弹幕名称
	 * @return
	 */
	public static Request<BaseResult> sendLoveGroupBarrage(String accessToken, long roomId,long toId,int barrageType,String text) {
		// Unlike sendGift, every value travels as a query parameter. The token goes under
		// access_token, and the room, receiver, barrage type and text go under id1, id2, id3 and
		// id4 in that order.
		return new GetMethodRequest<BaseResult>(BaseResult.class,APIConfig.getApiHost(),"lovegroup/send_barrage").addParam("access_token", accessToken).addParam("id1", roomId).addParam("id2", toId).addParam("id3", barrageType).addParam("id4", text).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 背包赠送礼物
	 * @param accessToken
	 * @param giftId
	 * @param roomId
	 * @param receiveId
	 * @param count
	 * @param noticeAll
	 * @return
	 */
	public static Request<BaseResult> sendBagGift(String accessToken,long giftId,long roomId,long receiveId,int count,boolean noticeAll) {
		// Same shape as sendGift but against room/bag_gift, with the receiver under user_id. As
		// there, a true noticeAll adds marquee=no and a false one leaves it out.
		if(noticeAll) {
			return new GetMethodRequest<BaseResult>(BaseResult.class,APIConfig.getApiHost(),"room/bag_gift").addPath(accessToken).addPath(giftId).addPath(roomId).addParam("user_id",receiveId).addParam("count", count).addParam("marquee","no").addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
		}else {
			return new GetMethodRequest<BaseResult>(BaseResult.class,APIConfig.getApiHost(),"room/bag_gift").addPath(accessToken).addPath(giftId).addPath(roomId).addParam("user_id",receiveId).addParam("count", count).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
		}
	}

	/**
	 * 获取热气活动信息
	 * @return
	 */
	public static Request<FeatherInfoResult> getFeatherInfo(String accessToken) {
		// qd is added explicitly, and then the whole general parameter map is merged in with
		// addParams. The request therefore carries every general parameter, including any f entry
		// both under its own key and under qd.
		return new GetMethodRequest<FeatherInfoResult>(FeatherInfoResult.class, APIConfig.getApiHost(), "feather/amass")
		.addPath(accessToken)
		.addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"))
		.addParams(EnvironmentUtils.GeneralParameters.getParams());
	}
	
	/**
	 * 送热气
	 * @return
	 */
	public static Request<BaseResult> sendFeather(String accessToken,long roomId) {
		// The room id follows the token as a second path segment, and no count is sent.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "feather/send").addPath(accessToken).addPath(roomId).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 送福袋
	 * @param roomId
	 * @param count
	 * @return
	 */
	public static Request<BaseResult> sendFortune(String accessToken,long roomId,int count) {
		// count is forwarded as given, with no range check here, so zero or negative values reach
		// the endpoint unchanged.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "fortune/send_fortune").addPath(accessToken).addPath(roomId).addParam("count",count).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	
	/**
	 * 获取红包礼物
	 * @return
	 */
	public static Request<RedPacketListResult> getRedPacketList() {
		// Built with no token and no parameters.
		return new GetMethodRequest<RedPacketListResult>(RedPacketListResult.class, APIConfig.getApiHost(), "activity/packet_list");
	}
	
	/**
	 * 送红包
	 * @param roomId
	 * @param giftId
	 * @param count
	 * @return
	 */
	public static Request<BaseResult> sendRedPacket(String accessToken,long roomId, long giftId, int count) {
		// The gift being sent goes under id, alongside room_id and count. The token is the
		// access_token query parameter rather than a path segment.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "redpacket/send").addParam("access_token",accessToken).addParam("room_id", roomId).addParam("id", giftId).addParam("count",count).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 获取房间红包礼物信息
	 * @param roomId
	 * @return
	 */
	public static Request<RedPacketGiftInfoResult> getRoomRedPacketGiftInfo(long roomId) {
		// Takes no token; only room_id and qd are sent.
		return new GetMethodRequest<RedPacketGiftInfoResult>(RedPacketGiftInfoResult.class, APIConfig.getApiHost(), "activity/room_packet").addParam("room_id", roomId).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 抢红包
	 * @param roomId
	 * @param sStr
	 * @return
	 */
	public static Request<BaseResult> drawRedPacketPrize(String accessToken,long roomId, String sStr) {
		// sStr is not computed here and is sent verbatim as s, so the caller must supply it
		// already prepared.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "redpacket/drawPrize").addParam("access_token", accessToken).addParam("room_id", roomId).addParam("s", sStr).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 获取铃铛礼物
	 * @return
	 */
	public static Request<BellGiftListResult> getBellGiftList() {
		return new GetMethodRequest<BellGiftListResult>(BellGiftListResult.class, APIConfig.getApiHost(), "show/bell_gift_list");
	}
	
	/**
	 * 送铃铛
	 * @param accessToken
	 * @param roomId
	 * @param toId
	 * @param giftId
	 * @param count
	 * @return
	 */
	public static Request<BaseResult> sendBell(String accessToken,long roomId,long toId,long giftId,int count) {
		// Parameters are added in the order room_id, gift_id, to_id, count, which differs from the
		// argument order (toId comes before giftId). Keep the names aligned when editing.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "bell/send").addParam("access_token",accessToken).addParam("room_id", roomId).addParam("gift_id", giftId).addParam("to_id", toId).addParam("count",count).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}
	
	/**
	 * 获取推荐明星的排行（身价）
	 * @param roomId
	 * @return
	 */
	public static Request<RecommStarResult> getRecommStarRank(long roomId) {
		// The room id is sent under id1, and no token is included.
		return new GetMethodRequest<RecommStarResult>(RecommStarResult.class, APIConfig.getApiHost(), "recommstar/star_rank").addParam("id1", roomId).addParam("qd",EnvironmentUtils.GeneralParameters.getParams().get("f"));
	}

	/**
	 * 消耗月贡献值
	 * @param accessToken
	 * @param roomId
	 * @param userId
	 * @param amount
	 * @return
	 */
	public static Request<BaseResult> consumeFreeGift(String accessToken,long roomId,long userId,int amount) {
		// Unlike the other senders here, no qd parameter is added. The amount is sent under the
		// key comsume_amount.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "userfreegift/consume_free_gift")
		.addParam("access_token", accessToken)
		.addParam("room_id", roomId)
		.addParam("user_id", userId)
		.addParam("comsume_amount",amount);
	}

}
