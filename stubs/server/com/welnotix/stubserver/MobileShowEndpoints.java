/*
 * Stand-in for the app's server: the mobile show (a star going live from the phone and ending,
 * the beans the show earned, the room's title and cover, its online admins, the debug card), the
 * viewers' privileges left (star spoofs, room shut-ups, plaza recommendations), speak logs and
 * the room's user check, as cloudapi.LiveAPI, MobileLiveAPI, PublicAPI, UserSystemAPI and
 * UserManageAPI call them for MobileLiveActivity, its fragments and its closed-show view.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class MobileShowEndpoints {

    private final StubServer server;

    MobileShowEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("live/on", this::liveOn);
        routes.put("live/off", this::liveOff);
        routes.put("live/latest_total", this::latestTotal);
        routes.put("room/edit_title", this::editTitle);
        routes.put("user/upload_app_room_pic", this::uploadCover);
        routes.put("room/edit_app_pic_url", this::submitCover);
        routes.put("live/online_admins", this::onlineAdmins);
        routes.put("debug/room", this::debugRoom);
        routes.put("room/cszs_spoof_count", this::spoofCount);
        routes.put("manage/shutup_room_count", this::shutupRoomCount);
        routes.put("recomms/status", this::recommendStatus);
        routes.put("speaklogs", this::speakLog);
        routes.put("speaklogs/spark", this::spark);
        routes.put("authcode/user_validate", this::validateUser);
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * live/on/TOKEN/ROOM?live_type&rtmp_url&hls_url&flv_url&province&city&coordinate_x&coordinate_y&ext:
     * the star's room goes live (live, its live id and start time as public/room_star answers
     * them, live_type, the stream addresses, where it is), so it shows in the room lists and its
     * followers who keep its notices on (not star_notices_off) get system.liveOpen; a star
     * whose application was approved (apply_status 2) and who has no room yet gets one (room id =
     * user id). LiveOnResult {data {push_url, live_id}}.
     * 30416 for a user who is no approved star or whose room may not go live, 30413 for another
     * star's room, 30414 when the room is live already.
     */
    private StubServer.Reply liveOn(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomOfStar(user.id);
        if (room == null && user.applyStatus == 2 && state().roomById(user.id) == null) {
            room = new ServerState.Room();
            room.id = user.id;
            room.starId = user.id;
            room.foundTime = System.currentTimeMillis();
            state().rooms.add(room);
        }
        if (room == null || room.liveBanned) return fail(Codes.LIVE_FORBIDDEN, Codes.LIVE_FORBIDDEN_MSG);
        if (room.id != StubServer.Call.toLong(call.segment(1), -1)) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        if (room.live) return fail(Codes.LIVE_ELSEWHERE, Codes.LIVE_ELSEWHERE_MSG);
        state().roomGoesLive(room, System.currentTimeMillis());
        room.liveType = (int) call.longParam("live_type", 2);
        room.rtmpUrl = call.param("rtmp_url");
        room.hlsUrl = call.param("hls_url");
        room.flvUrl = call.param("flv_url");
        room.liveExt = call.param("ext");
        if (call.param("province") != null) {
            room.province = call.param("province");
            room.city = call.param("city");
            room.longitude = toDouble(call.param("coordinate_x"), room.longitude);
            room.latitude = toDouble(call.param("coordinate_y"), room.latitude);
        }
        server.save();
        pushLive(room);
        for (ServerState.User fan : state().users) {
            if (fan.following.contains(user.id) && !fan.starNoticesOff.contains(user.id)) server.pushToImUser(fan.id, "system.liveOpen", user.id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("push_url", room.rtmpUrl);
        data.addProperty("live_id", room.liveId);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** live/off/TOKEN/ROOM: the star's show ends (live false, its end time, no stream or video phone); 30413 for a room not the user's. */
    private StubServer.Reply liveOff(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(1), -1));
        if (room == null || room.starId != user.id) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        if (room.live) {
            state().roomCloses(room, System.currentTimeMillis());
            room.rtmpUrl = null;
            room.hlsUrl = null;
            room.flvUrl = null;
            room.micApplicants.clear();
            room.micInvited.clear();
            room.micUserId = 0;
            room.micPushUrl = null;
            server.save();
            pushLive(room);
        }
        return ok();
    }

    /**
     * live/latest_total/TOKEN?qd: VcResult {data {earned}}, the beans the star received in the
     * room's latest show, from its start to its end time (to now while it runs); 0 without a room.
     */
    private StubServer.Reply latestTotal(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomOfStar(user.id);
        JsonObject data = new JsonObject();
        data.addProperty("earned", room == null ? 0 : AgentEndpoints.giftBeans(state(), user.id, room.liveStartTime,
                (room.live ? System.currentTimeMillis() : room.liveEndTime) + 1));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** room.live {data_d {live}}: the room's viewers play the show or show it closed. */
    private void pushLive(ServerState.Room room) {
        JsonObject live = new JsonObject();
        live.addProperty("live", room.live);
        server.pushToRoom(room.id, SocketStandIn.eventWithDataD("room.live", live));
    }

    /** room/edit_title/TOKEN/ROOM?title: the room's title; 30413 for a room not the user's, 30406 empty title. */
    private StubServer.Reply editTitle(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(1), -1));
        if (room == null || room.starId != user.id) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        String title = call.param("title");
        if (title == null || title.trim().isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        room.title = title;
        server.save();
        return ok();
    }

    /**
     * user/upload_app_room_pic/TOKEN/ROOM (multipart, the picture as "image"): keeps the cover
     * picture; UploadPicResult {data {pic_url}}. 30413 for a room not the user's, 30406 without a
     * picture.
     */
    private StubServer.Reply uploadCover(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(1), -1));
        if (room == null || room.starId != user.id) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        StubServer.Upload picture = call.files.get("image");
        if (picture == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        String url = UploadEndpoints.keep(server, call, picture.bytes);
        server.save();
        return ok(MobileEndpoints.picAnswer(url));
    }

    /**
     * room/edit_app_pic_url/TOKEN/ROOM?app_pic_url: an uploaded cover (a picture this server keeps)
     * goes to audit: audit_app_pic_url, audit_app_pic_status 3. 30413 for a room not the
     * user's, 30406 for another picture.
     */
    private StubServer.Reply submitCover(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(1), -1));
        if (room == null || room.starId != user.id) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        String url = call.param("app_pic_url");
        if (url == null || !url.startsWith(call.origin) || UploadEndpoints.uploadedFile(server, url.substring(call.origin.length())) == null) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        room.auditAppPicUrl = url;
        room.auditAppPicStatus = 3;
        server.save();
        return ok();
    }

    /** live/online_admins/TOKEN: AudienceListResult {data {count, list}}, the admins of the user's room (none without one). */
    private StubServer.Reply onlineAdmins(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = state().roomOfStar(user.id);
        JsonArray list = new JsonArray();
        if (room != null) {
            for (Long id : room.admins) {
                ServerState.User admin = state().userById(id);
                if (admin == null) continue;
                JsonObject json = new JsonObject();
                json.addProperty("_id", admin.id);
                json.addProperty("nick_name", admin.nickName);
                json.addProperty("pic", admin.pic);
                json.add("finance", financeJson(admin));
                list.add(json);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("list", list);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** debug/room?id: DebugRoomResult {data {ext}}, Base64 of what the star's phone sent with live/on; 30406 unknown room. */
    private StubServer.Reply debugRoom(StubServer.Call call) {
        ServerState.Room room = state().roomById(call.longParam("id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        if (room.liveExt != null) {
            data.addProperty("ext", Base64.getEncoder().encodeToString(room.liveExt.getBytes(StandardCharsets.UTF_8)));
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * room/cszs_spoof_count?access_token: SpoofCountResult {count}, the spoofs used of the three the
     * app offers (it shows 3 less count as left), so 3 less the user's spoof_count, at least 0.
     */
    private StubServer.Reply spoofCount(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject answer = success();
        answer.addProperty("count", Math.max(0, 3 - user.spoofCount));
        return ok(answer);
    }

    /** manage/shutup_room_count/TOKEN: ShutupRoomCountResult {data {count, sec}}, room shut-ups left and their length. */
    private StubServer.Reply shutupRoomCount(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("count", user.shutupRoomCount);
        data.addProperty("sec", user.shutupRoomSeconds);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * recomms/status?access_token (cryolite host): RecommendStatusResult {unused_count,
     * high_unused_count, hot_info, new_info}: the user's recommendations left, and for the hot and
     * new lists the live rooms they hold now (queue sizes; no wait).
     */
    private StubServer.Reply recommendStatus(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        int hot = 0;
        int newer = 0;
        for (ServerState.Room room : state().rooms) {
            if (!room.live) continue;
            if (room.liveType == 2) hot++; else newer++;
        }
        JsonObject answer = success();
        answer.addProperty("unused_count", user.recommendCount);
        answer.addProperty("high_unused_count", user.highRecommendCount);
        answer.add("hot_info", queueJson(hot));
        answer.add("new_info", queueJson(newer));
        return ok(answer);
    }

    private static JsonObject queueJson(int size) {
        JsonObject info = new JsonObject();
        info.addProperty("queue_size", size);
        info.addProperty("high_queue_size", 0);
        info.addProperty("wait_minutes", 0);
        info.addProperty("high_wait_minutes", 0);
        return info;
    }

    /**
     * speaklogs (pebble host, POST JSON {access_token, user_id, room_id, content, private}): keeps
     * the line; UserSparkResult {spark_rank}, the lines the user has spoken. 30405 bad token, 30406
     * unknown room or empty content.
     */
    private StubServer.Reply speakLog(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject body = call.body == null || call.body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        ServerState.Room room = state().roomById(body.has("room_id") ? body.get("room_id").getAsLong() : -1);
        String content = body.has("content") ? body.get("content").getAsString() : null;
        if (room == null || content == null || content.isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.SpeakLog log = new ServerState.SpeakLog();
        log.time = System.currentTimeMillis();
        log.userId = user.id;
        log.roomId = room.id;
        log.content = content;
        log.isPrivate = body.has("private") && body.get("private").getAsBoolean();
        state().speakLogs.add(log);
        server.save();
        return ok(sparkAnswer(user.id));
    }

    /** speaklogs/spark/USER (pebble host): UserSparkResult {spark_rank}, the lines the user has spoken; 30406 unknown user. */
    private StubServer.Reply spark(StubServer.Call call) {
        ServerState.User user = state().userById(StubServer.Call.toLong(call.segment(0), -1));
        if (user == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        return ok(sparkAnswer(user.id));
    }

    private JsonObject sparkAnswer(long userId) {
        int lines = 0;
        for (ServerState.SpeakLog log : state().speakLogs) {
            if (log.userId == userId) lines++;
        }
        JsonObject answer = success();
        answer.addProperty("spark_rank", lines);
        return answer;
    }

    /**
     * authcode/user_validate?access_token&room_id&id&geetest_* (user host): the user passes the
     * room's check (the captcha answer is not verified here); 30405 bad token, 30406 unknown room.
     */
    private StubServer.Reply validateUser(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        if (state().roomById(call.longParam("room_id", -1)) == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        return ok();
    }

    private static double toDouble(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
