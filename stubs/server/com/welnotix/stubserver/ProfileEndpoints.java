/*
 * Stand-in for the app's server: editing the signed-in user's profile (user/edit, a POST form
 * as UserSystemAPI.modifyCity / modifyGender / modifyNickName / modifyPic / modifyConstellation
 * send it) and the enter-room name (user/edit_enter_info).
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
        routes.put("user/edit_enter_info", this::editEnterInfo);
    }

    /**
     * user/edit?access_token&[location][sex][nick_name][pic][constellation]: sets the given fields
     * of the token's user; 30406 for a sex other than 0..2, a constellation other than 0..11 or an
     * empty nick name.
     */
    private StubServer.Reply edit(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long sex = call.longParam("sex", user.sex);
        String nickName = call.param("nick_name");
        long constellation = call.longParam("constellation", Math.max(0, user.constellation));
        if (sex < 0 || sex > 2 || constellation < 0 || constellation > 11 || (nickName != null && nickName.trim().isEmpty())) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        if (call.param("location") != null) user.location = call.param("location");
        if (nickName != null) user.nickName = nickName.trim();
        if (call.param("pic") != null) user.pic = call.param("pic");
        user.sex = (int) sex;
        if (call.param("constellation") != null) user.constellation = (int) constellation;
        server.save();
        return ok();
    }

    /**
     * user/edit_enter_info?access_token&info&bg: the name shown when the user enters a room and
     * its background (1..5, ModifyNicknameActivity's choices; 0 none, as the dialog sends it for a
     * first name or a cleared one); 30406 for another bg.
     */
    private StubServer.Reply editEnterInfo(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        String info = call.param("info");
        long bg = call.longParam("bg", -1);
        if (info == null || bg < 0 || bg > 5) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.enterInfo = info.trim();
        user.enterInfoBg = (int) bg;
        server.save();
        return ok();
    }
}
