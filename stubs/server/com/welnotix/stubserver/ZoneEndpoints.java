/*
 * Stand-in for the app's server: a user's public archive for the user zone (zone/user_info/ID,
 * as UserSystemAPI.getUserArchive asks it), answered as UserArchiveResult.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class ZoneEndpoints {

    /** cloudapi.config.UserRole: a user with a room is a star (2), others normal users (3). */
    private static final int PRIV_STAR = 2;
    private static final int PRIV_NORMAL_USER = 3;

    private final StubServer server;

    ZoneEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("zone/user_info", this::userArchive);
    }

    /**
     * zone/user_info/ID: the user's name, picture, place, sex and finance, star or not (and live
     * when the star's room is), followers (users following them) and followings; 30406 for an
     * unknown id.
     */
    private StubServer.Reply userArchive(StubServer.Call call) {
        long id;
        try {
            id = Long.parseLong(String.valueOf(call.segment(0)));
        } catch (NumberFormatException e) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState state = server.state();
        ServerState.User user = state.userById(id);
        if (user == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.Room room = state.roomOfStar(user.id);
        JsonObject data = new JsonObject();
        data.addProperty("_id", user.id);
        data.addProperty("nick_name", user.nickName);
        data.addProperty("pic_url", user.pic);
        data.addProperty("location", user.location);
        data.addProperty("sex", user.sex);
        data.addProperty("priv", room != null ? PRIV_STAR : PRIV_NORMAL_USER);
        data.addProperty("live", room != null && room.live);
        data.addProperty("followers", state.followerCount(user.id));
        data.addProperty("followings", user.following.size());
        data.add("finance", financeJson(user));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }
}
