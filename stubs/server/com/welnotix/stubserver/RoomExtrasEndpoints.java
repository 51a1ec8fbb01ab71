/*
 * Stand-in for the app's server: a live room's side requests (the star PK shown over the room,
 * today's share awards, binding an email before a mobile show, the chat's emotion pack, the slot
 * machine's pulls), as cloudapi.GameAPI, PublicAPI, UserSystemAPI and ShowConfig.getEmotionUrl
 * call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.RoomPanelEndpoints.room;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RoomExtrasEndpoints {

    /** The emotion sets the chat unpacks (EmoticonUtils.Type: file prefix, count); the numbers are zero-padded to the count's digits. */
    private static final String[] EMOTION_PREFIXES = {"gif_expression_", "gif_meme_expression_", "gif_vip_expression_"};
    private static final int[] EMOTION_COUNTS = {80, 36, 37};
    /** The slot machine's rockers: the coins a pull costs (Enums.HammerType thresholds). */
    private static final int[] EGG_PRICES = {100, 250, 500};
    /** Side of a placeholder emotion picture (px). */
    private static final int EMOTION_SIZE = 24;

    /** The emotion pack, built at its first request (the same for every server). */
    private static byte[] emotionPack;

    private final StubServer server;

    RoomExtrasEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("pk/room_info", this::starPk);
        routes.put("user/share_awards_today", this::shareAwards);
        routes.put("user/bind_email", this::bindEmail);
        routes.put("resource/emotion.zip", RoomExtrasEndpoints::emotionPack);
        for (int price : EGG_PRICES) {
            routes.put("egg/open" + price, call -> openEgg(call, price));
        }
    }

    /**
     * egg/openPRICE/TOKEN/STAR: a pull of the slot machine's rocker of that price (Enums.HammerType:
     * 100 wood, 250 iron, 500 gold) in the star's room costs PRICE coins and wins one reward drawn
     * at random from that rocker's list in the open_egg property ({"coin_PRICE": [{id, desc, count,
     * img}]}); a reward whose id is a gift's puts count of that gift in the bag. The room hears of
     * the win (egg.room), every room's marquee too (egg.all). 30412 short of coins, 30406 an
     * unknown star or no rewards for the rocker.
     */
    private StubServer.Reply openEgg(StubServer.Call call, int price) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = room(server.state(), StubServer.Call.toLong(call.segment(1), -1));
        JsonObject rewards = null;
        try {
            rewards = JsonParser.parseString(server.state().properties.getOrDefault("open_egg", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a table of rewards: none
        }
        JsonArray rocker = rewards == null || !rewards.has("coin_" + price) ? new JsonArray() : rewards.getAsJsonArray("coin_" + price);
        if (room == null || rocker.size() == 0) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!RoomPanelEndpoints.spend(user, price)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        JsonObject reward = rocker.get(ThreadLocalRandom.current().nextInt(rocker.size())).getAsJsonObject();
        String key = reward.get("id").getAsString();
        ServerState.Gift gift = server.state().giftById(StubServer.Call.toLong(key, -1));
        if (gift != null) user.bag.merge(String.valueOf(gift.id), reward.get("count").getAsInt(), Integer::sum);
        server.save();
        JsonObject winner = new JsonObject();
        winner.addProperty("_id", user.id);
        winner.addProperty("nick_name", user.nickName);
        winner.addProperty("vip_type", user.vipExpires > System.currentTimeMillis() ? user.vip : 0);
        JsonObject win = new JsonObject();
        win.add("user", winner);
        win.addProperty("cost", price);
        win.addProperty("reward_key", key);
        win.addProperty("room_id", room.id);
        server.pushToRoom(room.id, SocketStandIn.eventWithDataD("egg.room", win));
        server.pushToRoom(0, SocketStandIn.eventWithDataD("egg.all", win));
        return ok();
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * pk/room_info?room_id: StarRoomPkResult {data {pk {total, star, vs_star}}} while the room has a
     * pk_room_id: each side {_id (room), pic, nick_name, curr = the coins it still needs to reach
     * total, gifts received since pk_start counting}; no pk otherwise.
     */
    private StubServer.Reply starPk(StubServer.Call call) {
        ServerState.Room room = room(state(), call.longParam("room_id", -1));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        ServerState.Room rival = room.pkRoomId == 0 ? null : state().roomById(room.pkRoomId);
        if (rival != null) {
            JsonObject pk = new JsonObject();
            pk.addProperty("total", room.pkTotal);
            pk.add("star", pkSide(room, room.pkStart, room.pkTotal));
            pk.add("vs_star", pkSide(rival, room.pkStart, room.pkTotal));
            data.add("pk", pk);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    private JsonObject pkSide(ServerState.Room room, long since, long total) {
        ServerState.User star = state().userById(room.starId);
        long received = 0;
        for (ServerState.GiftRecord record : state().giftRecords) {
            if (record.roomId == room.id && record.toUserId == room.starId && record.time >= since) received += record.cost;
        }
        JsonObject side = new JsonObject();
        side.addProperty("_id", room.id);
        side.addProperty("pic", star == null ? null : star.pic);
        side.addProperty("nick_name", star == null ? null : star.nickName);
        side.addProperty("curr", Math.max(0, total - received));
        return side;
    }

    /**
     * user/share_awards_today/TOKEN: ShareAwardsData {data {"1".."6": true while that share target's
     * award has not been given today (share_award_days)}}.
     */
    private StubServer.Reply shareAwards(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String today = RoomGiftEndpoints.day(System.currentTimeMillis());
        JsonObject data = new JsonObject();
        for (int target = 1; target <= 6; target++) {
            data.addProperty(String.valueOf(target), !today.equals(user.shareAwardDays.get(String.valueOf(target))));
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** user/bind_email/TOKEN?email: the user's email; 30406 not an address, 30434 another user's. */
    private StubServer.Reply bindEmail(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String email = call.param("email");
        if (email == null || !email.contains("@")) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        for (ServerState.User other : state().users) {
            if (other != user && email.equalsIgnoreCase(other.email)) return fail(Codes.EMAIL_EXIST, Codes.EMAIL_EXIST_MSG);
        }
        user.email = email;
        server.save();
        return ok();
    }

    /**
     * resource/emotion.zip: a zip of the chat's emotion pictures, named as EmoticonUtils looks them
     * up (gif_expression_00.gif ...): placeholders, one solid disc each, its hue telling it from
     * the others of its set, its brightness telling the sets apart.
     */
    private static synchronized StubServer.Reply emotionPack(StubServer.Call call) throws IOException {
        if (emotionPack == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (int set = 0; set < EMOTION_PREFIXES.length; set++) {
                    int digits = String.valueOf(EMOTION_COUNTS[set]).length();
                    for (int i = 0; i < EMOTION_COUNTS[set]; i++) {
                        zip.putNextEntry(new ZipEntry(EMOTION_PREFIXES[set] + String.format("%0" + digits + "d", i) + ".gif"));
                        zip.write(disc(Color.getHSBColor((float) i / EMOTION_COUNTS[set], 0.8f, 1f - 0.25f * set)));
                        zip.closeEntry();
                    }
                }
            }
            emotionPack = bytes.toByteArray();
        }
        return new StubServer.Reply(200, "application/zip", emotionPack);
    }

    private static byte[] disc(Color color) throws IOException {
        BufferedImage image = new BufferedImage(EMOTION_SIZE, EMOTION_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setColor(color);
        graphics.fillOval(0, 0, EMOTION_SIZE, EMOTION_SIZE);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }
}
