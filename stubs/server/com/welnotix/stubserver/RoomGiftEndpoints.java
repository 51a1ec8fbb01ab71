/*
 * Stand-in for the app's server: a live room's gifts beside the plain gift (bell gifts, the
 * fortune bag, red packets sent and grabbed, feathers collected and sent, the free gifts of the
 * day's tasks and the mobile rooms' grab gift, the festival's dice), as cloudapi.GiftAPI,
 * LiveAPI and MobileLiveAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.RoomPanelEndpoints.room;
import static com.welnotix.stubserver.RoomPanelEndpoints.spend;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RoomGiftEndpoints {

    /** Seconds a red packet stays in its room. */
    static final long RED_PACKET_SECONDS = 300;
    /** The text RequestUtils.grabRedPacket signs a grab with, after room, packet and user id. */
    private static final String RED_PACKET_SALT = "RED_PACKET_SALT_PLACEHOLDER";
    /** Feathers come one per this many minutes in the app, at most FEATHERS_A_DAY a day (UserFeatherView's hint). */
    private static final long FEATHER_MINUTES = 10;
    private static final int FEATHERS_A_DAY = 10;

    private final StubServer server;

    RoomGiftEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("bell/send", this::sendBell);
        routes.put("fortune/send_fortune", this::sendFortune);
        routes.put("redpacket/send", this::sendRedPacket);
        routes.put("activity/room_packet", this::roomRedPacket);
        routes.put("redpacket/drawPrize", this::grabRedPacket);
        routes.put("feather/amass", this::amassFeathers);
        routes.put("feather/send", this::sendFeather);
        routes.put("userfreegift/my_free_gift", this::myFreeGifts);
        routes.put("userfreegift/receive_login_free_gift", call -> receiveFreeGift(call, "login"));
        routes.put("userfreegift/receive_view_free_gift", call -> receiveFreeGift(call, "view"));
        routes.put("userfreegift/receive_speak_free_gift", call -> receiveFreeGift(call, "speak"));
        routes.put("userfreegift/receive_follow_free_gift", call -> receiveFreeGift(call, "follow"));
        routes.put("userfreegift/record_speak_times", this::recordSpeech);
        routes.put("userfreegift/consume_free_gift", this::giveFreeGift);
        routes.put("memeda/time", this::grabGiftTime);
        routes.put("memeda/send", this::grabGift);
        routes.put("laodongjie/status", this::festival);
    }

    private ServerState state() {
        return server.state();
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** The receiver gets the coins the sender paid for count of the gift as beans; the room's spend ranks count it. */
    private void give(ServerState.User sender, ServerState.User receiver, ServerState.Room room, ServerState.Gift gift, long count, long cost) {
        receiver.beanCount += cost;
        receiver.beanCountTotal += cost;
        ServerState.GiftRecord record = record(sender, receiver, room, (int) count);
        record.giftId = gift.id;
        record.cost = cost;
        state().giftRecords.add(record);
    }

    /** A record of count things from one user to another (none: 0) in the room, for the ranks. */
    static ServerState.GiftRecord record(ServerState.User from, ServerState.User to, ServerState.Room room, int count) {
        ServerState.GiftRecord record = new ServerState.GiftRecord();
        record.time = System.currentTimeMillis();
        record.fromUserId = from.id;
        record.toUserId = to == null ? 0 : to.id;
        record.roomId = room.id;
        record.count = count;
        return record;
    }

    /**
     * bell/send?access_token&room_id&gift_id&to_id&count: a bell gift (one marked bell) as
     * room/send_gift gives one: 30412 when the coins don't reach, 30406 for an unknown room,
     * receiver, a gift not marked bell or a count below 1.
     */
    private StubServer.Reply sendBell(StubServer.Call call) throws IOException {
        ServerState.User sender = state().userByToken(call.param("access_token"));
        if (sender == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        ServerState.Gift gift = state().giftById(call.longParam("gift_id", -1));
        ServerState.User receiver = room == null ? null : state().userById(call.longParam("to_id", room.starId));
        long count = call.longParam("count", 1);
        if (gift == null || !gift.bell || receiver == null || receiver == sender || count < 1) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!spend(sender, gift.coinPrice * count)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        give(sender, receiver, room, gift, count, gift.coinPrice * count);
        server.save();
        // As a gift: the room's chat shows it, every room's marquee too.
        server.pushToRoom(room.id, server.roomSocket().giftEvent("bell.notify", sender, receiver, gift, count, room));
        server.pushToRoom(0, server.roomSocket().giftEvent("bell.marquee", sender, receiver, gift, count, room));
        return ok();
    }

    /**
     * fortune/send_fortune/TOKEN/ROOM?count: count fortune bags, priced as the state's
     * fortune_gift_id, to the room's star; 30412 when the coins don't reach, 30406 without such a gift.
     */
    private StubServer.Reply sendFortune(StubServer.Call call) throws IOException {
        ServerState.User sender = state().userByToken(call.segment(0));
        if (sender == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        ServerState.Gift gift = state().giftById(state().fortuneGiftId);
        ServerState.User star = room == null ? null : state().userById(room.starId);
        long count = call.longParam("count", 1);
        if (gift == null || star == null || star == sender || count < 1) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!spend(sender, gift.coinPrice * count)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        give(sender, star, room, gift, count, gift.coinPrice * count);
        server.save();
        return ok();
    }

    /**
     * redpacket/send?access_token&room_id&id (gift)&count: the sender pays the gift's price times
     * count; the room gets a red packet of count prizes of the gift's price each, for
     * RED_PACKET_SECONDS. 30412 when the coins don't reach, 30406 for an unknown room or a gift
     * not marked red_packet.
     */
    private StubServer.Reply sendRedPacket(StubServer.Call call) throws IOException {
        ServerState.User sender = state().userByToken(call.param("access_token"));
        if (sender == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        ServerState.Gift gift = state().giftById(call.longParam("id", -1));
        long count = call.longParam("count", 1);
        if (room == null || gift == null || !gift.redPacket || count < 1) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!spend(sender, gift.coinPrice * count)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        ServerState.RedPacket packet = new ServerState.RedPacket();
        packet.time = System.currentTimeMillis();
        packet.roomId = room.id;
        packet.fromUserId = sender.id;
        packet.giftId = gift.id;
        packet.count = (int) count;
        packet.price = gift.coinPrice;
        packet.expireTime = packet.time + RED_PACKET_SECONDS * 1000;
        state().redPackets.add(packet);
        ServerState.GiftRecord record = record(sender, null, room, (int) count);
        record.giftId = gift.id;
        record.cost = gift.coinPrice * count;
        state().giftRecords.add(record);
        server.save();
        // The room fetches its open packet again (red_packet.notify); every room's marquee names
        // the sender and the room's star (red_packet.marquee, read from data_d).
        JsonObject notice = new JsonObject();
        notice.add("from", server.roomSocket().userJson(sender, room));
        notice.addProperty("price", gift.coinPrice);
        notice.addProperty("count", count);
        notice.addProperty("gift_id", gift.id);
        server.pushToRoom(room.id, SocketStandIn.event("red_packet.notify", notice));
        ServerState.User star = state().userById(room.starId);
        if (star != null) {
            JsonObject rooms = new JsonObject();
            rooms.addProperty("_id", room.id);
            rooms.addProperty("nick_name", star.nickName);
            rooms.add("finance", financeJson(star));
            JsonObject marquee = new JsonObject();
            marquee.add("from", server.roomSocket().userJson(sender, room));
            marquee.add("rooms", rooms);
            marquee.addProperty("gift_id", gift.id);
            marquee.addProperty("count", count);
            server.pushToRoom(0, SocketStandIn.eventWithDataD("red_packet.marquee", marquee));
        }
        return ok();
    }

    /** The room's newest red packet that has prizes and time left, or null. */
    private ServerState.RedPacket openPacket(long roomId) {
        ServerState.RedPacket open = null;
        for (ServerState.RedPacket packet : state().redPackets) {
            if (packet.roomId == roomId && packet.expireTime > System.currentTimeMillis() && packet.grabbed.size() < packet.count) {
                open = packet;
            }
        }
        return open;
    }

    /**
     * activity/room_packet?room_id: RedPacketGiftInfoResult of the room's open red packet: count
     * (prizes left), expire_time (seconds left), timestamp (its id), price, data.from_user.user_pic;
     * no data when none is open.
     */
    private StubServer.Reply roomRedPacket(StubServer.Call call) {
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject answer = success();
        ServerState.RedPacket packet = openPacket(room.id);
        if (packet != null) {
            ServerState.User sender = state().userById(packet.fromUserId);
            answer.addProperty("count", packet.count - packet.grabbed.size());
            answer.addProperty("expire_time", (packet.expireTime - System.currentTimeMillis()) / 1000);
            answer.addProperty("timestamp", packet.time);
            answer.addProperty("price", packet.price);
            JsonObject fromUser = new JsonObject();
            fromUser.addProperty("user_pic", sender == null ? null : sender.pic);
            JsonObject data = new JsonObject();
            data.add("from_user", fromUser);
            answer.add("data", data);
        }
        return ok(answer);
    }

    /**
     * redpacket/drawPrize?access_token&room_id&s: one prize of the room's open red packet, for a
     * user in the room's viewers, once each; s = MD5 of room id, packet timestamp, user id and the
     * app's salt. 30511 wrong s, 30512 the sender's own packet, 30513 none left (or already
     * grabbed), 30515 not in the room.
     */
    private StubServer.Reply grabRedPacket(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState.RedPacket packet = openPacket(room.id);
        if (packet == null || packet.grabbed.containsKey(String.valueOf(user.id))) {
            return fail(Codes.RED_PACKET_EMPTY, Codes.RED_PACKET_EMPTY_MSG);
        }
        if (!md5("" + room.id + packet.time + user.id + RED_PACKET_SALT).equals(call.param("s"))) {
            return fail(Codes.RED_PACKET_SIGN_ERROR, Codes.RED_PACKET_SIGN_ERROR_MSG);
        }
        if (packet.fromUserId == user.id) return fail(Codes.RED_PACKET_OWN, Codes.RED_PACKET_OWN_MSG);
        if (!room.viewers.contains(user.id)) return fail(Codes.RED_PACKET_NOT_IN_ROOM, Codes.RED_PACKET_NOT_IN_ROOM_MSG);
        packet.grabbed.put(String.valueOf(user.id), packet.price);
        user.coinCount += packet.price;
        server.save();
        return ok();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * feather/amass/TOKEN: FeatherInfoResult {data {feather_count}}. The app asks every minute
     * while the user is online: a feather comes for each FEATHER_MINUTES since the last one (the
     * first ask starts the clock), FEATHERS_A_DAY a day at most.
     */
    private StubServer.Reply amassFeathers(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        long now = System.currentTimeMillis();
        if (!day(now).equals(user.featherDay)) {
            user.featherDay = day(now);
            user.featherDayCount = 0;
        }
        long period = FEATHER_MINUTES * 60 * 1000;
        if (user.featherTime == 0) {
            user.featherTime = now;
        }
        long due = (now - user.featherTime) / period;
        if (due > 0) {
            long given = Math.min(due, FEATHERS_A_DAY - user.featherDayCount);
            user.featherCount += (int) Math.max(given, 0);
            user.featherDayCount += (int) Math.max(given, 0);
            user.featherTime += due * period;
        }
        server.save();
        JsonObject data = new JsonObject();
        data.addProperty("feather_count", user.featherCount);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** feather/send/TOKEN/ROOM: one feather to the room's star (feather_receive_total, feather_records); 30406 with none held. */
    private StubServer.Reply sendFeather(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), StubServer.Call.toLong(call.segment(1), -1));
        ServerState.User star = room == null ? null : state().userById(room.starId);
        if (star == null || user.featherCount < 1) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.featherCount--;
        star.featherReceiveTotal++;
        state().featherRecords.add(record(user, star, room, 1));
        server.save();
        JsonObject feather = new JsonObject();
        feather.addProperty("_id", user.id);
        feather.addProperty("nick_name", user.nickName);
        server.pushToRoom(room.id, SocketStandIn.event("gift.feather", feather));
        return ok();
    }

    // ---------------------------------------------------------------- free gifts

    /** The free-gift tasks and their gifts, from the "free_gift" property the app reads too (FreeGiftConfig). */
    private Map<?, ?> freeGiftConfig() {
        String json = state().properties.get("free_gift");
        Map<?, ?> config = json == null ? null : new Gson().fromJson(json, Map.class);
        return config == null ? new HashMap<String, Object>() : config;
    }

    private int freeGiftsFor(String task) {
        Object number = freeGiftConfig().get(task + "_number");
        return number instanceof Number ? ((Number) number).intValue() : 0;
    }

    /** Starts the user's free-gift day: tasks taken and chat lines count from today. */
    private static void freeGiftDay(ServerState.User user) {
        String today = day(System.currentTimeMillis());
        if (!today.equals(user.freeGiftDay)) {
            user.freeGiftDay = today;
            user.freeGiftTasks.clear();
            user.speakTimes = 0;
        }
    }

    private static boolean isNewUser(ServerState.User user) {
        return day(user.registerTime).equals(day(System.currentTimeMillis()));
    }

    /**
     * userfreegift/my_free_gift?access_token: MyFreeGiftInfoResult {my_free_gift {amount,
     * status_map (1 taken today, else 0)}, new_user (registered today), can_receive_follow (follows
     * a star), can_receive_speak (spoke today)}.
     */
    private StubServer.Reply myFreeGifts(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        freeGiftDay(user);
        server.save();
        JsonObject statusMap = new JsonObject();
        for (String task : new String[] {"new_user_login", "login", "speak", "follow", "view_5mins", "view_10mins", "view_20mins", "view_30mins"}) {
            statusMap.addProperty(task + "_status", user.freeGiftTasks.contains(task) ? 1 : 0);
        }
        JsonObject mine = new JsonObject();
        mine.addProperty("amount", user.freeGiftAmount);
        mine.add("status_map", statusMap);
        JsonObject answer = success();
        answer.add("my_free_gift", mine);
        answer.addProperty("new_user", isNewUser(user));
        answer.addProperty("can_receive_follow", !user.following.isEmpty());
        answer.addProperty("can_receive_speak", user.speakTimes > 0);
        return ok(answer);
    }

    /**
     * userfreegift/receive_login|view|speak|follow_free_gift?access_token[&time_mins]: the task's
     * free gifts (FreeGiftConfig's numbers) once a day. 30307 taken already; 32004 not done yet (no
     * chat line today, no star followed, less than time_mins since entering the room); 32000 no
     * room entered; 30406 an unknown time.
     */
    private StubServer.Reply receiveFreeGift(StubServer.Call call, String kind) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        freeGiftDay(user);
        String task = kind;
        String config = kind;
        if (kind.equals("login") && isNewUser(user)) {
            task = "new_user_login";
            config = "new";
        } else if (kind.equals("view")) {
            long minutes = call.longParam("time_mins", -1);
            if (minutes != 5 && minutes != 10 && minutes != 20 && minutes != 30) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
            if (user.enterRoomTime == 0) return fail(Codes.FREE_GIFT_GET_USERINFO_ERROR, Codes.FREE_GIFT_GET_USERINFO_ERROR_MSG);
            if (System.currentTimeMillis() - user.enterRoomTime < minutes * 60 * 1000) return fail(Codes.FREE_GIFT_NOT_READY, Codes.FREE_GIFT_NOT_READY_MSG);
            task = "view_" + minutes + "mins";
            config = "time_" + minutes;
        } else if ((kind.equals("speak") && user.speakTimes == 0) || (kind.equals("follow") && user.following.isEmpty())) {
            return fail(Codes.FREE_GIFT_NOT_READY, Codes.FREE_GIFT_NOT_READY_MSG);
        }
        if (user.freeGiftTasks.contains(task)) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
        user.freeGiftTasks.add(task);
        user.freeGiftAmount += freeGiftsFor(config);
        server.save();
        return ok();
    }

    /** userfreegift/record_speak_times?access_token: one more chat line today. */
    private StubServer.Reply recordSpeech(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        freeGiftDay(user);
        user.speakTimes++;
        server.save();
        return ok();
    }

    /**
     * userfreegift/consume_free_gift?access_token&room_id&user_id&comsume_amount: free gifts given
     * to user_id in the room (its free-gift rank counts them); 30406 when fewer are held, for an
     * unknown room or receiver, or an amount below 1.
     */
    private StubServer.Reply giveFreeGift(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        ServerState.User receiver = room == null ? null : state().userById(call.longParam("user_id", room.starId));
        long amount = call.longParam("comsume_amount", 0);
        if (receiver == null || amount < 1 || amount > user.freeGiftAmount) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.freeGiftAmount -= (int) amount;
        ServerState.GiftRecord record = record(user, receiver, room, (int) amount);
        Object giftId = freeGiftConfig().get("gift_id");
        record.giftId = giftId instanceof Number ? ((Number) giftId).longValue() : 0;
        state().freeGiftRecords.add(record);
        server.save();
        return ok();
    }

    // ---------------------------------------------------------------- mobile rooms' grab gift

    private JsonObject grabGiftJson(ServerState.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("time", Math.max(1, user.memedaNext - System.currentTimeMillis()));
        data.addProperty("t", user.memedaNext);
        ServerState.Gift gift = state().giftById(state().memedaGiftId);
        if (gift != null) {
            JsonObject giftJson = new JsonObject();
            giftJson.addProperty("id", gift.id);
            giftJson.addProperty("name", gift.name);
            giftJson.addProperty("img", gift.picUrl);
            data.add("gift", giftJson);
        }
        return data;
    }

    /**
     * memeda/time?access_token&room_id: FreeGiftInfoResult {data {time (ms until the user may grab
     * the state's memeda_gift_id; the first ask starts memeda_seconds), t, gift}}; 30406 for an
     * unknown room or no such gift, 32003 when the room is not live.
     */
    private StubServer.Reply grabGiftTime(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null || state().giftById(state().memedaGiftId) == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!room.live) return fail(Codes.FREE_GIFT_NOT_LIVE, Codes.FREE_GIFT_NOT_LIVE_MSG);
        if (user.memedaNext == 0) {
            user.memedaNext = System.currentTimeMillis() + state().memedaSeconds * 1000;
            server.save();
        }
        JsonObject answer = success();
        answer.add("data", grabGiftJson(user));
        return ok(answer);
    }

    /**
     * memeda/send?access_token&room_id&smid&p&s: one memeda gift into the bag once its time has
     * come, the next memeda_seconds later (s is signed with a key the app keeps hidden: not
     * checked); 32004 too early, 32003 the room not live.
     */
    private StubServer.Reply grabGift(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        ServerState.Gift gift = state().giftById(state().memedaGiftId);
        if (room == null || gift == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!room.live) return fail(Codes.FREE_GIFT_NOT_LIVE, Codes.FREE_GIFT_NOT_LIVE_MSG);
        long now = System.currentTimeMillis();
        if (user.memedaNext == 0 || now < user.memedaNext) return fail(Codes.FREE_GIFT_NOT_READY, Codes.FREE_GIFT_NOT_READY_MSG);
        user.bag.merge(String.valueOf(gift.id), 1, Integer::sum);
        user.memedaNext = now + state().memedaSeconds * 1000;
        server.save();
        JsonObject answer = success();
        answer.add("data", grabGiftJson(user));
        return ok(answer);
    }

    /** laodongjie/status?access_token: FestivalInfoResult {dice_count}: the user's festival dice. */
    private StubServer.Reply festival(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject answer = success();
        answer.addProperty("dice_count", user.diceCount);
        return ok(answer);
    }
}
