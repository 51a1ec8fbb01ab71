/*
 * Stand-in for the app's server: the family lists and family rank (FamilyAPI), the star and
 * wealth ranks (RankAPI), the friend list (FriendAPI.getFriendList) and the server clock
 * (PublicAPI.getTimeStamp) that the private chat stamps its messages with.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class FamilyEndpoints {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final StubServer server;

    FamilyEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("family/rank", this::familyRank);
        routes.put("family/list", this::familyList);
        routes.put("family/room_list", this::familyRoomList);
        routes.put("friend/list", this::friendList);
        routes.put("public/t_hex", call -> {
            JsonObject answer = success();
            answer.addProperty("data", Long.toHexString(System.currentTimeMillis() / 1000));
            return ok(answer);
        });
        // rank/KIND_RANGE/LIMIT: star = beans received, user = coins spent
        String[] ranges = {"day", "week", "month", "total"};
        for (String range : ranges) {
            routes.put("rank/star_" + range, call -> rank(true, range, call));
            routes.put("rank/user_" + range, call -> rank(false, range, call));
        }
    }

    private ServerState state() {
        return server.state();
    }

    // ---------------------------------------------------------------- ranks

    /**
     * Star rank (stars = users with a room) by beans received, or wealth rank (all users) by
     * coins spent: total from the users' finance, day/week/month from the gift records of the
     * last 1/7/30 days. Users with nothing in the range are left out; the first LIMIT (path
     * segment, default 99) are answered, best first, with rank from 1 and the amount as num.
     */
    private StubServer.Reply rank(boolean stars, String range, StubServer.Call call) {
        long since = range.equals("day") ? DAY : range.equals("week") ? 7 * DAY : 30 * DAY;
        since = System.currentTimeMillis() - since;
        Map<ServerState.User, Long> amounts = new LinkedHashMap<ServerState.User, Long>();
        for (ServerState.User user : state().users) {
            ServerState.Room room = state().roomOfStar(user.id);
            if (stars && room == null) continue;
            long amount = 0;
            if (range.equals("total")) {
                amount = stars ? user.beanCountTotal : user.coinSpendTotal;
            } else {
                for (ServerState.GiftRecord record : state().giftRecords) {
                    if (record.time >= since && (stars ? record.toUserId : record.fromUserId) == user.id) {
                        amount += record.cost;
                    }
                }
            }
            if (amount > 0) amounts.put(user, amount);
        }
        List<ServerState.User> order = new ArrayList<ServerState.User>(amounts.keySet());
        order.sort((a, b) -> Long.compare(amounts.get(b), amounts.get(a)));
        long limit = StubServer.Call.toLong(call.segment(0), 99);
        JsonArray data = new JsonArray();
        for (int i = 0; i < order.size() && i < limit; i++) {
            ServerState.User user = order.get(i);
            ServerState.Room room = state().roomOfStar(user.id);
            JsonObject item = new JsonObject();
            item.addProperty("_id", user.id);
            item.addProperty("rank", i + 1);
            item.addProperty("nick_name", user.nickName);
            item.addProperty("pic", user.pic);
            item.addProperty("num", amounts.get(user));
            item.add("finance", financeJson(user));
            if (room != null) {
                JsonObject star = new JsonObject();
                star.addProperty("room_id", room.id);
                item.add("star", star);
                item.addProperty("pic_url", room.picUrl);
                item.addProperty("live", room.live);
                item.addProperty("live_type", room.liveType);
            }
            data.add(item);
        }
        return ok(list(data, order.size(), 1, Math.max(1, limit)));
    }

    // ---------------------------------------------------------------- families

    /** A family's support: the total beans of its stars (members with a room). */
    private long support(ServerState.Family family) {
        long support = 0;
        for (long id : family.members) {
            ServerState.User member = state().userById(id);
            if (member != null && state().roomOfStar(id) != null) support += member.beanCountTotal;
        }
        return support;
    }

    private int starCount(ServerState.Family family) {
        int count = 0;
        for (long id : family.members) {
            if (state().roomOfStar(id) != null) count++;
        }
        return count;
    }

    private JsonObject familyJson(ServerState.Family family) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", family.id);
        item.addProperty("family_name", family.familyName);
        item.addProperty("badge_name", family.badgeName);
        item.addProperty("family_pic", family.familyPic);
        item.addProperty("family_notice", family.familyNotice);
        item.addProperty("timestamp", family.foundTime);
        item.addProperty("member_count", family.members.size());
        item.addProperty("star_count", starCount(family));
        item.addProperty("rank_support", support(family));
        item.addProperty("leader_id", family.leaderId);
        ServerState.User leader = state().userById(family.leaderId);
        if (leader != null) {
            item.addProperty("leader_nick_name", leader.nickName);
            item.addProperty("leader_name", leader.nickName);
        }
        return item;
    }

    /** family/rank: every family, most support first, rank from 1. */
    private StubServer.Reply familyRank(StubServer.Call call) {
        List<ServerState.Family> families = new ArrayList<ServerState.Family>(state().families);
        families.sort((a, b) -> Long.compare(support(b), support(a)));
        JsonArray data = new JsonArray();
        for (int i = 0; i < families.size(); i++) {
            JsonObject item = familyJson(families.get(i));
            item.addProperty("rank", i + 1);
            data.add(item);
        }
        return ok(list(data, families.size(), 1, Math.max(1, families.size())));
    }

    /**
     * family/list?page&type: type 1 (hot) most support first, 3 (new) newest first, 2 (member
     * count) most members first; pages of size (20) from page 1 (0 is the first too).
     */
    private StubServer.Reply familyList(StubServer.Call call) {
        long type = call.longParam("type", 1);
        Comparator<ServerState.Family> order;
        if (type == 3) {
            order = (a, b) -> Long.compare(b.foundTime, a.foundTime);
        } else if (type == 2) {
            order = (a, b) -> Integer.compare(b.members.size(), a.members.size());
        } else {
            order = (a, b) -> Long.compare(support(b), support(a));
        }
        List<ServerState.Family> families = new ArrayList<ServerState.Family>(state().families);
        families.sort(order);
        long size = Math.max(1, call.longParam("size", 20));
        long page = Math.max(1, call.longParam("page", 1));
        int from = (int) Math.min(families.size(), (page - 1) * size);
        int to = (int) Math.min(families.size(), from + size);
        JsonArray data = new JsonArray();
        for (ServerState.Family family : families.subList(from, to)) {
            data.add(familyJson(family));
        }
        return ok(list(data, families.size(), page, size));
    }

    /** family/room_list?page&size: the family rooms (live_type 3), live first, then visitors. */
    private StubServer.Reply familyRoomList(StubServer.Call call) {
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (ServerState.Room room : state().rooms) {
            if (room.liveType == 3) rooms.add(room);
        }
        rooms.sort((a, b) -> a.live != b.live ? (a.live ? -1 : 1) : Integer.compare(b.visitorCount, a.visitorCount));
        long size = Math.max(1, call.longParam("size", 20));
        long page = Math.max(1, call.longParam("page", 1));
        int from = (int) Math.min(rooms.size(), (page - 1) * size);
        int to = (int) Math.min(rooms.size(), from + size);
        JsonArray data = new JsonArray();
        for (ServerState.Room room : rooms.subList(from, to)) {
            ServerState.User star = state().userById(room.starId);
            JsonObject item = new JsonObject();
            item.addProperty("_id", room.id);
            item.addProperty("xy_star_id", room.starId);
            item.addProperty("live", room.live);
            item.addProperty("visiter_count", room.visitorCount);
            item.addProperty("found_time", room.foundTime);
            item.addProperty("pic_url", room.picUrl);
            item.addProperty("name", room.title);
            if (star != null) {
                item.addProperty("nick_name", star.nickName);
                item.add("finance", financeJson(star));
            }
            data.add(item);
        }
        return ok(list(data, rooms.size(), page, size));
    }

    // ---------------------------------------------------------------- friends

    /** friend/list?access_token: the token's user's friends, as data.users. */
    private StubServer.Reply friendList(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonArray users = new JsonArray();
        for (long id : user.friends) {
            ServerState.User friend = state().userById(id);
            if (friend == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("_id", friend.id);
            item.addProperty("nick_name", friend.nickName);
            item.addProperty("pic", friend.pic);
            item.addProperty("live", state().roomOfStar(friend.id) != null && state().roomOfStar(friend.id).live);
            item.add("finance", financeJson(friend));
            users.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** DataListResult: data, count, all_page, is_end. */
    private static JsonObject list(JsonArray data, int count, long page, long size) {
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", count);
        long allPage = Math.max(1, (count + size - 1) / size);
        answer.addProperty("all_page", allPage);
        answer.addProperty("is_end", page >= allPage);
        return answer;
    }
}
