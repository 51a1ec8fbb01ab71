/*
 * Stand-in for the app's server: the stars' love groups (fans groups): a star applies for one or
 * edits it, a fan joins one from its room, members' tasks and intimacy, barrages sent in a room
 * (the common one for coins, the group's own free to its members), as cloudapi.LoveGroupApi and
 * GiftAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.RoomPanelEndpoints.room;
import static com.welnotix.stubserver.RoomPanelEndpoints.spend;
import static com.welnotix.stubserver.RoomPanelEndpoints.startOfToday;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class LoveGroupEndpoints {

    /** Longest group name and description a star may give. */
    static final int NAME_MAX = 10;
    static final int DESC_MAX = 100;
    /** A member's intimacy: one for each COINS_PER_INTIMACY coins of gifts to the star since joining; a level takes LEVEL_INTIMACY, a day counts DAY_INTIMACY_TOP at most. */
    static final long COINS_PER_INTIMACY = 100;
    static final long LEVEL_INTIMACY = 100;
    static final long DAY_INTIMACY_TOP = 100;
    /** BarrageMenu.BarrageType values. */
    static final int LOVE_GROUP_BARRAGE = 2;
    static final int COMMON_BARRAGE = 3;

    private final StubServer server;

    LoveGroupEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("lovegroup/group_apply", this::apply);
        routes.put("lovegroup/group_info", this::groupInfo);
        routes.put("room/send_love_gift", this::join);
        routes.put("lovegroupfans/user_task", this::memberTasks);
        routes.put("lovegroup/send_barrage", this::sendBarrage);
        routes.put("lovegroupfans/user_group_info", this::memberInfo);
        routes.put("lovegroupfans/task4_talk", this::talkTask);
        routes.put("lovegrouprank/fans_rank", this::fansRank);
        routes.put("lovegroupfans/fans_group_list", this::memberGroups);
    }

    private ServerState state() {
        return server.state();
    }

    /** The love group of the star with that user id, or null. */
    static ServerState.LoveGroup groupOfStar(ServerState state, long starId) {
        for (ServerState.LoveGroup group : state.loveGroups) {
            if (group.starId == starId) return group;
        }
        return null;
    }

    /** The open love group of the room's star that has the user as a member, or null. */
    static ServerState.LoveGroup memberGroup(ServerState state, ServerState.Room room, ServerState.User user) {
        ServerState.LoveGroup group = groupOfStar(state, room.starId);
        return group != null && group.status == 1 && group.members.containsKey(String.valueOf(user.id)) ? group : null;
    }

    /** Coins of the user's gifts to the star from since (ms) on. */
    static long coinsGiven(ServerState state, long userId, long starId, long since) {
        long coins = 0;
        for (ServerState.GiftRecord record : state.giftRecords) {
            if (record.fromUserId == userId && record.toUserId == starId && record.time >= since) coins += record.cost;
        }
        return coins;
    }

    /** A member's intimacy with the group's star: one for each COINS_PER_INTIMACY coins of gifts since joining. */
    static double intimacy(ServerState state, ServerState.LoveGroup group, long userId) {
        return (double) coinsGiven(state, userId, group.starId, group.members.get(String.valueOf(userId))) / COINS_PER_INTIMACY;
    }

    /** The level of that much intimacy: LEVEL_INTIMACY a level, from 1. */
    static long level(double intimacy) {
        return (long) intimacy / LEVEL_INTIMACY + 1;
    }

    /**
     * A group as StarLoveGroupResult and RoomStarResult.GroupInfo read it: _id, star_id, star_name,
     * group_name, group_des, status, member_count, timestamp, rank (by members among the open
     * groups), intimate (its members' together) and fans_list (member id: level).
     */
    static JsonObject groupJson(ServerState state, ServerState.LoveGroup group) {
        int rank = 1;
        for (ServerState.LoveGroup other : state.loveGroups) {
            if (other.status == 1 && other.members.size() > group.members.size()) rank++;
        }
        ServerState.User star = state.userById(group.starId);
        JsonObject levels = new JsonObject();
        double intimacy = 0;
        for (String member : group.members.keySet()) {
            double memberIntimacy = intimacy(state, group, Long.parseLong(member));
            intimacy += memberIntimacy;
            levels.addProperty(member, level(memberIntimacy));
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", group.id);
        data.addProperty("star_id", group.starId);
        data.addProperty("star_name", star == null ? null : star.nickName);
        data.addProperty("group_name", group.groupName);
        data.addProperty("group_des", group.groupDes);
        data.addProperty("status", group.status);
        data.addProperty("member_count", group.members.size());
        data.addProperty("timestamp", group.timestamp);
        data.addProperty("rank", String.valueOf(rank));
        data.addProperty("intimate", intimacy);
        data.add("fans_list", levels);
        return data;
    }

    /**
     * lovegroup/group_apply (POST) access_token&group_name&group_des: the star's group made or
     * edited, under review (status 0) until the data file opens it. 30413 not a star, 30406 an
     * empty field, 33002 / 33003 name or description too long, 33004 already under review, 33006
     * another star's group has the name.
     */
    private StubServer.Reply apply(StubServer.Call call) throws IOException {
        ServerState.User star = state().userByToken(call.param("access_token"));
        if (star == null) return tokenExpired();
        if (state().roomOfStar(star.id) == null) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        String name = call.param("group_name");
        String description = call.param("group_des");
        if (name == null || name.trim().isEmpty() || description == null || description.trim().isEmpty()) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        if (name.length() > NAME_MAX) return fail(Codes.LOVE_GROUP_NAME_TOO_LONG, Codes.LOVE_GROUP_NAME_TOO_LONG_MSG);
        if (description.length() > DESC_MAX) return fail(Codes.LOVE_GROUP_DESC_TOO_LONG, Codes.LOVE_GROUP_DESC_TOO_LONG_MSG);
        ServerState.LoveGroup group = groupOfStar(state(), star.id);
        if (group != null && group.status == 0) return fail(Codes.LOVE_GROUP_VERIFYING, Codes.LOVE_GROUP_VERIFYING_MSG);
        for (ServerState.LoveGroup other : state().loveGroups) {
            if (other != group && name.equals(other.groupName)) return fail(Codes.LOVE_GROUP_NAME_EXIST, Codes.LOVE_GROUP_NAME_EXIST_MSG);
        }
        if (group == null) {
            group = new ServerState.LoveGroup();
            group.id = star.id;
            group.starId = star.id;
            state().loveGroups.add(group);
        }
        group.groupName = name;
        group.groupDes = description;
        group.status = 0;
        group.timestamp = System.currentTimeMillis();
        server.save();
        return ok();
    }

    /** lovegroup/group_info?access_token: StarLoveGroupResult {data: groupJson} of the token's star; no data without a group. */
    private StubServer.Reply groupInfo(StubServer.Call call) {
        ServerState.User star = state().userByToken(call.param("access_token"));
        if (star == null) return tokenExpired();
        JsonObject answer = success();
        ServerState.LoveGroup group = groupOfStar(state(), star.id);
        if (group != null) answer.add("data", groupJson(state(), group));
        return ok(answer);
    }

    /**
     * room/send_love_gift (POST) access_token&room_id: joins the room's star's open love group for
     * the state's love_group_join_price coins. 30413 no open group, 33005 a member already, 30412
     * when the coins don't reach.
     */
    private StubServer.Reply join(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.LoveGroup group = groupOfStar(state(), room.starId);
        if (group == null || group.status != 1 || room.starId == user.id) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        if (group.members.containsKey(String.valueOf(user.id))) return fail(Codes.LOVE_GROUP_JOINED, Codes.LOVE_GROUP_JOINED_MSG);
        if (!spend(user, state().loveGroupJoinPrice)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        group.members.put(String.valueOf(user.id), System.currentTimeMillis());
        server.save();
        return ok();
    }

    /**
     * lovegroupfans/user_task?access_token&room_id: LoveGroupTaskInfoResult {data} of a member of
     * the room's star's group: today's tasks (entered the room, a paid gift, a chat line; 1 done)
     * and the intimacy that gifts to the star since joining give, with its level. 33001 not a member.
     */
    private StubServer.Reply memberTasks(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.LoveGroup group = memberGroup(state(), room, user);
        if (group == null) return fail(Codes.USER_NOT_FANS, Codes.USER_NOT_FANS_MSG);
        long today = startOfToday();
        JsonObject data = memberJson(group, user);
        double dayIntimate = data.get("day_intimate").getAsDouble();
        data.addProperty("task1_into_room", user.enterRoomId == room.id && user.enterRoomTime >= today ? 1 : 0);
        data.addProperty("task2_nofree_status", dayIntimate > 0 ? 1 : 0);
        data.addProperty("task4_talk_status", spokeToday(user) ? 1 : 0);
        data.addProperty("task5_process", dayIntimate);
        data.addProperty("task5_intimate_top", DAY_INTIMACY_TOP);
        data.addProperty("task5_finish_status", dayIntimate >= DAY_INTIMACY_TOP ? 1 : 0);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    private static boolean spokeToday(ServerState.User user) {
        return user.speakTimes > 0 && RoomGiftEndpoints.day(System.currentTimeMillis()).equals(user.freeGiftDay);
    }

    /**
     * A member's standing in the group: _id (group_user), user_id, group_id, timestamp (joined),
     * level, intimate, intimate_top (the next level's), day_intimate (today's, at most
     * DAY_INTIMACY_TOP) and day_intimate_top.
     */
    private JsonObject memberJson(ServerState.LoveGroup group, ServerState.User user) {
        long joined = group.members.get(String.valueOf(user.id));
        double intimate = intimacy(state(), group, user.id);
        long today = coinsGiven(state(), user.id, group.starId, Math.max(joined, startOfToday()));
        JsonObject data = new JsonObject();
        data.addProperty("_id", group.id + "_" + user.id);
        data.addProperty("user_id", user.id);
        data.addProperty("group_id", group.id);
        data.addProperty("timestamp", joined);
        data.addProperty("level", level(intimate));
        data.addProperty("intimate", intimate);
        data.addProperty("intimate_top", level(intimate) * LEVEL_INTIMACY);
        data.addProperty("day_intimate", Math.min((double) today / COINS_PER_INTIMACY, DAY_INTIMACY_TOP));
        data.addProperty("day_intimate_top", DAY_INTIMACY_TOP);
        return data;
    }

    /**
     * lovegroupfans/user_group_info?access_token&room_id: UserLoveGroupResult {data: memberJson} of
     * a member of the room's star's open group; 33001 for anyone else.
     */
    private StubServer.Reply memberInfo(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.LoveGroup group = memberGroup(state(), room, user);
        if (group == null) return fail(Codes.USER_NOT_FANS, Codes.USER_NOT_FANS_MSG);
        JsonObject answer = success();
        answer.add("data", memberJson(group, user));
        return ok(answer);
    }

    /**
     * lovegroupfans/task4_talk?access_token&room_id: GroupFirstTalkResult {action
     * love.group.task.room, Data_d {user_id, level, intimate, task_col task4_talk, code: 1 when the
     * member's chat line of the day is done (a chat line today, as lovegroupfans/user_task counts
     * it), else 0}}; 33001 for anyone but a member of the room's star's open group.
     */
    private StubServer.Reply talkTask(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.LoveGroup group = memberGroup(state(), room, user);
        if (group == null) return fail(Codes.USER_NOT_FANS, Codes.USER_NOT_FANS_MSG);
        JsonObject member = memberJson(group, user);
        JsonObject task = new JsonObject();
        task.addProperty("user_id", String.valueOf(user.id));
        task.add("level", member.get("level"));
        task.add("intimate", member.get("intimate"));
        task.addProperty("task_col", "task4_talk");
        task.addProperty("code", spokeToday(user) ? 1 : 0);
        JsonObject answer = success();
        answer.addProperty("action", "love.group.task.room");
        answer.add("Data_d", task);
        return ok(answer);
    }

    /**
     * lovegrouprank/fans_rank?room_id: RankGroupResult {data [members of the room's star's open
     * group, most intimate first: _id, nick_name, pic, finance, vip, priv 3, level, rank, intimate]}
     * (none without an open group).
     */
    private StubServer.Reply fansRank(StubServer.Call call) {
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.LoveGroup group = groupOfStar(state(), room.starId);
        List<ServerState.User> members = new ArrayList<ServerState.User>();
        if (group != null && group.status == 1) {
            for (String id : group.members.keySet()) {
                ServerState.User member = state().userById(Long.parseLong(id));
                if (member != null) members.add(member);
            }
        }
        members.sort(Comparator.comparingDouble((ServerState.User member) -> intimacy(state(), group, member.id)).reversed());
        JsonArray list = new JsonArray();
        for (ServerState.User member : members) {
            JsonObject row = RoomPanelEndpoints.userJson(member);
            row.addProperty("priv", 3);
            row.addProperty("level", level(intimacy(state(), group, member.id)));
            row.addProperty("rank", list.size() + 1);
            row.addProperty("intimate", intimacy(state(), group, member.id));
            list.add(row);
        }
        JsonObject answer = success();
        answer.add("data", list);
        answer.addProperty("count", list.size());
        return ok(answer);
    }

    /**
     * lovegroupfans/fans_group_list?access_token: LoveGroupListResult {data [the open groups the
     * user is a member of, joined last first: memberJson with group_name and the star's nick_name
     * and pic]}.
     */
    private StubServer.Reply memberGroups(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.LoveGroup> groups = new ArrayList<ServerState.LoveGroup>();
        for (ServerState.LoveGroup group : state().loveGroups) {
            if (group.status == 1 && group.members.containsKey(String.valueOf(user.id))) groups.add(group);
        }
        groups.sort(Comparator.comparingLong((ServerState.LoveGroup group) -> group.members.get(String.valueOf(user.id))).reversed());
        JsonArray list = new JsonArray();
        for (ServerState.LoveGroup group : groups) {
            ServerState.User star = state().userById(group.starId);
            JsonObject row = memberJson(group, user);
            row.addProperty("group_name", group.groupName);
            row.addProperty("nick_name", star == null ? null : star.nickName);
            row.addProperty("pic", star == null ? null : star.pic);
            list.add(row);
        }
        JsonObject answer = success();
        answer.add("data", list);
        answer.addProperty("count", list.size());
        return ok(answer);
    }

    /**
     * lovegroup/send_barrage?access_token&id1 (room)&id2 (to user, 0 all)&id3 (type)&id4 (text): a
     * barrage in the room. Type 3 costs barrage_price coins (30412), type 2 is free to members of
     * the star's open group (33001 for others). 30471 while the sender is shut up in the room,
     * 30406 an empty text, another type or an unknown room.
     */
    private StubServer.Reply sendBarrage(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("id1", -1));
        long type = call.longParam("id3", -1);
        String content = call.param("id4");
        if (room == null || content == null || content.trim().isEmpty() || (type != COMMON_BARRAGE && type != LOVE_GROUP_BARRAGE)) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        Long shutUntil = room.shutups.get(String.valueOf(user.id));
        if (shutUntil != null && shutUntil > System.currentTimeMillis()) return fail(Codes.SHUT_UP, Codes.SHUT_UP_MSG);
        long cost = 0;
        if (type == LOVE_GROUP_BARRAGE) {
            if (memberGroup(state(), room, user) == null) return fail(Codes.USER_NOT_FANS, Codes.USER_NOT_FANS_MSG);
        } else {
            cost = state().barragePrice;
            if (!spend(user, cost)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        }
        ServerState.Barrage barrage = new ServerState.Barrage();
        barrage.time = System.currentTimeMillis();
        barrage.roomId = room.id;
        barrage.fromUserId = user.id;
        barrage.toUserId = call.longParam("id2", 0);
        barrage.type = (int) type;
        barrage.content = content;
        barrage.cost = cost;
        state().barrages.add(barrage);
        server.save();
        return ok();
    }
}
