/*
 * Builds the request objects the app uses for room lists, search, words, banners, reports, admin
 * actions and payments, with one static factory per server endpoint. Each method creates a
 * GetMethodRequest or PostMethodRequestV2 and binds it to the result class used to parse the
 * response, a host from APIConfig and a relative path. It then chains appendPath segments and
 * addParam fields and returns the built Request. Most methods use APIConfig.getApiHost;
 * getAuthCode, getPlazaHomes and reportMemeData use other hosts. Several calls read
 * EnvironmentUtils.GeneralParameters, whose "f" entry is reused as qd. The class keeps no fields,
 * and generateSmid is its only private helper.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.HelpListResult;
import com.welnotix.android.cloudapi.data.ShareAwardsData;
import com.welnotix.android.cloudapi.result.AuthCodeResult;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.CashCreditCardPayResult;
import com.welnotix.android.cloudapi.result.CashCreditCardRepayResult;
import com.welnotix.android.cloudapi.result.CityRoomResult;
import com.welnotix.android.cloudapi.result.CitysResult;
import com.welnotix.android.cloudapi.result.CompetitionInfoResult;
import com.welnotix.android.cloudapi.result.DaguanReportResult;
import com.welnotix.android.cloudapi.result.GamePlayerCountResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.GuardPriceResult;
import com.welnotix.android.cloudapi.result.KeyWordResult;
import com.welnotix.android.cloudapi.result.LaunchImageResult;
import com.welnotix.android.cloudapi.result.MemeStarResult;
import com.welnotix.android.cloudapi.result.PlazaResult;
import com.welnotix.android.cloudapi.result.PropertiesListResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SensitiveWordResult;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.cloudapi.result.TagListResult;
import com.welnotix.android.cloudapi.result.TagStarsResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.cloudapi.result.TuHaoTop30RankResult;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.cloudapi.result.UsersStatusResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.util.List;

/**
 * 获取公开的API接口
 */
public final class PublicAPI {


    /**
     * 接口:获取房间守护信息
     * @param roomId 房间号
     */
    public static Request<GuardListResult> getRoomGuards(long roomId) {
        // The room id is sent under the name id1, the same name accuseUser uses for the accused
        // user id.
        return new GetMethodRequest<>(GuardListResult.class, APIConfig.getApiHost(), "public/room_guards").addParam("id1", roomId);
    }

    /**
     * 接口:获取周边房间
     * @param coordinateX 经度
     * @param coordinateY 纬度
     */
    public static Request<RoomListResult> getNearbyRoomList(String coordinateX, String coordinateY) {
        // Only the first page, capped at 600 rooms, is requested, so callers cannot page through
        // nearby rooms; the coordinates are passed through as strings unchanged.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/nearby_rooms")
                .addParam("coordinate_x", coordinateX)
                .addParam("coordinate_y", coordinateY)
                .addParam("page", 1)
                .addParam("size", 600);
    }

    /**
     * 接口:获取中控的房间city列表
     */
    public static Request<CityRoomResult> getRoomCitys(){
        return new GetMethodRequest<>(CityRoomResult.class, APIConfig.getApiHost(), "public/room_citys");
    }

    /**
     * 接口:获取省份房间
     * @param province 省份
     */
    public static Request<RoomListResult> getCityRoomList(String province) {
        // Delegates to the paged overload with page 1 and size 600, so a single call asks for at
        // most the first 600 rooms of the province.
        return getCityRoomList(province, 1, 600);
    }

    /**
     * 接口:分页获取省份房间
     * @param province 省份
     * @param page 第几页
     * @param size 每页数量
     */
    public static Request<RoomListResult> getCityRoomList(String province, int page, int size) {
        // Fixes live_type 0, sort 0 and live "true", so only the province and paging vary;
        // getLiveRoomList hits the same path with live_type 1 and no province.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("live_province", province)
                .addParam("page", page)
                .addParam("size", size)
                .addParam("live_type", 0)
                .addParam("sort", 0)
                .addParam("live", "true");
    }

