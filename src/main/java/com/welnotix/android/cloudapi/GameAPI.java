package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.StarRoomPkResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 游戏API客户端: the star PK game of a room.
 */
public final class GameAPI {

    public static Request<StarRoomPkResult> requestStarPkInfo(long roomId) {
        return new GetMethodRequest<StarRoomPkResult>(StarRoomPkResult.class, APIConfig.getApiHost(), "pk/room_info").addParam("room_id", roomId);
    }

}
