/*
 * Stand-in for the app's server: the stars' love groups (fans groups): a star applies for one or
 * edits it, a fan joins one from its room, members' tasks and intimacy, barrages sent in a room
 * (the common one for coins, the group's own free to its members), as cloudapi.LoveGroupApi and
 * GiftAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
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

    /**
     * lovegroup/group_info?access_token: StarLoveGroupResult {data {_id, star_id, star_name,
     * group_name, group_des, status, member_count, timestamp, rank (by members among the open
     * groups)}} of the token's star; no data without a group.
     */
    private StubServer.Reply groupInfo(StubServer.Call call) {
        ServerState.User star = state().userByToken(call.param("access_token"));
        if (star == null) return tokenExpired();
        JsonObject answer = success();
        ServerState.LoveGroup group = groupOfStar(state(), star.id);
        if (group != null) {
            int rank = 1;
            for (ServerState.LoveGroup other : state().loveGroups) {
                if (other.status == 1 && other.members.size() > group.members.size()) rank++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("_id", group.id);
            data.addProperty("star_id", group.starId);
            data.addProperty("star_name", star.nickName);
            data.addProperty("group_name", group.groupName);
            data.addProperty("group_des", group.groupDes);
            data.addProperty("status", group.status);
            data.addProperty("member_count", group.members.size());
            data.addProperty("timestamp", group.timestamp);
            data.addProperty("rank", String.valueOf(rank));
            answer.add("data", data);
        }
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
        long joined = group.members.get(String.valueOf(user.id));
        long today = startOfToday();
        long coins = 0;
        long coinsToday = 0;
        for (ServerState.GiftRecord record : state().giftRecords) {
            if (record.fromUserId == user.id && record.toUserId == room.starId && record.time >= joined) {
                coins += record.cost;
                if (record.time >= today) coinsToday += record.cost;
            }
        }
        double intimate = (double) coins / COINS_PER_INTIMACY;
        double dayIntimate = Math.min((double) coinsToday / COINS_PER_INTIMACY, DAY_INTIMACY_TOP);
        long level = (long) intimate / LEVEL_INTIMACY + 1;
        boolean speakToday = user.speakTimes > 0 && RoomGiftEndpoints.day(System.currentTimeMillis()).equals(user.freeGiftDay);
        JsonObject data = new JsonObject();
        data.addProperty("_id", group.id + "_" + user.id);
        data.addProperty("level", level);
        data.addProperty("intimate", intimate);
        data.addProperty("intimate_top", level * LEVEL_INTIMACY);
        data.addProperty("day_intimate", dayIntimate);
        data.addProperty("day_intimate_top", DAY_INTIMACY_TOP);
        data.addProperty("task1_into_room", user.enterRoomId == room.id && user.enterRoomTime >= today ? 1 : 0);
        data.addProperty("task2_nofree_status", coinsToday > 0 ? 1 : 0);
        data.addProperty("task4_talk_status", speakToday ? 1 : 0);
        data.addProperty("task5_process", dayIntimate);
        data.addProperty("task5_intimate_top", DAY_INTIMACY_TOP);
        data.addProperty("task5_finish_status", dayIntimate >= DAY_INTIMACY_TOP ? 1 : 0);
        data.addProperty("timestamp", joined);
        JsonObject answer = success();
        answer.add("data", data);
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
