/*
 * Stand-in for the app's server: what opening a live room asks for (the room and its star, the
 * room's guards and admins), as cloudapi.LiveAPI and PublicAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class LiveEndpoints {

    private final StubServer server;

    LiveEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("public/room_star", this::roomStar);
        routes.put("public/room_guards", this::roomGuards);
        routes.put("public/room_admin", this::roomAdmins);
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * public/room_star/ROOM: RoomStarResult {user (the star), room with its live state: live id and
     * start time (timestamp) while live, the star's leave message and the last show's end time,
     * the song price (song/order's) and total_rank_switch ("0": no rank of all time), group_info
     * (the star's open love group)}; 30406 for an unknown room.
     */
    private StubServer.Reply roomStar(StubServer.Call call) {
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(0), -1));
        ServerState.User star = room == null ? null : state().userById(room.starId);
        if (star == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject user = userJson(star);
        user.addProperty("sex", star.sex);
        user.addProperty("location", star.location);
        user.addProperty("followers", state().followerCount(star.id));
        JsonObject starInfo = new JsonObject();
        starInfo.addProperty("room_id", room.id);
        user.add("star", starInfo);
        JsonObject roomJson = new JsonObject();
        roomJson.addProperty("_id", room.id);
        roomJson.addProperty("xy_star_id", room.starId);
        roomJson.addProperty("nick_name", star.nickName);
        roomJson.addProperty("live", room.live);
        roomJson.addProperty("title", room.title);
        roomJson.addProperty("pic_url", room.picUrl);
        // The mobile show's cover, the one sent for audit and its status (the audit's result is the operator's, in the data file).
        roomJson.addProperty("app_pic_url", room.appPicUrl);
        roomJson.addProperty("audit_app_pic_url", room.auditAppPicUrl);
        roomJson.addProperty("audit_app_pic_status", room.auditAppPicStatus);
        roomJson.addProperty("live_type", room.liveType);
        roomJson.addProperty("visiter_count", room.visitorCount);
        roomJson.addProperty("timestamp", room.liveStartTime);
        roomJson.addProperty("live_id", room.liveId);
        roomJson.addProperty("message", room.leaveMessage);
        roomJson.addProperty("live_end_time", room.liveEndTime);
        roomJson.addProperty("total_live_sec", state().totalLiveSec(room, System.currentTimeMillis()));
        roomJson.addProperty("song_price", room.songPrice > 0 ? room.songPrice : SongEndpoints.DEFAULT_SONG_PRICE);
        roomJson.addProperty("total_rank_switch", room.totalRankSwitch ? "1" : "0");
        roomJson.add("finance", financeJson(star));
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("room", roomJson);
        data.add("shutup", new JsonObject());
        ServerState.LoveGroup group = LoveGroupEndpoints.groupOfStar(state(), star.id);
        if (group != null && group.status == 1) data.add("group_info", LoveGroupEndpoints.groupJson(state(), group));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** public/room_guards?id1=ROOM: GuardListResult {curr_guards: the room's guards}. */
    private StubServer.Reply roomGuards(StubServer.Call call) {
        ServerState.Room room = state().roomById(call.longParam("id1", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        data.add("curr_guards", usersJson(room.guards));
        data.add("last_champion", new JsonArray());
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** public/room_admin/ROOM: AudienceListResult {data: {count, list: the room's admins}}. */
    private StubServer.Reply roomAdmins(StubServer.Call call) {
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(0), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonArray list = usersJson(room.admins);
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("list", list);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    private JsonArray usersJson(List<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            ServerState.User user = state().userById(id);
            if (user != null) list.add(userJson(user));
        }
        return list;
    }

    private static JsonObject userJson(ServerState.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", user.id);
        json.addProperty("nick_name", user.nickName);
        json.addProperty("pic", user.pic);
        json.add("finance", financeJson(user));
        return json;
    }
}
