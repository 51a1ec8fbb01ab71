/*
 * Stand-in for the app's server: a user's system notices (msg/*), topic reminders (remind/*) and
 * room whispers (whisper/add), as cloudapi.UserSystemAPI calls them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;

class MessageEndpoints {

    private final StubServer server;

    MessageEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("msg/list", this::noticeList);
        routes.put("msg/mark_read", call -> change(call, false, (user, id) -> markNoticesRead(user, id)));
        routes.put("msg/del", call -> change(call, true, (user, id) -> user.notices.removeIf(notice -> notice.id.equals(id))));
        routes.put("remind/list", this::remindList);
        routes.put("remind/mark_read", call -> change(call, false, (user, id) -> markRemindsRead(user, id)));
        routes.put("remind/del", call -> change(call, true, (user, id) -> user.reminds.removeIf(remind -> remind.id.equals(id))));
        routes.put("remind/set", call -> change(call, true, (user, id) -> stopRemind(user, id)));
        routes.put("whisper/add", this::whisper);
    }

    /** What a write does to the user's notices or reminders; false when the id names none. */
    private interface Change {
        boolean apply(ServerState.User user, String id);
    }

    /**
     * KIND/ACTION/TOKEN[/ID]: applies the change to the item with that id (every item when the id
     * is left out and allowed); 30406 when the id names none of the user's items.
     */
    private StubServer.Reply change(StubServer.Call call, boolean needsId, Change change) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String id = call.segment(1);
        if ((needsId && id == null) || !change.apply(user, id)) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        server.save();
        return ok();
    }

    private static boolean markNoticesRead(ServerState.User user, String id) {
        boolean found = false;
        for (ServerState.Notice notice : user.notices) {
            if (id == null || notice.id.equals(id)) {
                notice.read = true;
                found = true;
            }
        }
        return found || id == null;
    }

    private static boolean markRemindsRead(ServerState.User user, String id) {
        boolean found = false;
        for (ServerState.Remind remind : user.reminds) {
            if (id == null || remind.id.equals(id)) {
                remind.read = true;
                found = true;
            }
        }
        return found || id == null;
    }

    private static boolean stopRemind(ServerState.User user, String id) {
        for (ServerState.Remind remind : user.reminds) {
            if (remind.id.equals(id)) {
                remind.stopped = true;
                return true;
            }
        }
        return false;
    }

    /** msg/list/TOKEN?page&size: NoticeListResult, newest first: notice_id, title, content, timestamp, already_read. */
    private StubServer.Reply noticeList(StubServer.Call call) {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonArray items = new JsonArray();
        List<ServerState.Notice> notices = new ArrayList<ServerState.Notice>(user.notices);
        notices.sort((a, b) -> Long.compare(b.time, a.time));
        for (ServerState.Notice notice : notices) {
            JsonObject item = new JsonObject();
            item.addProperty("notice_id", notice.id);
            item.addProperty("title", notice.title);
            item.addProperty("content", notice.content);
            item.addProperty("timestamp", notice.time);
            item.addProperty("already_read", notice.read);
            items.add(item);
        }
        return ok(ZoneEndpoints.page(items, call.longParam("page", 1), call.longParam("size", 50)));
    }

    /** remind/list/TOKEN?page&size: RemindListResult, newest first: _id, topic_id, topic_type, content, timestamp, already_read. */
    private StubServer.Reply remindList(StubServer.Call call) {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonArray items = new JsonArray();
        List<ServerState.Remind> reminds = new ArrayList<ServerState.Remind>(user.reminds);
        reminds.sort((a, b) -> Long.compare(b.time, a.time));
        for (ServerState.Remind remind : reminds) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", remind.id);
            item.addProperty("topic_id", remind.topicId);
            item.addProperty("topic_type", remind.topicType);
            item.addProperty("content", remind.content);
            item.addProperty("timestamp", remind.time);
            item.addProperty("already_read", remind.read);
            items.add(item);
        }
        return ok(ZoneEndpoints.page(items, call.longParam("page", 1), call.longParam("size", 50)));
    }

    /**
     * whisper/add (POST)?access_token&to_id&room_id&msg: a private remark to another user in a
     * room, kept in whispers; 30406 for an unknown receiver or room, oneself or an empty message.
     */
    private StubServer.Reply whisper(StubServer.Call call) throws IOException {
        ServerState state = server.state();
        ServerState.User user = state.userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.User to = state.userById(call.longParam("to_id", -1));
        String msg = call.param("msg");
        if (to == null || to == user || state.roomById(call.longParam("room_id", -1)) == null || msg == null || msg.trim().isEmpty()) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState.Whisper whisper = new ServerState.Whisper();
        whisper.time = System.currentTimeMillis();
        whisper.fromUserId = user.id;
        whisper.toUserId = to.id;
        whisper.roomId = call.longParam("room_id", -1);
        whisper.msg = msg;
        state.whispers.add(whisper);
        server.save();
        return ok();
    }
}