    /**
     * Lists rooms from public/room_list with live_type 1, the counterpart of the province query
     * that fixes live_type 0; page and size pass through unchanged.
     */
    public static Request<RoomListResult> getLiveRoomList(int page, int size){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("sort", 0)
                .addParam("page", page)
                .addParam("size", size)
                .addParam("live_type", 1)
                .addParam("live", "true");
    }

    /**
     * 接口: 获取大咖列表
     * @param page 第几页
     * @param size 页面大小
     */
    public static Request<RoomListResult> getNewRoomList(long userId, long cid, int page, int size){
        // Sends the caller's user_id and cid with live_type fixed at 0. getDefaultNewRoomList uses
        // the same path with both ids set to 0 and sort 1, and getNewFilteredRoomList adds string
        // filters instead.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/new_room_list")
                .addParam("sort", 0)
                .addParam("user_id", userId)
                .addParam("cid", cid)
                .addParam("page", page)
                .addParam("size", size)
                .addParam("live_type", 0)
                .addParam("live", "true");
    }

    /**
     * 获取房间标签列表
     */
    public static Request<TagListResult> getTagList(){
        return new GetMethodRequest<>(TagListResult.class, APIConfig.getApiHost(), "labelpub/list");
    }

    /**
     * 通过标签进行房间搜索
     */
    public static Request<TagStarsResult> searchTagStars(String tags, int offset){
        // Pages by offset rather than by page number and always asks for 20 items, so a caller
        // walking the results advances offset by 20, e.g. 0, 20, 40.
        return new GetMethodRequest<>(TagStarsResult.class, APIConfig.getApiHost(), "labelpub/search")
                .addParam("labels", tags)
                .addParam("offset", offset)
                .addParam("limit", 20);
    }

    /**
     * 编辑标签
     */
    public static Request<BaseResult> updateFavTags(String token, String labelString){
        // Unlike the read calls, this is a POST carrying access_token and the labels string,
        // followed by every entry of the general environment parameters.
        return new PostMethodRequestV2<>(BaseResult.class, APIConfig.getApiHost(), "label/edit_label")
                .addParam("access_token", token)
                .addParam("labels", labelString)
                .addParams(EnvironmentUtils.GeneralParameters.getParameters());
    }

    /**
     * 接口: 获取大咖列表
     * @param page 第几页
     * @param size 页面大小
     */
    public static Request<RoomListResult> getDataGrandRoomList(long userId, long cid, int page, int size, int liveType){
        // Same parameter set as getNewRoomList except the path is public/room_datagrand and
        // live_type comes from the caller instead of being fixed at 0.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_datagrand")
                .addParam("sort", 0)
                .addParam("user_id", userId)
                .addParam("cid", cid)
                .addParam("page", page)
                .addParam("size", size)
                .addParam("live_type", liveType)
                .addParam("live", "true");
    }

    /**
     * 接口:根据标签查询房间列表
     * @param tags 房间标签
     * @param page 第几页
     */
    public static Request<RoomListResult> getRoomListByTag(String tags, int page) {
        // Uses sort 1 and a fixed page size of 30 with no live filter; the tag string is sent as
        // given.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("sort", 1)
                .addParam("tag", tags)
                .addParam("page", page)
                .addParam("size", 30);
    }

    /**
     * Requests the newest rooms for a user and cid from public/room_found_latest, adding
     * recomm_datagrand "true" and sort 1.
     */
    public static Request<RoomListResult> getFoundLatestRooms(long userId, long cid, int page, int size) {
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_found_latest")
                .addParam("page", page)
                .addParam("size", size)
                .addParam("user_id", userId)
                .addParam("cid", cid)
                .addParam("recomm_datagrand", "true")
                .addParam("sort", 1);
    }

    /**
     * The default variant of the new room list sends user_id and cid as 0L, so no user-specific
     * ids are supplied, and uses sort 1.
     */
    public static Request<RoomListResult> getDefaultNewRoomList(int page, int pageSize){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/new_room_list")
                .addParam("user_id", 0L)
                .addParam("cid", 0L)
                .addParam("page", page)
                .addParam("size", pageSize)
                .addParam("sort", 1);
    }

    /**
     * Sends only the paging parameters to public/room_live_latest; no sort or filter is added.
     */
    public static Request<RoomListResult> getLiveLatestRooms(int page, int size) {
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_live_latest")
                .addParam("page", page)
                .addParam("size", size);
    }

