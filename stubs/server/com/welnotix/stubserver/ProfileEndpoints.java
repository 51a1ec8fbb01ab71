/*
 * Stand-in for the app's server: editing the signed-in user's profile (user/edit, a POST form
 * as UserSystemAPI.modifyCity / modifyGender / modifyNickName / modifyPic send it).
 */
package com.welnotix.stubserver;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;

class ProfileEndpoints {

    private final StubServer server;

    ProfileEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("user/edit", this::edit);
    }

    /**
     * user/edit?access_token&[location][sex][nick_name][pic]: sets the given fields of the token's
     * user; 30406 for a sex other than 0..2 or an empty nick name.
     */
    private StubServer.Reply edit(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long sex = call.longParam("sex", user.sex);
        String nickName = call.param("nick_name");
        if (sex < 0 || sex > 2 || (nickName != null && nickName.trim().isEmpty())) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        if (call.param("location") != null) user.location = call.param("location");
        if (nickName != null) user.nickName = nickName.trim();
        if (call.param("pic") != null) user.pic = call.param("pic");
        user.sex = (int) sex;
        server.save();
        return ok();
    }
}
