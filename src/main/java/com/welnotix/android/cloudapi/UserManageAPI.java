/*
 * Builds requests for room management: muting, unmuting and kicking a user, and recommending a
 * room. The GET methods target APIConfig.getApiHost() and append the token, then the room id, then
 * any target user id as path segments. getRecommendStatus and postRecommend instead target
 * APIConfig.getCryoliteApiUrl() and pass the token as an access_token query parameter.
 * postRecommend is the only method that sends a JSON body by POST.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserManageAPI {

    /**
     * 禁言
     */
    public static Request<BaseResult> shutUpUser(String token, long roomId, long dstId, int minute) {
        // Path order is token, room, target user. The mute length in minutes goes in the query
        // string together with qd.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "manage/shutup").appendPath(token).appendPath(roomId).appendPath(dstId)
                .addParam("minute", minute).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 取消禁言
     */
    public static Request<BaseResult> recoverUser(String token, long roomId, long dstId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "manage/recover").appendPath(token).appendPath(roomId).appendPath(dstId)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 踢人
     */
    public static Request<BaseResult> kickUser(String token, long roomId, long dstId, int minute) {
        // Has the same shape as shutUpUser, so minute is the kick duration sent as a query
        // parameter.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "manage/kick").appendPath(token).appendPath(roomId).appendPath(dstId)
                .addParam("minute", minute).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 获得剩余推荐次数
     */
    public static Request<RecommendCountResult> getRecommendCount(String token) {
        return new GetMethodRequest<RecommendCountResult>(RecommendCountResult.class, APIConfig.getApiHost(), "manage/recommend_count")
                .appendPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 推荐用户到首页
     */
    public static Request<BaseResult> recommendUser(String token, long roomId, int isHidden) {
        // isHidden is an int here, whereas postRecommend takes a boolean that it sends as the JSON
        // field invisible.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "manage/recommend")
                .appendPath(token).appendPath(roomId).addParam("is_hidden", isHidden).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    /**
     * 查询推荐信息
     */
    public static Request<RecommendStatusResult> getRecommendStatus(String token) {
        // Uses a different base URL from the other GET methods, and the token is a query parameter
        // instead of a path segment.
        return new GetMethodRequest<RecommendStatusResult>(RecommendStatusResult.class, APIConfig.getCryoliteApiUrl(), "recomms/status").addParam("access_token", token);
    }

    /*
    * 推荐或取消推荐
    * */
    public static Request<BaseResult> postRecommend(int kind, String token, long roomId, boolean hidden, boolean highLevel) {
        JSONObject jsonObject = null;
        // JSONObject.put declares the checked JSONException, which is why these puts sit inside a
        // try block.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("room_id", roomId);
            jsonObject.put("kind", kind);
            jsonObject.put("invisible", hidden);
            jsonObject.put("high", highLevel);
        } catch (Exception e) {

        }

        // The URL is assembled by hand because PostJsonRequest takes a complete URL rather than a
        // host plus path.
        String url = APIConfig.getCryoliteApiUrl() + "/recomms";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", token);
        // The token goes only into the query string through UrlUtils.buildUrl; the JSON body
        // carries the room and flag fields.
        url = UrlUtils.buildUrl(url, params);

        return new PostJsonRequest<BaseResult>(BaseResult.class, url, jsonObject);
    }
}