    /**
     * 接口:新版热门数据
     */
    public static Request<RoomListResult> getNewRecommList(int size){
        // Only size is sent and no page, so this method cannot request later batches.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/new_recomm_list")
                .addParam("size", size);
    }

    /*
     * 接口:千人千面热门
     */
    public static Request<RoomListResult> getUserRecommList(){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/user_recomm_list");
    }

    /**
     * 接口:当前活动的热门列表 
     */
    public static Request<RoomListResult> getFreeGiftRecommList(){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/free_gift_recomm_list");
    }

    /**
     * 接口:获取筛选房间
     */
    public static Request<RoomListResult> getFilteredRoomList(String order, String sort, String live, String sex, String province, int page, int size) {
        // Every filter, including sort and order, is a caller-supplied string passed through
        // unchanged, unlike the fixed int sort values of the other room_list calls.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("size", size)
                .addParam("page", page)
                .addParam("live", live)
                .addParam("sex", sex)
                .addParam("province", province)
                .addParam("sort", sort)
                .addParam("order", order);
    }

    /**
     * 接口:获取筛选房间-新
     */
    public static Request<RoomListResult> getNewFilteredRoomList(long user_id, long cid, String order, String sort, String live, String sex, String province, int page, int size) {
        // Adds user_id and cid to the same string filters as getFilteredRoomList but targets
        // public/new_room_list.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/new_room_list")
                .addParam("user_id",user_id)
                .addParam("cid",cid)
                .addParam("size", size)
                .addParam("page", page)
                .addParam("live", live)
                .addParam("sex", sex)
                .addParam("province", province)
                .addParam("sort", sort)
                .addParam("order", order);
    }
    
    /**
     * 获取带有过滤条件的房间列表
     */
    public static Request<RoomListResult> getRoomListWithFilter(String sort, String live, String filter, String liveType, int page, int size){
        // order is pinned to "-1", while sort, live, filter and liveType remain caller-supplied
        // strings.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("size", size)
                .addParam("page", page)
                .addParam("live", live)
                .addParam("filter", filter)
                .addParam("live_type", liveType)
                .addParam("sort", sort)
                .addParam("order", "-1");
    }

    /**
     * 接口:获取推荐房间列表
     * @param page 第几页
     * @param size 页面大小
     */
    public static Request<RoomListResult> getRankedRoomList(int page, int size) {
        // sort 3 with no other filter sets this list apart from the other int-sorted
        // public/room_list calls, which use 0 or 1.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("page", page)
                .addParam("size", size)
                .addParam("sort", 3);
    }

    /**
     * The four sbean/ebean methods cover adjacent ranges whose bounds meet at 106000, 561000 and
     * 1616000. This one uses Integer.MAX_VALUE as an open upper end. Whether a room exactly on a
     * shared bound falls into one list or both depends on how the server treats the bounds.
     */
    public static Request<RoomListResult> getRoomListAboveBean1616000(int page, int size){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("page", page)
                .addParam("size", size)
                .addParam("sbean", 1616000)
                .addParam("ebean", Integer.MAX_VALUE);
    }

    /**
     * The lower bound 561000 equals the upper bound of the range below, and the upper bound
     * 1616000 equals the lower bound of the top range.
     */
    public static Request<RoomListResult> getRoomListBean561000To1616000(int page, int size){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("page", page)
                .addParam("size", size)
                .addParam("sbean", 561000)
                .addParam("ebean", 1616000);
    }

    /**
     * The bounds 106000 and 561000 are shared with the neighbouring lower and upper range methods.
     */
    public static Request<RoomListResult> getRoomListBean106000To561000(int page, int size){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("page", page)
                .addParam("size", size)
                .addParam("sbean", 106000)
                .addParam("ebean", 561000);
    }

    /**
     * Starting at 0 means the four ranges together span 0 to Integer.MAX_VALUE with no gaps.
     */
    public static Request<RoomListResult> getRoomListBeanBelow106000(int page, int size){
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
                .addParam("page", page)
                .addParam("size", size)
                .addParam("sbean", 0)
                .addParam("ebean", 106000);
    }

