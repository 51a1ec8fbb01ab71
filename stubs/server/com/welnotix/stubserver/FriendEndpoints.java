/*
 * Stand-in for the app's server: friends (FriendAPI): search by id, friend requests and their
 * answers, ending a friendship, the black list and who may send requests; a star's live notices
 * in a chat (UserSystemAPI.getStarLiveNoticeStatus/setStarLiveNotice) and the first-chat report
 * (PublicAPI.reportStarReplay). The friend list is FamilyEndpoints', the black list and the
 * friend check MyInfoEndpoints'.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class FriendEndpoints {

    /** cloudapi.config.UserRole: a user with a room is a star (2), others normal users (3). */
    private static final int PRIV_STAR = 2;
    private static final int PRIV_NORMAL_USER = 3;

    /** The codes AddFriendActivity and UserZoneActivity tell apart. */
    private static final int SEARCH_SELF = 30600;
    private static final int ONLY_NORMAL_USER = 30601;
    private static final int ALREADY_FRIENDS = 30602;
    private static final int BLACK_LISTED = 30607;
    private static final int NOBODY_ADD = 30609;

    /** FriendApplyListResult.Data status. */
    private static final int WAITING = 1;
    private static final int ACCEPTED = 2;

    private final StubServer server;

    FriendEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("friend/search", this::search);
        routes.put("friend/add", this::add);
        routes.put("friend/apply_list", this::applyList);
        routes.put("friend/accept", this::accept);
        routes.put("friend/del_apply", this::deleteApply);
        routes.put("friend/del", this::delete);
        routes.put("friend/add_black", call -> blackList(call, true));
        routes.put("friend/del_black", call -> blackList(call, false));
        routes.put("friend/nobody_add", this::nobodyAdd);
        routes.put("user/notice_status", call -> starNotice(call, false));
        routes.put("user/notice", call -> starNotice(call, true));
        routes.put("chargedrecomm/report_star_replay", this::reportStarReplay);
    }

    private ServerState state() {
        return server.state();
    }

    private static StubServer.Reply invalid() {
        return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
    }

    private int priv(ServerState.User user) {
        return state().roomOfStar(user.id) != null ? PRIV_STAR : PRIV_NORMAL_USER;
    }

    /**
     * friend/search?access_token&id: data {user {_id, nick_name, pic, finance, priv ("2" star,
     * "3" user)}}, no user for an unknown id. 30600 the user's own id, 30602 already friends.
     */
    private StubServer.Reply search(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long id = call.longParam("id", -1);
        if (id == user.id) return fail(SEARCH_SELF, "不能搜索自己");
        if (user.friends.contains(id)) return fail(ALREADY_FRIENDS, "你们已经是好友了");
        JsonObject data = new JsonObject();
        ServerState.User found = state().userById(id);
        if (found != null) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", found.id);
            json.addProperty("nick_name", found.nickName);
            json.addProperty("pic", found.pic);
            json.add("finance", financeJson(found));
            json.addProperty("priv", String.valueOf(priv(found)));
            data.add("user", json);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * friend/add?access_token&user_id&remarks: a waiting friend request to user_id (a new one
     * replaces an earlier waiting one), told to him as system.friend.add on the IM socket. 30406
     * unknown user or oneself, 30602 already friends, 30601 a star, 30607 user_id has black-listed
     * the user, 30609 user_id lets nobody add him.
     */
    private StubServer.Reply add(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.User other = state().userById(call.longParam("user_id", -1));
        if (other == null || other.id == user.id) return invalid();
        if (user.friends.contains(other.id)) return fail(ALREADY_FRIENDS, "你们已经是好友了");
        if (priv(other) == PRIV_STAR) return fail(ONLY_NORMAL_USER, "只能添加普通用户为好友");
        if (other.blackList.contains(user.id)) return fail(BLACK_LISTED, "对方已经将您加入黑名单");
        if (other.nobodyAddFriend) return fail(NOBODY_ADD, "对方不允许任何人添加好友");
        state().friendApplies.removeIf(apply -> apply.fromUserId == user.id && apply.toUserId == other.id && apply.status == WAITING);
        ServerState.FriendApply apply = new ServerState.FriendApply();
        for (ServerState.FriendApply earlier : state().friendApplies) {
            apply.id = Math.max(apply.id, earlier.id);
        }
        apply.id++;
        apply.fromUserId = user.id;
        apply.toUserId = other.id;
        apply.content = call.param("remarks");
        apply.time = System.currentTimeMillis();
        state().friendApplies.add(apply);
        server.save();
        server.pushToImUser(other.id, "system.friend.add", user.id);
        return ok();
    }

    /**
     * friend/apply_list?access_token&page: the requests sent to the user, newest first, pages of
     * 20: [{_id, uid, nick_name, pic, finance, priv_type, content, status, timestamp}].
     */
    private StubServer.Reply applyList(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.FriendApply> applies = new ArrayList<ServerState.FriendApply>();
        for (ServerState.FriendApply apply : state().friendApplies) {
            if (apply.toUserId == user.id && state().userById(apply.fromUserId) != null) applies.add(0, apply);
        }
        long size = 20;
        long page = Math.max(1, call.longParam("page", 1));
        JsonArray data = new JsonArray();
        for (long i = (page - 1) * size; i < applies.size() && i < page * size; i++) {
            ServerState.FriendApply apply = applies.get((int) i);
            ServerState.User from = state().userById(apply.fromUserId);
            JsonObject item = new JsonObject();
            item.addProperty("_id", apply.id);
            item.addProperty("uid", from.id);
            item.addProperty("nick_name", from.nickName);
            item.addProperty("pic", from.pic);
            item.add("finance", financeJson(from));
            item.addProperty("priv_type", priv(from));
            item.addProperty("content", apply.content);
            item.addProperty("status", apply.status);
            item.addProperty("timestamp", apply.time);
            data.add(item);
        }
        return ok(FamilyEndpoints.list(data, applies.size(), page, size));
    }

    /** friend/accept?access_token&user_id: accepts user_id's waiting request: both become friends (system.friend.accept to user_id). 30406 for no such request. */
    private StubServer.Reply accept(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long from = call.longParam("user_id", -1);
        ServerState.User other = state().userById(from);
        for (ServerState.FriendApply apply : state().friendApplies) {
            if (other != null && apply.fromUserId == from && apply.toUserId == user.id && apply.status == WAITING) {
                apply.status = ACCEPTED;
                if (!user.friends.contains(from)) user.friends.add(from);
                if (!other.friends.contains(user.id)) other.friends.add(user.id);
                server.save();
                server.pushToImUser(other.id, "system.friend.accept", user.id);
                return ok();
            }
        }
        return invalid();
    }

    /** friend/del_apply?access_token&user_id: deletes user_id's requests to the user, unanswered; 30406 for none. */
    private StubServer.Reply deleteApply(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long from = call.longParam("user_id", -1);
        if (!state().friendApplies.removeIf(apply -> apply.fromUserId == from && apply.toUserId == user.id)) return invalid();
        server.save();
        return ok();
    }

    /** friend/del?access_token&user_id: ends the friendship on both sides (system.friend.del to user_id); 30406 when they are no friends. */
    private StubServer.Reply delete(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.User other = state().userById(call.longParam("user_id", -1));
        if (other == null || !user.friends.contains(other.id)) return invalid();
        user.friends.remove(other.id);
        other.friends.remove(user.id);
        server.save();
        server.pushToImUser(other.id, "system.friend.del", user.id);
        return ok();
    }

    /**
     * friend/add_black?access_token&user_id: puts user_id on the user's black list (ending a
     * friendship); friend/del_black takes him off. 30406 unknown user or oneself, or not on it.
     */
    private StubServer.Reply blackList(StubServer.Call call, boolean add) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.User other = state().userById(call.longParam("user_id", -1));
        if (other == null || other.id == user.id) return invalid();
        if (add) {
            if (!user.blackList.contains(other.id)) user.blackList.add(other.id);
            user.friends.remove(other.id);
            other.friends.remove(user.id);
        } else if (!user.blackList.remove(other.id)) {
            return invalid();
        }
        server.save();
        return ok();
    }

    /** friend/nobody_add?access_token&enable: 1 lets nobody send the user friend requests, 0 everybody. */
    private StubServer.Reply nobodyAdd(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        user.nobodyAddFriend = call.longParam("enable", 0) == 1;
        server.save();
        return ok();
    }

    /**
     * user/notice_status?access_token&_id: data {status}: whether the star _id's live notices
     * reach the user; user/notice with status (true/false) sets it. 30406 for no star.
     */
    private StubServer.Reply starNotice(StubServer.Call call, boolean set) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long starId = call.longParam("_id", -1);
        if (state().roomOfStar(starId) == null) return invalid();
        if (set) {
            user.starNoticesOff.remove(starId);
            if (!Boolean.parseBoolean(call.param("status"))) user.starNoticesOff.add(starId);
            server.save();
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", !user.starNoticesOff.contains(starId));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** chargedrecomm/report_star_replay?star_id&user_id: accepts the report of a first chat between a known star and user; 30406 otherwise. */
    private StubServer.Reply reportStarReplay(StubServer.Call call) {
        if (state().userById(call.longParam("star_id", -1)) == null || state().userById(call.longParam("user_id", -1)) == null) {
            return invalid();
        }
        return ok();
    }
}
