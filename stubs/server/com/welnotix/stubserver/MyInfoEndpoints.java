/*
 * Stand-in for the app's server: what the app asks for about the logged-in user after a login
 * (the day login, the sign-in record, the coin missions, the guarded and managed rooms, the black
 * list, whether someone is a friend), as cloudapi.PublicAPI, UserSystemAPI and FriendAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class MyInfoEndpoints {

    /** widget.DailySignDialog: the signed-day indexes (0-based) that carry a chest, besides the month's last day. */
    private static final int[] CHEST_DAY_INDEXES = {5, 10, 20};
    /** SignRecordResult chest: no chest at the last signed day; one waiting to be opened; opened (as the app sets it after sign/chest). */
    private static final int CHEST_NONE = -1;
    private static final int CHEST_WAITING = 1;
    private static final int CHEST_OPENED = 0;

    private final StubServer server;

    MyInfoEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // all on the APIConfig.getApiHost() host
        routes.put("user/day_login", this::dayLogin);
        routes.put("sign/record", this::signRecord);
        routes.put("mission/list", this::missionList);
        routes.put("user/guard_rooms", this::guardRooms);
        routes.put("user/managed_rooms", this::managedRooms);
        routes.put("friend/black_list", this::blackList);
        routes.put("friend/is_friend", this::isFriend);
        routes.put("user/vip_hiding", this::vipHiding);
        routes.put("push/register", this::pushRegister);
        routes.put("user/family_push_status", this::familyPushStatus);
        routes.put("user/social_info", this::socialInfo);
        routes.put("privilege/list", this::privileges);
        routes.put("user/del_managed_room", this::leaveManagedRoom);
        routes.put("shop/set_curr_mmno", this::useCuteNumber);
        routes.put("user/m_share", this::roomShare);
    }

    private ServerState state() {
        return server.state();
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** user/day_login/TOKEN (qd, p, smid, general parameters ignored): adds today to the user's day_logins once. */
    private StubServer.Reply dayLogin(StubServer.Call call) throws java.io.IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String today = day(System.currentTimeMillis());
        if (!user.dayLogins.contains(today)) {
            user.dayLogins.add(today);
            server.save();
        }
        return ok();
    }

    /**
     * sign/record?access_token: SignRecordResult {current_month_days, sign_days (days of this month
     * in the user's sign_days), today_sign, chest, timestamp (now, ms)}. The chest belongs to the
     * last signed day when its index is a chest day of DailySignDialog (5, 10, 20 or the month's
     * last): 1 while not opened (sign_chests_opened), 0 once opened; -1 otherwise.
     */
    private StubServer.Reply signRecord(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long now = System.currentTimeMillis();
        String today = day(now);
        String month = today.substring(0, 8);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> signed = new ArrayList<String>();
        for (String d : user.signDays) {
            if (d != null && d.startsWith(month) && d.compareTo(today) <= 0 && !signed.contains(d)) signed.add(d);
        }
        int chest = CHEST_NONE;
        if (!signed.isEmpty()) {
            int lastIndex = signed.size() - 1;
            boolean chestDay = lastIndex == monthDays - 1;
            for (int index : CHEST_DAY_INDEXES) {
                chestDay |= lastIndex == index;
            }
            if (chestDay) {
                String lastDay = signed.get(0);
                for (String d : signed) {
                    if (d.compareTo(lastDay) > 0) lastDay = d;
                }
                chest = user.signChestsOpened.contains(lastDay) ? CHEST_OPENED : CHEST_WAITING;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("current_month_days", monthDays);
        data.addProperty("sign_days", signed.size());
        data.addProperty("chest", chest);
        data.addProperty("today_sign", signed.contains(today));
        data.addProperty("timestamp", now);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * mission/list/TOKEN/2: MissionListResult {missions (the state's missions), completed_mission
     * (mission id -> 0 done, bonus open / 1 bonus taken), uncompleted_count, available_count,
     * finish_count}. Done comes from the user's completed_missions, else from the state for the
     * missions the app names: add_following (follows a star), send_gift (sent a gift today),
     * sign_daily (signed today).
     */
    private StubServer.Reply missionList(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonArray missions = new JsonArray();
        JsonObject completed = new JsonObject();
        int uncompleted = 0;
        int available = 0;
        int finished = 0;
        for (ServerState.Mission mission : state().missions) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", mission.id);
            json.addProperty("title", mission.title);
            json.addProperty("coin", mission.coin);
            missions.add(json);
            Integer status = user.completedMissions.get(mission.id);
            if (status == null && doneByState(user, mission.id)) status = 0;
            if (status == null) {
                uncompleted++;
            } else {
                completed.addProperty(mission.id, status);
                if (status == 0) available++; else finished++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("missions", missions);
        data.add("completed_mission", completed);
        data.addProperty("uncompleted_count", uncompleted);
        data.addProperty("available_count", available);
        data.addProperty("finish_count", finished);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    boolean doneByState(ServerState.User user, String missionId) {
        String today = day(System.currentTimeMillis());
        switch (String.valueOf(missionId)) {
            case "add_following":
                return !user.following.isEmpty();
            case "sign_daily":
                return user.signDays.contains(today);
            case "send_gift":
                for (ServerState.GiftRecord record : state().giftRecords) {
                    if (record.fromUserId == user.id && day(record.time).equals(today)) return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * user/guard_rooms?access_token: MyGuardStarListResult, one GuardStar per room whose guards
     * hold the user: {_id (the star), room, nick_name, pic, live, live_type, visiter_count,
     * finance, timestamp, expire (the room's guard_expires entry; none = Long.MAX_VALUE, never)}.
     */
    private StubServer.Reply guardRooms(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonArray list = new JsonArray();
        for (ServerState.Room room : state().rooms) {
            if (!room.guards.contains(user.id)) continue;
            ServerState.User star = state().userById(room.starId);
            if (star == null) continue;
            Long expire = room.guardExpires.get(String.valueOf(user.id));
            JsonObject json = new JsonObject();
            json.addProperty("_id", star.id);
            json.addProperty("room", room.id);
            json.addProperty("nick_name", star.nickName);
            json.addProperty("pic", star.pic);
            json.addProperty("live", room.live);
            json.addProperty("live_type", room.liveType);
            json.addProperty("visiter_count", room.visitorCount);
            json.add("finance", financeJson(star));
            json.addProperty("timestamp", room.liveStartTime);
            json.addProperty("expire", expire != null ? expire : Long.MAX_VALUE);
            list.add(json);
        }
        JsonObject answer = success();
        answer.add("data", list);
        answer.addProperty("count", list.size());
        answer.addProperty("all_page", 1);
        answer.addProperty("is_end", true);
        return ok(answer);
    }

    /**
     * user/managed_rooms?access_token: ManageStarResult {users (the stars), rooms} of the rooms
     * whose admins hold the user.
     */
    private StubServer.Reply managedRooms(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonArray users = new JsonArray();
        JsonArray rooms = new JsonArray();
        for (ServerState.Room room : state().rooms) {
            if (!room.admins.contains(user.id)) continue;
            ServerState.User star = state().userById(room.starId);
            if (star == null) continue;
            JsonObject starJson = new JsonObject();
            starJson.addProperty("_id", star.id);
            starJson.addProperty("nick_name", star.nickName);
            starJson.addProperty("pic", star.pic);
            starJson.addProperty("followers", state().followerCount(star.id));
            starJson.add("finance", financeJson(star));
            JsonObject starInfo = new JsonObject();
            starInfo.addProperty("room_id", room.id);
            starJson.add("star", starInfo);
            users.add(starJson);
            JsonObject roomJson = new JsonObject();
            roomJson.addProperty("_id", room.id);
            roomJson.addProperty("xy_star_id", star.id);
            roomJson.addProperty("nick_name", star.nickName);
            roomJson.addProperty("live", room.live);
            roomJson.addProperty("title", room.title);
            roomJson.addProperty("pic_url", room.picUrl);
            roomJson.addProperty("live_type", room.liveType);
            roomJson.addProperty("visiter_count", room.visitorCount);
            roomJson.addProperty("timestamp", room.liveStartTime);
            roomJson.add("finance", financeJson(star));
            rooms.add(roomJson);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.add("rooms", rooms);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** friend/black_list?access_token&page (0/1 first)&size (20): BlackListResult {data {users [{_id, nick_name, pic}]}}, in black_list order. */
    private StubServer.Reply blackList(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long page = Math.max(1, call.longParam("page", 1));
        long size = call.longParam("size", 20);
        if (size < 1) size = 20;
        List<ServerState.User> blocked = new ArrayList<ServerState.User>();
        for (long id : user.blackList) {
            ServerState.User other = state().userById(id);
            if (other != null) blocked.add(other);
        }
        JsonArray users = new JsonArray();
        long from = (page - 1) * size;
        for (long i = from; i < blocked.size() && i < from + size; i++) {
            ServerState.User other = blocked.get((int) i);
            JsonObject json = new JsonObject();
            json.addProperty("_id", other.id);
            json.addProperty("nick_name", other.nickName);
            json.addProperty("pic", other.pic);
            users.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** friend/is_friend?access_token&user_id: FriendConfirmResult {data {friend: user_id in the user's friends}}; 30406 unknown user_id. */
    private StubServer.Reply isFriend(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.User other = state().userById(call.longParam("user_id", -1));
        if (other == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        data.addProperty("friend", user.friends.contains(other.id));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * user/vip_hiding/TOKEN/1|0: hide-me on or off (user info's vip_hiding); 30422 for a user
     * whose VIP has ended or who never had one.
     */
    private StubServer.Reply vipHiding(StubServer.Call call) throws java.io.IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (user.vip == 0 || user.vipExpires <= System.currentTimeMillis()) return fail(Codes.ERROR_NEED_VIP, Codes.ERROR_NEED_VIP_MSG);
        user.vipHiding = "1".equals(call.segment(1));
        server.save();
        return ok();
    }

    /** push/register/TOKEN?device_token&type&mac: the device token pushes to this user go to; 30406 when empty. */
    private StubServer.Reply pushRegister(StubServer.Call call) throws java.io.IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String deviceToken = call.param("device_token");
        if (deviceToken == null || deviceToken.isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.pushDeviceToken = deviceToken;
        server.save();
        return ok();
    }

    /** user/family_push_status?access_token: FamilyInfoResult {data {family_push_status}} from the user's family_push_status. */
    private StubServer.Reply familyPushStatus(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("family_push_status", user.familyPushStatus);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** user/social_info?access_token: SocialInfoResult {data {followings, followers, friends}}. */
    private StubServer.Reply socialInfo(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("followings", user.following.size());
        data.addProperty("followers", state().followerCount(user.id));
        data.addProperty("friends", user.friends.size());
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * privilege/list/TOKEN: MyPrerogativeResult, the state's privileges, each active when the
     * user's unexpired VIP type reaches the privilege's vip.
     */
    private StubServer.Reply privileges(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        int vip = user.vipExpires > System.currentTimeMillis() ? user.vip : 0;
        JsonArray list = new JsonArray();
        for (ServerState.Privilege privilege : state().privileges) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", privilege.id);
            json.addProperty("title", privilege.title);
            json.addProperty("desc", privilege.desc);
            json.addProperty("order", privilege.order);
            json.addProperty("type", privilege.type);
            json.addProperty("label", privilege.label);
            json.addProperty("icon_url", privilege.iconUrl);
            json.addProperty("active_icon_url", privilege.activeIconUrl);
            json.addProperty("link_url", privilege.linkUrl);
            json.addProperty("is_active", vip >= privilege.vip);
            list.add(json);
        }
        return ok(ZoneEndpoints.page(list, 1, list.size()));
    }

    /** user/del_managed_room?access_token&room_id (room or star id): the user stops managing that room; 30406 when not an admin there. */
    private StubServer.Reply leaveManagedRoom(StubServer.Call call) throws java.io.IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long id = call.longParam("room_id", -1);
        ServerState.Room room = state().roomById(id) != null ? state().roomById(id) : state().roomOfStar(id);
        if (room == null || !room.admins.remove(user.id)) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        server.save();
        return ok();
    }

    /** shop/set_curr_mmno?access_token&id1: the pretty (cute) number in use (user info's mm_no); 30406 unless the user bought it. */
    private StubServer.Reply useCuteNumber(StubServer.Call call) throws java.io.IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long number = call.longParam("id1", -1);
        if (!user.ownedPrettyNums.contains(number)) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.prettyNum = number;
        server.save();
        return ok();
    }

    /** user/m_share/TOKEN/STAR_ID/TYPE: a share of the star's room, kept in room_shares; 30406 for a user who is no star. */
    private StubServer.Reply roomShare(StubServer.Call call) throws java.io.IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        long starId = StubServer.Call.toLong(call.segment(1), -1);
        if (state().roomOfStar(starId) == null && state().roomById(starId) == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.RoomShare share = new ServerState.RoomShare();
        share.time = System.currentTimeMillis();
        share.userId = user.id;
        share.starId = starId;
        share.type = (int) StubServer.Call.toLong(call.segment(2), 0);
        state().roomShares.add(share);
        server.save();
        return ok();
    }
}