    /**
     * 接口：获取服务器当前时间
     */
    public static Request<TimeStampResult> getTimeStamp() {
        return new GetMethodRequest<>(TimeStampResult.class, APIConfig.getApiHost(), "public/t_hex");
    }

    /**
     * 接口:发送大喇叭
     * @param token token
     * @param starId 发送对象(明星)的Id
     * @param content 文本内容
     * @param type 类型
     */
    public static Request<BaseResult> broadcastRoomMessage(String token, long starId, String content, RoomType type) {
        // token and starId become path segments in that order after room/broadcast. horn is fixed
        // at 1, and qd copies the "f" general parameter. type must not be null, because getValue
        // is called on it at once.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "room/broadcast").appendPath(token).appendPath(starId).addParam("content", content).addParam("horn", 1).addParam("type", type.getValue())
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 接口:用户日登录
     * @param token token
     */
    public static Request<BaseResult> dayLogin(String token) {
        // Besides the token in the path, this sends qd from the "f" general parameter, p fixed at
        // 1, a new smid, and then every general parameter, so "f" also travels under its own key.
        // Each call builds a fresh smid because generateSmid reads the current time.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "user/day_login").appendPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"))
                .addParam("p", 1).addParam("smid", generateSmid()).addParams(EnvironmentUtils.GeneralParameters.getParameters());
    }

    /**
     * 接口:获取系统广告位
     * @param type 广告位类型
     */
    public static Request<BannerResult> getBanners(BannerType type) {
        // The banner type's value becomes the last path segment, so type must not be null.
        return new GetMethodRequest<>(BannerResult.class, APIConfig.getApiHost(), "public/poster").appendPath(type.getValue());
    }

    /**
     * 接口:获取写真图片列表
     * @param starId 明星的Id
     * @param page 第几页
     */
    public static Request<StarPhotoListResult> getStarPhotoList(long starId, int page) {
        // starId is a path segment, and each page is fixed at 30 photos.
        return new GetMethodRequest<>(StarPhotoListResult.class, APIConfig.getApiHost(), "zone/photo_list").appendPath(starId).addParam("page", page).addParam("size", 30);
    }

    /**
     * 接口:获取房间沙发
     * @param starId 房间id
     */
    public static Request<SofaListResult> getRoomSofa(long starId) {
        // starId is appended as a path segment rather than sent as a query parameter.
        return new GetMethodRequest<>(SofaListResult.class, APIConfig.getApiHost(), "public/room_sofa").appendPath(starId);
    }
    
    /**
     * 通过房间id获取直播间信息
     * @param roomId 直播间id
     */
	public static Request<RoomListResult> getRoomById(long roomId) {
		// Looks up one room through the list endpoint, asking for page 0 with size 1, so only a
		// single entry is requested.
		return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_list")
				.addParam("room_id", roomId)
				.addParam("page", 0)
				.addParam("size", 1);
	}

	/**
	 * 房间搜索
	 */
	public static Request<RoomListResult> searchRooms(String keyword) {
		return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/search").addParam("keyword", keyword);
	}

	/**
	 * 接口:获取敏感词列表
	 */
	public static Request<SensitiveWordResult> getSensitiveWords() {
		// The trailing segment 1 selects this list; getKeyWords uses the same
		// public/blackword_list path with 0.
		return new GetMethodRequest<>(SensitiveWordResult.class, APIConfig.getApiHost(), "public/blackword_list/1");
	}

	/**
	 * 接口:获取关键词列表
	 */
	public static Request<KeyWordResult> getKeyWords() {
		return new GetMethodRequest<>(KeyWordResult.class, APIConfig.getApiHost(), "public/blackword_list/0");
	}

	/**
	 * 接口:获取运营公告
	 */
	public static Request<PublicInformResult> getPublicInforms() {
		// size and type are written into the path string itself rather than added with addParam,
		// so they are always size 2 and type 2.
		return new GetMethodRequest<>(PublicInformResult.class, APIConfig.getApiHost(), "public/inform?size=2&type=2");
	}

	/**
	 * 获取星状态
	 */
	public static Request<RoomListResult> getRoomsByIds(String sids) {
		// sids is sent unchanged as one ids string; both requestUsersStatus overloads call this
		// same endpoint but parse the response as UsersStatusResult.
		return new GetMethodRequest<>(RoomListResult.class, APIConfig.getApiHost(), "public/room_by_ids")
				.addParam("ids", sids);
	}

	/**
	 * 根据房间id获取用户状态
	 */
	public static Request<UsersStatusResult> requestUsersStatus(long roomId) {
		// A single room id goes into ids, the one-element case of the string overload below.
		return new GetMethodRequest<>(UsersStatusResult.class, APIConfig.getApiHost(), "public/room_by_ids")
				.addParam("ids", roomId);
	}

	/**
	 * 根据多个房间id获取用户状态，ids以"_"分隔
	 */
	public static Request<UsersStatusResult> requestUsersStatus(String roomIds) {
		// Following the doc, ids are joined with "_", e.g. "101_102_103"; the string is sent
		// unchanged.
		return new GetMethodRequest<>(UsersStatusResult.class, APIConfig.getApiHost(), "public/room_by_ids")
				.addParam("ids", roomIds);
	}

	/**
	 * 获取道具列表
	 */
    public static Request<PropertiesListResult> getPropertiesList() {
        return new GetMethodRequest<>(PropertiesListResult.class, APIConfig.getApiHost(), "properties/list");
    }
    
    /**
     * 获取授权码
     */
    public static Request<AuthCodeResult> getAuthCode(){
    	// Uses APIConfig.getUserApiUrl instead of the main API host and sends no parameters.
    	return new GetMethodRequest<>(AuthCodeResult.class, APIConfig.getUserApiUrl(), "authcode/fetch");
    }

    /**
     * 获取广场页内容
     */
    public static Request<PlazaResult> getPlazaHomes(){
        // Targets APIConfig.getCryoliteApiUrl with the path homes; refreshMemeRecomm also parses a
        // PlazaResult, but from the main host.
        return new GetMethodRequest<>(PlazaResult.class, APIConfig.getCryoliteApiUrl(), "homes");
    }

    /**
     * 获取省市列表
     */
    public static Request<CitysResult> getCitys(){
        return new GetMethodRequest<>(CitysResult.class, APIConfig.getApiHost(), "app/citys");
    }

    /**
     * 统计welcome页按钮点击情况
     */
    public static Request<BaseResult> reportWelcomeEvent(String channel, String versionCode, String event, String deviceId, String date){
        // Each caller string goes out under a different server name: channel as qd, versionCode as
        // version, event as button, deviceId as imei, and date as date.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "statistic/welcome_event")
                .addParam("qd", channel).addParam("version", versionCode).addParam("button", event).addParam("imei", deviceId).addParam("date", date);
    }



    /**
     * 获取启动页视频、图片信息
     */
    public static Request<LaunchImageResult> getLaunchImage(){
        // The only parameter is qd, taken from the "f" entry of the general environment
        // parameters.
        return new GetMethodRequest<>(LaunchImageResult.class, APIConfig.getApiHost(), "appload/load_page").addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 获取上传视频token
     */
    public static Request<UploadTokenResult> getStarVideoUploadToken( String token){
        // access_token is a query parameter here, not a path segment as in dayLogin.
        return new GetMethodRequest<>(UploadTokenResult.class, APIConfig.getApiHost(), "photo/star_video_token").addParam("access_token", token);
    }

    /**
     * 接口:举报用户
     * @param token 用户的token
     * @param userId 被举报的用户Id
     * @param type 举报的用户类型
     * @param desc 举报的用户缘由
     * @param picture 用于举报的图片
     */
    public static Request<BaseResult> accuseUser(String token, long userId, String type, String desc, List<String> picture) {
        // A POST with platform fixed at 2 and qd from the "f" general parameter. Only the first
        // entry of picture is sent, as pics[]. A null or empty list sends null for that field, and
        // any further pictures are not sent.
        return new PostMethodRequestV2<>(BaseResult.class, APIConfig.getApiHost(), "user/accuse").addParam("access_token", token).addParam("id1", userId).addParam("type", type)
                .addParam("platform", 2).addParam("desc", desc).addParam("pics[]", picture != null && picture.size() > 0 ? picture.get(0) : null).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 查询帮助中心条目
     */
    public static Request<HelpListResult> getHelpList() {
        return new GetMethodRequest<>(HelpListResult.class, APIConfig.getApiHost(), "public/notice/4");
    }

    /**
     * 生成Smid
     */
    private static String generateSmid() {
        // Stays empty if building or encrypting throws, so dayLogin then sends an empty smid
        // instead of failing.
        String smid = "";
        try {
            StringBuilder buffer = new StringBuilder();
            // Joins the device id, package name and current milliseconds with commas, e.g.
            // "<deviceId>,<package>,<millis>", so each call yields a different plaintext.
            buffer.append(EnvironmentUtils.GeneralParameters.getDeviceId()).append(",").append(BaseApplication.getInstance().getPackageName()).append(",").append(System.currentTimeMillis());
            // Encrypted with RC4 through SecurityUtils; the resulting string is what dayLogin
            // sends as smid.
            smid = SecurityUtils.RC4.encrypt(buffer.toString());
        } catch (Exception e) {
        }
        return smid;
    }
    /**
     * 接口:获取我的分享金额
     * @param token token
     */
    public static Request<ShareAwardsData> getShareAwardsToday(String token) {
        // token is a path segment, and the response is parsed directly as ShareAwardsData.
        return new GetMethodRequest<>(ShareAwardsData.class, APIConfig.getApiHost(), "user/share_awards_today").appendPath(token);
    }

    /**
     * The path order after room/add_admin is token, roomId, userId; removeRoomAdmin uses the same
     * order with room/del_admin.
     */
    public static Request<BaseResult> addRoomAdmin(String token, long roomId, long userId){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "room/add_admin").appendPath(token).appendPath(roomId).appendPath(userId);
    }

    /**
     * Mirrors addRoomAdmin, so swapping roomId and userId here would address the wrong room or
     * user.
     */
    public static Request<BaseResult> removeRoomAdmin(String token, long roomId, long userId){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "room/del_admin").appendPath(token).appendPath(roomId).appendPath(userId);
    }

    /**
     * Goes to APIConfig.getDataReportUrl rather than the main host, with appid 0 and table_name
     * user_action; content is sent unchanged as table_content.
     */
    public static Request<DaguanReportResult> reportMemeData(String content){
        return new GetMethodRequest<>(DaguanReportResult.class, APIConfig.getDataReportUrl(), "data/meme")
                .addParam("appid", 0)
                .addParam("table_name", "user_action")
                .addParam("table_content", content);
    }

    public static Request<GamePlayerCountResult> getGamePlayerCount(){
        return new GetMethodRequest<>(GamePlayerCountResult.class, APIConfig.getApiHost(), "gameuser/center");
    }

    /**
     * Sends table_name user_action, the same table name reportMemeData uses, together with the
     * room, user and cid ids.
     */
    public static Request<BaseResult> reportEnterRoom(long roomId, long userId, long cid){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "app2/enter_room_report")
                .addParam("table_name", "user_action")
                .addParam("room_id", roomId)
                .addParam("user_id", userId)
                .addParam("cid", cid);
    }

