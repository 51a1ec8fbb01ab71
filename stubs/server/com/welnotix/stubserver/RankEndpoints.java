/*
 * Stand-in for the app's server: the rank boards of RankAPI (stars by beans received, users by
 * coins spent, stars by feathers and by songs) by day, week, month and all time, the week gift
 * rank of this week and last, and the wonder gift of today, yesterday and the days before
 * (WonderGiftAPI) with its stars and fans, a user's place among this month's spenders
 * (PublicAPI.getMyTuHaoRank), all counted from the state's records.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RankEndpoints {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** WonderGiftResult state: before, during and after the wonder hours. */
    private static final int BEFORE = 0;
    private static final int ONGOING = 1;
    private static final int AFTER = 2;

    private final StubServer server;

    RankEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // rank/KIND_RANGE/LIMIT on the APIConfig.getApiHost() host
        String[] ranges = {"day", "week", "month", "total"};
        for (String range : ranges) {
            routes.put("rank/star_" + range, call -> rank(Board.STAR, range, call));
            routes.put("rank/user_" + range, call -> rank(Board.USER, range, call));
            routes.put("rank/feather_" + range, call -> rank(Board.FEATHER, range, call));
            routes.put("rank/song_" + range, call -> rank(Board.SONG, range, call));
        }
        routes.put("show/today_special", call -> wonderGift(call, 0));
        routes.put("show/yesterday_special", call -> wonderGift(call, 1));
        routes.put("show/history_special", this::wonderHistory);
        routes.put("rank/week_gift_rank", this::weekGiftRank);
        routes.put("tuhaotop30/my_rank", this::richRank);
    }

    private ServerState state() {
        return server.state();
    }

    /** The boards: whose records count, and for whom. */
    private enum Board {
        /** Stars by beans received (gift_records cost). */
        STAR,
        /** All users by coins spent (gift_records cost). */
        USER,
        /** Stars by feathers received (feather_records count). */
        FEATHER,
        /** Stars by songs ordered from them (song_records count). */
        SONG
    }

    /**
     * A board: total from the users' finance for the star and user boards, the records of the
     * last 1/7/30 days (or all of them) otherwise. Users with nothing are left out; the first
     * LIMIT (path segment, default 99) are answered, best first, with rank from 1 and the amount
     * as num.
     */
    private StubServer.Reply rank(Board board, String range, StubServer.Call call) {
        long since = range.equals("day") ? DAY : range.equals("week") ? 7 * DAY : 30 * DAY;
        since = range.equals("total") ? 0 : System.currentTimeMillis() - since;
        List<ServerState.GiftRecord> records = board == Board.FEATHER ? state().featherRecords
                : board == Board.SONG ? state().songRecords : state().giftRecords;
        Map<ServerState.User, Long> amounts = new LinkedHashMap<ServerState.User, Long>();
        for (ServerState.User user : state().users) {
            if (board != Board.USER && state().roomOfStar(user.id) == null) continue;
            long amount = 0;
            if (range.equals("total") && board == Board.STAR) {
                amount = user.beanCountTotal;
            } else if (range.equals("total") && board == Board.USER) {
                amount = user.coinSpendTotal;
            } else {
                for (ServerState.GiftRecord record : records) {
                    if (record.time >= since && (board == Board.USER ? record.fromUserId : record.toUserId) == user.id) {
                        amount += board == Board.STAR || board == Board.USER ? record.cost : record.count;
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
        return ok(FamilyEndpoints.list(data, order.size(), 1, Math.max(1, limit)));
    }

    /**
     * tuhaotop30/my_rank?user_id: TuHaoTop30RankResult {data {ranking, yd_ranking}}: the user's
     * place among the users by coins spent on gifts this month, now and at the start of today (0
     * while the user has spent none). 30406 for an unknown user.
     */
    private StubServer.Reply richRank(StubServer.Call call) {
        ServerState.User user = state().userById(call.longParam("user_id", -1));
        if (user == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long today = RoomPanelEndpoints.startOfToday();
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(today);
        month.set(Calendar.DAY_OF_MONTH, 1);
        JsonObject data = new JsonObject();
        data.addProperty("ranking", spendPlace(user.id, month.getTimeInMillis(), Long.MAX_VALUE));
        data.addProperty("yd_ranking", spendPlace(user.id, month.getTimeInMillis(), today));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** The user's place by coins spent on gifts from since until before until (1 the most; 0 none spent). */
    private int spendPlace(long userId, long since, long until) {
        Map<Long, Long> spent = new LinkedHashMap<Long, Long>();
        for (ServerState.GiftRecord record : state().giftRecords) {
            if (record.time >= since && record.time < until && record.cost > 0) spent.merge(record.fromUserId, record.cost, Long::sum);
        }
        Long mine = spent.get(userId);
        if (mine == null) return 0;
        int place = 1;
        for (long other : spent.values()) {
            if (other > mine) place++;
        }
        return place;
    }

    /**
     * show/today_special/ROOM (daysBack 0) and show/yesterday_special (1): WonderGiftResult of
     * that day's wonder gift: state (0 before its hours, 1 during, 2 after; yesterday's is 2),
     * server_time, this_room_gift_count (how many of it ROOM's star got), data {start_time,
     * end_time, gift, top_list (stars by count, format_count), star2..4 with fan2..4 (the top
     * three stars and each one's biggest giver), star/fan (the first)}. 30406 when the day has
     * no wonder gift.
     */
    private StubServer.Reply wonderGift(StubServer.Call call, int daysBack) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, -daysBack);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(midnight.getTime());
        ServerState.WonderGift wonder = null;
        for (ServerState.WonderGift candidate : state().wonderGifts) {
            if (day.equals(candidate.day)) wonder = candidate;
        }
        ServerState.Gift gift = wonder == null ? null : state().giftById(wonder.giftId);
        if (gift == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long start = midnight.getTimeInMillis() + wonder.startTime;
        long end = midnight.getTimeInMillis() + wonder.endTime;
        long now = System.currentTimeMillis();
        Map<Long, Map<Long, Integer>> counts = giftCounts(gift.id, start, end);
        JsonObject answer = success();
        answer.add("data", wonderData(wonder, gift, counts));
        answer.addProperty("state", daysBack > 0 || now >= end ? AFTER : now >= start ? ONGOING : BEFORE);
        answer.addProperty("server_time", now);
        ServerState.Room room = state().roomById(StubServer.Call.toLong(call.segment(0), -1));
        Map<Long, Integer> roomCounts = room == null ? null : counts.get(room.starId);
        answer.addProperty("this_room_gift_count", roomCounts == null ? 0 : total(roomCounts));
        return ok(answer);
    }

    /**
     * show/history_special?page&size: HistoryWonderGift pages (DataListResult) of the wonder gifts
     * of today and the days before, newest first, each with its day (_id, yyyyMMdd) and the data
     * of show/yesterday_special counted within its hours.
     */
    private StubServer.Reply wonderHistory(StubServer.Call call) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = format.format(new Date());
        List<ServerState.WonderGift> days = new ArrayList<ServerState.WonderGift>();
        for (ServerState.WonderGift wonder : state().wonderGifts) {
            if (wonder.day != null && wonder.day.compareTo(today) <= 0 && state().giftById(wonder.giftId) != null) days.add(wonder);
        }
        days.sort((a, b) -> b.day.compareTo(a.day));
        return ok(FamilyEndpoints.page(days, call, 7, wonder -> {
            ServerState.Gift gift = state().giftById(wonder.giftId);
            long midnight = format.parse(wonder.day, new ParsePosition(0)).getTime();
            JsonObject data = wonderData(wonder, gift, giftCounts(gift.id, midnight + wonder.startTime, midnight + wonder.endTime));
            data.addProperty("_id", wonder.day.replace("-", ""));
            return data;
        }));
    }

    /** receiver -> (giver -> count) of a gift given from since until before until. */
    private Map<Long, Map<Long, Integer>> giftCounts(long giftId, long since, long until) {
        Map<Long, Map<Long, Integer>> counts = new LinkedHashMap<Long, Map<Long, Integer>>();
        for (ServerState.GiftRecord record : state().giftRecords) {
            if (record.giftId == giftId && record.time >= since && record.time < until) {
                counts.computeIfAbsent(record.toUserId, id -> new LinkedHashMap<Long, Integer>()).merge(record.fromUserId, record.count, Integer::sum);
            }
        }
        return counts;
    }

    /** WonderGiftResult's data: the wonder hours, the gift, top_list, star2..4 with fan2..4 and star/fan. */
    private JsonObject wonderData(ServerState.WonderGift wonder, ServerState.Gift gift, Map<Long, Map<Long, Integer>> counts) {
        List<Long> stars = new ArrayList<Long>(counts.keySet());
        stars.removeIf(id -> state().userById(id) == null);
        stars.sort((a, b) -> Integer.compare(total(counts.get(b)), total(counts.get(a))));
        JsonObject data = new JsonObject();
        data.addProperty("start_time", wonder.startTime);
        data.addProperty("end_time", wonder.endTime);
        JsonObject giftJson = new JsonObject();
        giftJson.addProperty("_id", gift.id);
        giftJson.addProperty("name", gift.name);
        giftJson.addProperty("coin_price", gift.coinPrice);
        giftJson.addProperty("pic_url", gift.picUrl);
        data.add("gift", giftJson);
        JsonArray top = new JsonArray();
        for (int i = 0; i < stars.size(); i++) {
            ServerState.User star = state().userById(stars.get(i));
            JsonObject item = new JsonObject();
            item.addProperty("_id", star.id);
            item.addProperty("nick_name", star.nickName);
            item.addProperty("format_count", String.valueOf(total(counts.get(star.id))));
            item.add("finance", financeJson(star));
            top.add(item);
            if (i < 3) {
                data.add("star" + (i + 2), starJson(star, total(counts.get(star.id))));
                data.add("fan" + (i + 2), fanJson(counts.get(star.id)));
                if (i == 0) {
                    data.add("star", starJson(star, total(counts.get(star.id))));
                    data.add("fan", fanJson(counts.get(star.id)));
                }
            }
        }
        data.add("top_list", top);
        return data;
    }

    /**
     * rank/week_gift_rank?week (1 this week, -1 last week; weeks from Monday 00:00):
     * WeekGiftRankResult {data[]}: each gift given that week, in the gift list's order, with the
     * star who received the most of it (_id, nick_name, pic, finance, count) and that star's
     * biggest giver of it (most_user, most_user_count).
     */
    private StubServer.Reply weekGiftRank(StubServer.Call call) {
        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(RoomPanelEndpoints.startOfToday());
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        if (call.longParam("week", 1) < 0) monday.add(Calendar.DAY_OF_MONTH, -7);
        long since = monday.getTimeInMillis();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        JsonArray data = new JsonArray();
        for (ServerState.Gift gift : state().gifts) {
            Map<Long, Map<Long, Integer>> counts = giftCounts(gift.id, since, monday.getTimeInMillis());
            counts.keySet().removeIf(id -> state().userById(id) == null);
            if (counts.isEmpty()) continue;
            long best = -1;
            for (long star : counts.keySet()) {
                if (best < 0 || total(counts.get(star)) > total(counts.get(best))) best = star;
            }
            ServerState.User star = state().userById(best);
            JsonObject item = new JsonObject();
            item.addProperty("_id", star.id);
            item.addProperty("nick_name", star.nickName);
            item.addProperty("pic", star.pic);
            item.add("finance", financeJson(star));
            item.addProperty("count", total(counts.get(best)));
            item.addProperty("gift_id", gift.id);
            item.addProperty("name", gift.name);
            item.addProperty("pic_url", gift.picUrl);
            item.addProperty("coin_price", gift.coinPrice);
            JsonObject fan = fanJson(counts.get(best));
            item.add("most_user", fan);
            item.addProperty("most_user_count", fan.has("count") ? fan.get("count").getAsLong() : 0);
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    private static int total(Map<Long, Integer> counts) {
        int total = 0;
        for (int count : counts.values()) {
            total += count;
        }
        return total;
    }

    /** HistoryWonderGift.WonderStar. */
    private JsonObject starJson(ServerState.User star, int count) {
        ServerState.Room room = state().roomOfStar(star.id);
        JsonObject json = new JsonObject();
        json.addProperty("_id", star.id);
        json.addProperty("nick_name", star.nickName);
        json.addProperty("pic", star.pic);
        json.addProperty("count", count);
        json.addProperty("bonus", 0);
        json.add("finance", financeJson(star));
        json.addProperty("followers", state().followerCount(star.id));
        if (room != null) {
            json.addProperty("live", room.live);
            json.addProperty("live_type", room.liveType);
            json.addProperty("pic_url", room.picUrl);
        }
        return json;
    }

    /** HistoryWonderGift.WonderFan: who gave a star the most of the gift. */
    private JsonObject fanJson(Map<Long, Integer> givers) {
        long best = -1;
        for (Map.Entry<Long, Integer> giver : givers.entrySet()) {
            if (state().userById(giver.getKey()) != null && (best < 0 || giver.getValue() > givers.get(best))) best = giver.getKey();
        }
        JsonObject json = new JsonObject();
        ServerState.User fan = state().userById(best);
        if (fan != null) {
            json.addProperty("_id", fan.id);
            json.addProperty("nick_name", fan.nickName);
            json.addProperty("pic", fan.pic);
            json.addProperty("count", givers.get(best));
            json.add("finance", financeJson(fan));
        }
        return json;
    }
}
