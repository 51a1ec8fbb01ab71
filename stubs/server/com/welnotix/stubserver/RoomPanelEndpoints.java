/*
 * Stand-in for the app's server: a live room's audience and rank panels (its viewers, its spend
 * ranks, its free-gift rank, the sofa seats and grabbing one with coins, the recommended-star
 * rank of the gift panel), as cloudapi.LiveAPI, PublicAPI, UserSystemAPI and GiftAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RoomPanelEndpoints {

    /** Sofa seats a room has (AudienceListView and MobileLiveSofaView show five). */
    static final int SOFA_SEATS = 5;
    /** Coins a grab must add to the seat's last bid (GrabSofaDialog's step). */
    static final long SOFA_STEP = 100;
    /** UserRole values the audience list carries as priv. */
    private static final int ROLE_STAR = 2;
    private static final int ROLE_NORMAL_USER = 3;

    private final StubServer server;

    RoomPanelEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("public/room_viewer", this::viewers);
        routes.put("app2/enter_room_report", this::enterRoom);
        for (String range : new String[] {"live", "month", "total"}) {
            routes.put("rank/room_user_" + range, call -> spendRank(call, range));
        }
        routes.put("rank/room_free_gift_rank", this::freeGiftRank);
        routes.put("public/room_sofa", this::sofas);
        for (int seat = 1; seat <= SOFA_SEATS; seat++) {
            final int number = seat;
            routes.put("live/grab_sofa" + seat, call -> grabSofa(call, number));
        }
        routes.put("recommstar/star_rank", this::recommendedStarRank);
    }

    private ServerState state() {
        return server.state();
    }

    /** The room with that id, else the room of the star with that id (the app sends either). */
    static ServerState.Room room(ServerState state, long id) {
        ServerState.Room room = state.roomById(id);
        return room != null ? room : state.roomOfStar(id);
    }

    /** A user as the room's lists show one: id, nick, picture, finance, VIP. */
    static JsonObject userJson(ServerState.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", user.id);
        json.addProperty("nick_name", user.nickName);
        json.addProperty("pic", user.pic);
        json.add("finance", financeJson(user));
        json.addProperty("vip", user.vipExpires > System.currentTimeMillis() ? user.vip : 0);
        return json;
    }

    /** Today's first millisecond, server time. */
    static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /** Spends coins: false (nothing changes) when the user holds fewer. */
    static boolean spend(ServerState.User user, long coins) {
        if (coins > user.coinCount) return false;
        user.coinCount -= coins;
        user.coinSpendTotal += coins;
        return true;
    }

    /**
     * public/room_viewer/ROOM?page&size: AudienceListResult {data {count, list}}: the users in the
     * room's viewers, each with priv (2 the star, 3 the others) and the coins spent in the room.
     */
    private StubServer.Reply viewers(StubServer.Call call) {
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(0), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        Map<Long, Long> spent = spendByUser(state().giftRecords, room.id, 0);
        long size = call.longParam("size", 100);
        JsonArray list = new JsonArray();
        for (Long id : room.viewers) {
            ServerState.User user = state().userById(id);
            if (user == null || list.size() >= size) continue;
            JsonObject item = userJson(user);
            item.addProperty("priv", user.id == room.starId ? ROLE_STAR : ROLE_NORMAL_USER);
            item.addProperty("coin_spend", spent.containsKey(user.id) ? spent.get(user.id) : 0);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", room.viewers.size());
        data.add("list", list);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * app2/enter_room_report?room_id&user_id&cid: a user who entered a room is among its viewers
     * (user 0, a guest, is not listed) and the time counts for the free gifts of watching.
     */
    private StubServer.Reply enterRoom(StubServer.Call call) throws IOException {
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.User user = state().userById(call.longParam("user_id", 0));
        if (user != null) {
            if (!room.viewers.contains(user.id)) room.viewers.add(user.id);
            user.enterRoomId = room.id;
            user.enterRoomTime = System.currentTimeMillis();
            server.save();
        }
        return ok();
    }

    /**
     * rank/room_user_live|month|total/ROOM?size: RankSpendResult, the users who spent most on
     * gifts in the room, in this show (since the room's live_start_time), this month or ever.
     */
    private StubServer.Reply spendRank(StubServer.Call call, String range) {
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(0), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long since = 0;
        if (range.equals("live")) {
            since = room.liveStartTime;
        } else if (range.equals("month")) {
            Calendar month = Calendar.getInstance();
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
            month.set(Calendar.MILLISECOND, 0);
            since = month.getTimeInMillis();
        }
        return rankAnswer(spendByUser(state().giftRecords, room.id, since), call.longParam("size", 20));
    }

    /** rank/room_free_gift_rank/ROOM: RankSpendResult of the free gifts given in the room, most first (coin_spend = gifts). */
    private StubServer.Reply freeGiftRank(StubServer.Call call) {
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(0), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        Map<Long, Long> given = new LinkedHashMap<Long, Long>();
        for (ServerState.GiftRecord record : state().freeGiftRecords) {
            if (record.roomId == room.id) given.merge(record.fromUserId, (long) record.count, Long::sum);
        }
        return rankAnswer(given, 100);
    }

    /** Coins each user spent on gifts in the room since the time (ms). */
    private static Map<Long, Long> spendByUser(List<ServerState.GiftRecord> records, long roomId, long since) {
        Map<Long, Long> spent = new LinkedHashMap<Long, Long>();
        for (ServerState.GiftRecord record : records) {
            if (record.roomId == roomId && record.time >= since && record.cost > 0) {
                spent.merge(record.fromUserId, record.cost, Long::sum);
            }
        }
        return spent;
    }

    private StubServer.Reply rankAnswer(Map<Long, Long> amounts, long size) {
        List<Map.Entry<Long, Long>> entries = new ArrayList<Map.Entry<Long, Long>>(amounts.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Long> entry : entries) {
            ServerState.User user = state().userById(entry.getKey());
            if (user == null || data.size() >= size) continue;
            JsonObject item = userJson(user);
            item.addProperty("pic_url", user.pic);
            item.addProperty("coin_spend", entry.getValue());
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", data.size());
        return ok(answer);
    }

    /** The coins that take a seat now: the state's sofa_price when empty, else its bid and SOFA_STEP more. */
    private long seatPrice(ServerState.Room room, int seat) {
        ServerState.Sofa sofa = room.sofas.get(String.valueOf(seat));
        return sofa == null ? state().sofaPrice : sofa.coinSpend + SOFA_STEP;
    }

    /**
     * public/room_sofa/ROOM: SofaListResult {data {sofa_list [{_id seat, user_id, base_coin_spend
     * (the price to take it)}], user_list}} of the taken seats (AudienceListView shows a seat the
     * list leaves out as empty).
     */
    private StubServer.Reply sofas(StubServer.Call call) {
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(0), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject answer = success();
        answer.add("data", sofaData(room));
        return ok(answer);
    }

    /** The room's taken seats as SofaListResult.Data reads them (public/room_sofa, the sofa.list push). */
    private JsonObject sofaData(ServerState.Room room) {
        JsonArray sofas = new JsonArray();
        JsonArray users = new JsonArray();
        for (int seat = 1; seat <= SOFA_SEATS; seat++) {
            ServerState.Sofa sofa = room.sofas.get(String.valueOf(seat));
            ServerState.User user = sofa == null ? null : state().userById(sofa.userId);
            if (user == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("_id", seat);
            item.addProperty("user_id", user.id);
            item.addProperty("base_coin_spend", seatPrice(room, seat));
            sofas.add(item);
            JsonObject holder = userJson(user);
            holder.addProperty("vip_type", holder.get("vip").getAsInt());
            users.add(holder);
        }
        JsonObject data = new JsonObject();
        data.add("sofa_list", sofas);
        data.add("user_list", users);
        return data;
    }

    /**
     * live/grab_sofaN/TOKEN/ROOM/HUNDREDS: seat N for HUNDREDS × 100 coins, if that reaches its
     * price (public/room_sofa); the last holder loses it. 30415 when the room is not live, 30406
     * for a bid below the price, 30412 when the coins don't reach.
     */
    private StubServer.Reply grabSofa(StubServer.Call call, int seat) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!room.live) return fail(Codes.LIVE_CLOSED, Codes.LIVE_CLOSED_MSG);
        long bid = StubServer.Call.toLong(call.segment(2), 0) * 100;
        if (bid < seatPrice(room, seat)) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!spend(user, bid)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        ServerState.Sofa sofa = new ServerState.Sofa();
        sofa.userId = user.id;
        sofa.coinSpend = bid;
        room.sofas.put(String.valueOf(seat), sofa);
        server.save();
        server.pushToRoom(room.id, SocketStandIn.eventWithDataD("sofa.list", sofaData(room)));
        return ok();
    }

    /**
     * recommstar/star_rank?id1=STAR: RecommStarResult {data {top_star {_id}, need_count}}: the star
     * who has received most of the state's recomm_star_gift_id today, and how many more of it the
     * star id1 needs to pass them (none without such a gift).
     */
    private StubServer.Reply recommendedStarRank(StubServer.Call call) {
        ServerState.Room room = room(state(), call.longParam("id1", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        Map<Long, Long> received = new LinkedHashMap<Long, Long>();
        for (ServerState.GiftRecord record : state().giftRecords) {
            if (record.giftId == state().recommStarGiftId && record.time >= startOfToday()) {
                received.merge(record.toUserId, (long) record.count, Long::sum);
            }
        }
        JsonObject data = new JsonObject();
        Map.Entry<Long, Long> top = null;
        for (Map.Entry<Long, Long> entry : received.entrySet()) {
            if (top == null || entry.getValue() > top.getValue()) top = entry;
        }
        if (top != null) {
            JsonObject topStar = new JsonObject();
            topStar.addProperty("_id", top.getKey());
            data.add("top_star", topStar);
            data.addProperty("need_count", top.getValue() - received.getOrDefault(room.starId, 0L) + 1);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }
}
