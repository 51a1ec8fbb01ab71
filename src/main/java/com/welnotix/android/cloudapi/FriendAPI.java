package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.cloudapi.result.FriendConfirmResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.FriendResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 好友API客户端: friends, friend applications and the black list.
 */
public final class FriendAPI {

    public static Request<FriendListResult> getFriendList(String accessToken) {
        return new GetMethodRequest<FriendListResult>(FriendListResult.class, APIConfig.getApiHost(), "friend/list").addParam("access_token", accessToken);
    }

    public static Request<FriendApplyListResult> getApplyList(String accessToken, int page) {
        return new GetMethodRequest<FriendApplyListResult>(FriendApplyListResult.class, APIConfig.getApiHost(), "friend/apply_list").addParam("access_token", accessToken).addParam("page", page);
    }

    public static Request<BaseResult> addFriend(String accessToken, long userId, String remarks) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/add").addParam("access_token", accessToken).addParam("user_id", userId).addParam("remarks", remarks);
    }

    public static Request<BaseResult> acceptFriendApply(String accessToken, long userId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/accept").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<BaseResult> deleteFriendApply(String accessToken, long userId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/del_apply").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<FriendConfirmResult> checkIsFriend(String accessToken, long userId) {
        return new GetMethodRequest<FriendConfirmResult>(FriendConfirmResult.class, APIConfig.getApiHost(), "friend/is_friend").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<BaseResult> removeFriendship(String accessToken, long userId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/del").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<FriendResult> searchFriend(String accessToken, long id) {
        return new GetMethodRequest<FriendResult>(FriendResult.class, APIConfig.getApiHost(), "friend/search").addParam("access_token", accessToken).addParam("id", id);
    }

    public static Request<BlackListResult> getBlackList(String accessToken, int page, int size) {
        return new GetMethodRequest<BlackListResult>(BlackListResult.class, APIConfig.getApiHost(), "friend/black_list").addParam("access_token", accessToken).addParam("page", page).addParam("size", size);
    }

    public static Request<BaseResult> addToBlackList(String accessToken, long userId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/add_black").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<BaseResult> removeFromBlackList(String accessToken, long userId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/del_black").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<BaseResult> removeBlackList(String accessToken, long userId) {
        return removeFromBlackList(accessToken, userId);
    }

    public static Request<BaseResult> setNobodyAddFriend(String accessToken, int enable) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "friend/nobody_add").addParam("access_token", accessToken).addParam("enable", enable);
    }

}
