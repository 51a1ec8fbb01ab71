/*
 * Stand-in for the app's server: the video phone (a viewer on the star's show by video), as
 * cloudapi.VideoPhoneAPI calls it for LiveActivity, MyShowFragment and LineConversationDialog:
 * a viewer applies and cancels, takes or refuses the star's call, keeps the line up and hangs up;
 * taking the call and hanging up are told to the room's socket (mic.ok, mic.user_off).
 * The star's side (taking requests, calling a viewer) is the room's state in the data file
 * (mic_open, mic_invited).
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class VideoPhoneEndpoints {

    private final StubServer server;

    VideoPhoneEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("live/apply_mic", this::apply);
        routes.put("live/apply_cancel", this::cancelApply);
        routes.put("live/user_accept", this::accept);
        routes.put("live/user_cancel", this::refuse);
        routes.put("live/user_heartbeat", this::heartbeat);
        routes.put("live/user_off", this::hangUp);
    }

    /**
     * live/apply_mic/TOKEN/ID (the star's id, as the callers send it, or the room's): the viewer
     * waits in the room's mic_applicants. 30800 room not live, 30801 the star takes no requests,
     * 30805 the viewer is on the phone, 30804 another viewer is, 30802 applied already.
     */
    private StubServer.Reply apply(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(call);
        if (room == null || room.starId == user.id) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!room.live) return fail(Codes.MIC_ROOM_NOT_LIVE, Codes.MIC_ROOM_NOT_LIVE_MSG);
        if (!room.micOpen) return fail(Codes.MIC_SWITCH_OFF, Codes.MIC_SWITCH_OFF_MSG);
        if (room.micUserId == user.id) return fail(Codes.MIC_USER_CONNECTING, Codes.MIC_USER_CONNECTING_MSG);
        if (room.micUserId != 0) return fail(Codes.MIC_OTHER_CONNECTING, Codes.MIC_OTHER_CONNECTING_MSG);
        if (room.micApplicants.contains(user.id)) return fail(Codes.MIC_HAD_APPLIED, Codes.MIC_HAD_APPLIED_MSG);
        room.micApplicants.add(user.id);
        server.save();
        return ok();
    }

    /** live/apply_cancel/TOKEN/ID: the viewer stops waiting; 30406 when not waiting. */
    private StubServer.Reply cancelApply(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(call);
        if (room == null || !room.micApplicants.remove(Long.valueOf(user.id))) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        server.save();
        return ok();
    }

    /**
     * live/user_accept/TOKEN/ID?v_type&rtmp_url&hls_url&flv_url: the viewer the star called takes
     * the call and is on the phone (mic_user_id, the viewer's stream address); VideoPhoneUserApplyResult
     * {data {push_url}}; the room hears mic.ok (the viewer's app marks itself on the phone, the
     * others play the viewer's stream). 30806 the star did not call the viewer, 30804 another viewer is on.
     */
    private StubServer.Reply accept(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(call);
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!room.micInvited.contains(user.id)) return fail(Codes.MIC_STAR_NOT_REQUEST, Codes.MIC_STAR_NOT_REQUEST_MSG);
        if (room.micUserId != 0 && room.micUserId != user.id) return fail(Codes.MIC_OTHER_CONNECTING, Codes.MIC_OTHER_CONNECTING_MSG);
        room.micInvited.remove(Long.valueOf(user.id));
        room.micApplicants.remove(Long.valueOf(user.id));
        room.micUserId = user.id;
        room.micPushUrl = call.param("rtmp_url");
        room.micHeartbeat = System.currentTimeMillis();
        server.save();
        server.roomSocket().push(room.id, micEvent("mic.ok", room.id, user.id, room.starId));
        JsonObject data = new JsonObject();
        data.addProperty("push_url", room.micPushUrl);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** live/user_cancel/TOKEN/ID: the viewer refuses the star's call; 30806 the star did not call. */
    private StubServer.Reply refuse(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(call);
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!room.micInvited.remove(Long.valueOf(user.id))) return fail(Codes.MIC_STAR_NOT_REQUEST, Codes.MIC_STAR_NOT_REQUEST_MSG);
        room.micApplicants.remove(Long.valueOf(user.id));
        server.save();
        return ok();
    }

    /** live/user_heartbeat/TOKEN/ID: the viewer on the phone is still there (mic_heartbeat); 30807 when not on. */
    private StubServer.Reply heartbeat(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(call);
        if (room == null || room.micUserId != user.id) return fail(Codes.MIC_NOT_CONNECTING, Codes.MIC_NOT_CONNECTING_MSG);
        room.micHeartbeat = System.currentTimeMillis();
        server.save();
        return ok();
    }

    /** live/user_off/TOKEN/ID: the viewer hangs up and the room hears mic.user_off (the others close the viewer's stream); 30807 when not on the phone. */
    private StubServer.Reply hangUp(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(call);
        if (room == null || room.micUserId != user.id) return fail(Codes.MIC_NOT_CONNECTING, Codes.MIC_NOT_CONNECTING_MSG);
        room.micUserId = 0;
        room.micPushUrl = null;
        server.save();
        server.roomSocket().push(room.id, micEvent("mic.user_off", room.id, user.id, room.starId));
        return ok();
    }

    /**
     * The star calls a viewer watching the live room (or takes the viewer's application) from the
     * star's own client, which is not this app: the viewer joins mic_invited and hears mic.connect
     * on the room socket. False when the room is not live or the user does not watch it.
     */
    static boolean starCalls(StubServer server, long roomId, long userId) throws IOException {
        ServerState.Room room = server.state().roomById(roomId);
        if (room == null || !room.live || !room.viewers.contains(userId)) return false;
        if (!room.micInvited.contains(userId)) room.micInvited.add(userId);
        server.save();
        server.roomSocket().pushToUser(room.id, userId, micEvent("mic.connect", room.id, room.starId, userId));
        return true;
    }

    /** A video phone event as Message.VideoPhoneMessageCommon reads it: data {room_id, user_id (who acts), to_user_id}. */
    private static JsonObject micEvent(String action, long roomId, long userId, long toUserId) {
        JsonObject data = new JsonObject();
        data.addProperty("room_id", roomId);
        data.addProperty("user_id", userId);
        data.addProperty("to_user_id", toUserId);
        return SocketStandIn.event(action, data);
    }

    /** The room named by the second path segment: the star's room for a star id, else the room with that id. */
    private ServerState.Room room(StubServer.Call call) {
        long id = StubServer.Call.toLong(call.segment(1), -1);
        ServerState.Room room = server.state().roomOfStar(id);
        return room != null ? room : server.state().roomById(id);
    }
}
