/*
 * Stand-in for the app's server: managing a live room (shutting a user up and lifting it, kicking
 * a user out, the time each has left, adding and removing the room's admins), as
 * cloudapi.UserManageAPI, LiveAPI and PublicAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.RoomPanelEndpoints.room;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RoomManageEndpoints {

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
        return ok();
    }
}