    /**
     * The parameters arrive as userId then starId but are added as star_id then user_id;
     * reportUserEnter follows the same pattern.
     */
    public static Request<BaseResult> reportStarReplay(long userId, long starId){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "chargedrecomm/report_star_replay")
                .addParam("star_id", starId)
                .addParam("user_id", userId);
    }

    /**
     * 上报开播提醒的点击
     */
    public static Request<BaseResult> requestLiveNoticeClick(long userId, long starId){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "public/live_notice_click")
                .addParam("user_id", userId)
                .addParam("star_id", starId);
    }

    public static Request<BaseResult> reportUserEnter(long userId, long starId){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "chargedrecomm/report_user_enter")
                .addParam("star_id", starId)
                .addParam("user_id", userId);
    }

    /**
     * 分类(赛事)信息及其房间列表
     */
    public static Request<CompetitionInfoResult> getCategoryRoomList(long id) {
        return new GetMethodRequest<>(CompetitionInfoResult.class, APIConfig.getApiHost(), "public/category_rooms").addParam("id", id);
    }

    public static Request<MemeStarResult> getMemeStars(){
        return new GetMethodRequest<>(MemeStarResult.class, APIConfig.getApiHost(), "public/meme_star");
    }

    public static Request<TuHaoTop30RankResult> getMyTuHaoRank(long userId){
        return new GetMethodRequest<>(TuHaoTop30RankResult.class, APIConfig.getApiHost(), "tuhaotop30/my_rank")
                .addParam("user_id", userId);
    }

    public static Request<PlazaResult> refreshMemeRecomm(long uid, long cid){
        return new GetMethodRequest<>(PlazaResult.class, APIConfig.getApiHost(), "app2/refresh_meme_recomm")
                .addParam("user_id", uid)
                .addParam("cid", cid);
    }

    /**
     * id is sent as _id and money as amount.
     */
    public static Request<CashCreditCardPayResult> requestCashCreditCardPay(long id, int money){
        return new GetMethodRequest<>(CashCreditCardPayResult.class, APIConfig.getApiHost(), "platinumcard/order")
                .addParam("_id", id)
                .addParam("amount", money);
    }

    public static Request<CashCreditCardRepayResult> repayPlatinumCard(String token){
        return new GetMethodRequest<>(CashCreditCardRepayResult.class, APIConfig.getApiHost(), "platinumcard/repay")
                .addParam("access_token", token);
    }

    /**
     * Sends room_id together with access_token, whereas getSpoofInfo queries public/cszs_spoof
     * with room_id only and no token.
     */
    public static Request<BaseResult> spoofRoom(long id, String token){
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiHost(), "room/cszs_spoof")
                .addParam("room_id", id)
                .addParam("access_token", token);
    }

    public static Request<SpoofCountResult>  getSpoofCount(String token){
        return new GetMethodRequest<>(SpoofCountResult.class, APIConfig.getApiHost(), "room/cszs_spoof_count")
                .addParam("access_token", token);
    }

    public static Request<SpoofInfoResult> getSpoofInfo(long id){
        return new GetMethodRequest<>(SpoofInfoResult.class, APIConfig.getApiHost(), "public/cszs_spoof")
                .addParam("room_id", id);
    }

    /**
     * POSTs device and package details to public/user_terminal_log, passing every string through
     * unchanged.
     */
    public static Request<BaseResult> uploadTerminalLog(String pkgName, String pkgVersion, String os, String osVersion, String wlan, String deviceProducer
            , String deviceId, String cc, String channel, String appList, long userId){
        // The two branches differ only in mm_id. A userId of 0 is treated as no user, and the
        // field is left out; any other value, including a negative one, is sent as mm_id.
        if(userId != 0){
            return new PostMethodRequestV2<>(BaseResult.class, APIConfig.getApiHost(), "public/user_terminal_log")
                    .addParam("pkg_name", pkgName)
                    .addParam("pkg_version", pkgVersion)
                    .addParam("os", os)
                    .addParam("os_version", osVersion)
                    .addParam("wlan", wlan)
                    .addParam("device_producer", deviceProducer)
                    .addParam("device_id", deviceId)
                    .addParam("cc", cc)
                    .addParam("channel", channel)
                    .addParam("app_list", appList)
                    .addParam("mm_id", userId);
        }else {
            return new PostMethodRequestV2<>(BaseResult.class, APIConfig.getApiHost(), "public/user_terminal_log")
                    .addParam("pkg_name", pkgName)
                    .addParam("pkg_version", pkgVersion)
                    .addParam("os", os)
                    .addParam("os_version", osVersion)
                    .addParam("wlan", wlan)
                    .addParam("device_producer", deviceProducer)
                    .addParam("device_id", deviceId)
                    .addParam("cc", cc)
                    .addParam("channel", channel)
                    .addParam("app_list", appList);
        }

    }

    /**
     * access_token is a query parameter, and the response is parsed as GuardPriceResult.
     */
    public static Request<GuardPriceResult> getGuardPrice(String accessToken){
        return new GetMethodRequest<>(GuardPriceResult.class, APIConfig.getApiHost(), "guard/price")
                .addParam("access_token", accessToken);
    }
}
