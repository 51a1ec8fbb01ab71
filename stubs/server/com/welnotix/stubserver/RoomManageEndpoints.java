/*
 * Stand-in for the app's server: managing a live room (shutting a user up and lifting it, kicking
 * a user out, the time each has left, adding and removing the room's admins) and the privileges
 * used in a room (shutting the whole room up, spoofing its star, recommending the star to the
 * plaza), as cloudapi.UserManageAPI, UserSystemAPI, LiveAPI and PublicAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.RoomPanelEndpoints.room;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RoomManageEndpoints {

    /** Seconds a spoof lasts (SpoofMaskView counts 300 down when it hears of one). */
    static final long SPOOF_SECONDS = 300;

    private final StubServer server;

    RoomManageEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("manage/shutup", call -> restrict(call, true));
        routes.put("manage/kick", call -> restrict(call, false));
        routes.put("manage/recover", this::recover);
        routes.put("user/shutup_ttl", call -> timeLeft(call, true));
        routes.put("user/kick_ttl", call -> timeLeft(call, false));
        routes.put("room/add_admin", call -> setAdmin(call, true));
        routes.put("room/del_admin", call -> setAdmin(call, false));
        routes.put("manage/shutup_room", this::shutUpRoom);
        routes.put("manage/recommend_count", this::recommendCount);
        routes.put("manage/recommend", this::recommend);
        routes.put("room/cszs_spoof", this::spoof);
        routes.put("public/cszs_spoof", this::spoofInfo);
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * May the user manage the target in the room: the star may manage anyone else; an admin, a
     * guard or a VIP may manage users who are neither the star nor an admin.
     */
    private static boolean mayManage(ServerState.Room room, ServerState.User user, long targetId) {
        if (targetId == user.id || targetId == room.starId) return false;
        if (user.id == room.starId) return true;
        boolean manager = room.admins.contains(user.id) || room.guards.contains(user.id)
                || (user.vip > 0 && user.vipExpires > System.currentTimeMillis());
        return manager && !room.admins.contains(targetId);
    }

    /**
     * manage/shutup|kick/TOKEN/ROOM/USER?minute: the user may not chat in / enter the room for that
     * many minutes (a kick also takes them out of its viewers). 30413 when the caller may not
     * manage the user, 30406 an unknown room or user or a negative time.
     */
    private StubServer.Reply restrict(StubServer.Call call, boolean shutUp) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        ServerState.User target = state().userById(StubServer.Call.toLong(call.segment(2), -1));
        long minutes = call.longParam("minute", -1);
        if (room == null || target == null || minutes < 0) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!mayManage(room, user, target.id)) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        long until = System.currentTimeMillis() + minutes * 60 * 1000;
        if (shutUp) {
            room.shutups.put(String.valueOf(target.id), until);
        } else {
            room.kicks.put(String.valueOf(target.id), until);
            room.viewers.remove(target.id);
        }
        server.save();
        // The room's chat tells who did it to whom for how long (manage.shutup / manage.kick); the
        // kicked user's app leaves the room (manage.kick_by, sent to that user alone).
        JsonObject notice = new JsonObject();
        notice.addProperty("from_name", user.nickName);
        notice.addProperty("to_name", target.nickName);
        notice.addProperty(shutUp ? "time" : "minute", minutes);
        notice.addProperty("from_id", user.id);
        notice.addProperty("to_id", target.id);
        server.pushToRoom(room.id, SocketStandIn.event(shutUp ? "manage.shutup" : "manage.kick", notice));
        if (!shutUp) {
            JsonObject kicked = new JsonObject();
            kicked.addProperty("room_id", room.id);
            server.roomSocket().pushToUser(room.id, target.id, SocketStandIn.event("manage.kick_by", kicked));
        }
        return ok();
    }

    /** manage/recover/TOKEN/ROOM/USER: the user may chat again; 30413 / 30406 as manage/shutup. */
    private StubServer.Reply recover(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        ServerState.User target = state().userById(StubServer.Call.toLong(call.segment(2), -1));
        if (room == null || target == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!mayManage(room, user, target.id)) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        room.shutups.remove(String.valueOf(target.id));
        server.save();
        // manage.recover names no one: the app that gets it may chat again, so only the user's does.
        JsonObject recovered = new JsonObject();
        recovered.addProperty("to_id", target.id);
        server.roomSocket().pushToUser(room.id, target.id, SocketStandIn.event("manage.recover", recovered));
        return ok();
    }

    /** user/shutup_ttl|kick_ttl/TOKEN/ROOM: TTLResult {data {ttl}}: seconds the token's user stays shut up / kicked out (0 none). */
    private StubServer.Reply timeLeft(StubServer.Call call, boolean shutUp) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        Long until = (shutUp ? room.shutups : room.kicks).get(String.valueOf(user.id));
        JsonObject data = new JsonObject();
        data.addProperty("ttl", until == null ? 0 : Math.max(0, (until - System.currentTimeMillis() + 999) / 1000));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** room/add_admin|del_admin/TOKEN/ROOM/USER: the room's star makes the user an admin or no longer one; 30413 for anyone else. */
    private StubServer.Reply setAdmin(StubServer.Call call, boolean add) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        ServerState.User target = state().userById(StubServer.Call.toLong(call.segment(2), -1));
        if (room == null || target == null || target.id == room.starId) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.id != room.starId) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        if (add && !room.admins.contains(target.id)) room.admins.add(target.id);
        if (!add) room.admins.remove(target.id);
        server.save();
        JsonObject admin = new JsonObject();
        admin.addProperty("user_id", target.id);
        admin.addProperty("nick_name", target.nickName);
        if (add) {
            JsonObject adminUser = new JsonObject();
            adminUser.addProperty("nick_name", target.nickName);
            admin.add("user", adminUser);
        }
        server.pushToRoom(room.id, SocketStandIn.event(add ? "manage.add_admin" : "manage.del_admin", admin));
        return ok();
    }

    /**
     * manage/shutup_room/TOKEN/ROOM: one of the user's shutup_room_count shuts the whole room up for
     * their shutup_room_seconds (shutup_room_until). 30413 none left, 30471 the room is shut up now.
     */
    private StubServer.Reply shutUpRoom(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.shutupRoomCount < 1 || user.shutupRoomSeconds < 1) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        long now = System.currentTimeMillis();
        if (room.shutupRoomUntil > now) return fail(Codes.SHUT_UP, Codes.SHUT_UP_MSG);
        user.shutupRoomCount--;
        room.shutupRoomUntil = now + user.shutupRoomSeconds * 1000L;
        server.save();
        JsonObject from = new JsonObject();
        from.addProperty("_id", user.id);
        from.addProperty("nickname", user.nickName);
        from.add("finance", financeJson(user));
        JsonObject shutUp = new JsonObject();
        shutUp.addProperty("ttl", user.shutupRoomSeconds);
        shutUp.add("from", from);
        server.pushToRoom(room.id, SocketStandIn.event("room_shutup.notify", shutUp));
        return ok();
    }

    /** manage/recommend_count/TOKEN: RecommendCountResult {data {count: recommendations left, second: how long one lasts}}. */
    private StubServer.Reply recommendCount(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("count", user.recommendCount);
        data.addProperty("second", state().recommendSeconds);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * manage/recommend/TOKEN/ROOM?is_hidden: one of the user's recommend_count recommends the room's
     * star (recommends, the recommender hidden or not). 30472 none left, 30406 a room not live.
     */
    private StubServer.Reply recommend(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        if (room == null || !room.live) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.recommendCount < 1) return fail(Codes.BEYOND_RESTRICTION, Codes.BEYOND_RESTRICTION_MSG);
        user.recommendCount--;
        ServerState.Recommend recommend = new ServerState.Recommend();
        recommend.time = System.currentTimeMillis();
        recommend.roomId = room.id;
        recommend.userId = user.id;
        recommend.hidden = call.longParam("is_hidden", 0) == 1;
        state().recommends.add(recommend);
        server.save();
        return ok();
    }

    /**
     * room/cszs_spoof?room_id&access_token: one of the user's spoof_count spoofs the room's star for
     * SPOOF_SECONDS (spoof_until, spoof_user_id). 8 none left, 30471 the star is spoofed now.
     */
    private StubServer.Reply spoof(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.spoofCount < 1) return fail(Codes.SPOOF_NONE_LEFT, Codes.SPOOF_NONE_LEFT_MSG);
        long now = System.currentTimeMillis();
        if (room.spoofUntil > now) return fail(Codes.SHUT_UP, Codes.SHUT_UP_MSG);
        user.spoofCount--;
        room.spoofUntil = now + SPOOF_SECONDS * 1000;
        room.spoofUserId = user.id;
        server.save();
        return ok();
    }

    /** public/cszs_spoof?room_id: SpoofInfoResult {data {expire_time (ms, 0 when not spoofed), nickname of the spoofer}}. */
    private StubServer.Reply spoofInfo(StubServer.Call call) {
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        boolean spoofed = room.spoofUntil > System.currentTimeMillis();
        ServerState.User spoofer = spoofed ? state().userById(room.spoofUserId) : null;
        JsonObject data = new JsonObject();
        data.addProperty("expire_time", spoofed ? room.spoofUntil : 0);
        data.addProperty("nickname", spoofer == null ? null : spoofer.nickName);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }
}
