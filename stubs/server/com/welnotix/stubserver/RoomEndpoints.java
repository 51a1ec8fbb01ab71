/*
 * Stand-in for the app's server: the room endpoints (plaza and room lists, nearby, free-gift and
 * category rooms, following stars and the favourites list, the gift list, the bag, sending a
 * gift), as cloudapi.PublicAPI, MobileLiveAPI, UserSystemAPI and GiftAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class RoomEndpoints {

    private final StubServer server;

    RoomEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host: lists of rooms, answered as RoomListResult
        String[] lists = {"public/room_list", "public/new_room_list", "public/room_datagrand", "public/room_found_latest",
                "public/room_live_latest", "public/new_recomm_list", "public/user_recomm_list", "public/search",
                "public/room_by_ids"};
        for (String list : lists) {
            routes.put(list, call -> roomList(list, call));
        }
        // APIConfig.getCryoliteApiUrl() host ("/api/v2/homes")
        routes.put("homes", this::plazaHomes);
        // The plaza's recommended rooms again (PlazaListFragment.requestMemeRecommData)
        routes.put("app2/refresh_meme_recomm", this::plazaHomes);
        routes.put("public/nearby_rooms", this::nearbyRooms);
        routes.put("public/free_gift_recomm_list", this::freeGiftRooms);
        routes.put("public/category_rooms", this::categoryRooms);
        routes.put("user/following_list", this::favourites);
        routes.put("user/add_following", this::follow);
        routes.put("user/del_following", this::unfollow);
        routes.put("show/gift_list_v3", this::giftList);
        routes.put("user/bag_info", this::bag);
        routes.put("room/send_gift", this::sendGift);
        routes.put("room/bag_gift", this::sendBagGift);
    }

    private ServerState state() {
        return server.state();
    }

    // ---------------------------------------------------------------- room lists

    /**
     * The room lists. Filters, each only when sent: live=true (live rooms only), live_type above
     * 0 (that type; 0 is sent by callers that want every type), room_id, ids (separated by commas
     * or "_", by room or star id), keyword (in nick name, title or id), live_province/province
     * (the room's province or city, as the city chooser names it), tag, sbean/ebean (the star's
     * beans received in total, from sbean up to below ebean). Order:
     * sort=1 and public/room_found_latest newest first, public/room_live_latest latest live start
     * first, otherwise live rooms first, then visitors, then followers. page (from 1; 0 is the
     * first page too) and size (default 20) cut the page.
     */
    private StubServer.Reply roomList(String list, StubServer.Call call) {
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        String live = call.param("live");
        long liveType = call.longParam("live_type", 0);
        long roomId = call.longParam("room_id", -1);
        Set<Long> ids = null;
        if (call.param("ids") != null) {
            ids = new LinkedHashSet<Long>();
            for (String id : call.param("ids").split("[,_]")) {
                ids.add(StubServer.Call.toLong(id, -1));
            }
        }
        String keyword = call.param("keyword");
        String province = call.param("live_province") != null ? call.param("live_province") : call.param("province");
        String tag = call.param("tag");
        long beansFrom = call.longParam("sbean", Long.MIN_VALUE);
        long beansBelow = call.longParam("ebean", Long.MAX_VALUE);
        for (ServerState.Room room : state().rooms) {
            if ("true".equals(live) && !room.live) continue;
            if (liveType > 0 && room.liveType != liveType) continue;
            if (roomId >= 0 && room.id != roomId) continue;
            if (ids != null && !ids.contains(room.id) && !ids.contains(room.starId)) continue;
            if (keyword != null && !matches(room, keyword)) continue;
            if (province != null && !province.isEmpty() && !province.equals(room.province) && !province.equals(room.city)) continue;
            if (tag != null && !tag.isEmpty() && !room.tags.contains(tag)) continue;
            ServerState.User star = state().userById(room.starId);
            long beans = star == null ? 0 : star.beanCountTotal;
            if (beans < beansFrom || beans >= beansBelow) continue;
            rooms.add(room);
        }
        rooms.sort(orderFor(list, call));
        return ok(pageOf(rooms, call.longParam("page", 1), call.longParam("size", 20)));
    }

    private Comparator<ServerState.Room> orderFor(String list, StubServer.Call call) {
        if (list.equals("public/room_live_latest")) {
            return (a, b) -> Long.compare(b.liveStartTime, a.liveStartTime);
        }
        if (list.equals("public/room_found_latest") || "1".equals(call.param("sort"))) {
            return newestFirst();
        }
        return popularFirst();
    }

    private Comparator<ServerState.Room> newestFirst() {
        return (a, b) -> Long.compare(b.foundTime, a.foundTime);
    }

    private Comparator<ServerState.Room> popularFirst() {
        return (a, b) -> {
            if (a.live != b.live) return a.live ? -1 : 1;
            if (a.visitorCount != b.visitorCount) return Integer.compare(b.visitorCount, a.visitorCount);
            return Integer.compare(state().followerCount(b.starId), state().followerCount(a.starId));
        };
    }

    private boolean matches(ServerState.Room room, String keyword) {
        ServerState.User star = state().userById(room.starId);
        return String.valueOf(room.id).equals(keyword) || String.valueOf(room.starId).equals(keyword)
                || (room.title != null && room.title.contains(keyword))
                || (star != null && star.nickName != null && star.nickName.contains(keyword));
    }

    /** One page of rooms as DataListResult: data, count, all_page, lives, is_end. */
    private JsonObject pageOf(List<ServerState.Room> rooms, long page, long size) {
        if (size <= 0) size = 20;
        if (page <= 0) page = 1;
        int from = (int) Math.min(rooms.size(), (page - 1) * size);
        int to = (int) Math.min(rooms.size(), from + size);
        JsonArray data = new JsonArray();
        for (ServerState.Room room : rooms.subList(from, to)) {
            data.add(roomJson(room));
        }
        int lives = 0;
        for (ServerState.Room room : rooms) {
            if (room.live) lives++;
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", rooms.size());
        answer.addProperty("all_page", (rooms.size() + size - 1) / size);
        answer.addProperty("lives", lives);
        answer.addProperty("is_end", to >= rooms.size());
        return answer;
    }

    /** A room as RoomListResult.Data. */
    private JsonObject roomJson(ServerState.Room room) {
        ServerState.User star = state().userById(room.starId);
        JsonObject json = new JsonObject();
        json.addProperty("_id", room.id);
        json.addProperty("room_id", room.id);
        json.addProperty("star_id", room.starId);
        json.addProperty("xy_star_id", room.starId);
        json.addProperty("title", room.title);
        json.addProperty("live", room.live);
        json.addProperty("live_type", room.liveType);
        // room_by_ids answers UsersStatusResult too, which reads the type as room_type.
        json.addProperty("room_type", room.liveType);
        json.addProperty("nick_name", star == null ? null : star.nickName);
        json.addProperty("pic_url", room.picUrl != null ? room.picUrl : star == null ? null : star.pic);
        json.addProperty("cover_url", room.picUrl);
        json.addProperty("app_cover_url", room.appPicUrl != null ? room.appPicUrl : room.picUrl);
        json.addProperty("real_visitor_count", room.visitorCount);
        json.addProperty("fake_visitor_count", room.visitorCount);
        json.addProperty("format_fake_visitor_count", String.valueOf(room.visitorCount));
        json.addProperty("followers", state().followerCount(room.starId));
        json.addProperty("found_time", room.foundTime);
        json.addProperty("timestamp", room.liveStartTime);
        // The star block carries the week-star gifts (gift_week); the state has no week stars.
        json.add("star", new JsonObject());
        if (star != null) {
            json.add("finance", financeJson(star));
        }
        JsonObject location = new JsonObject();
        location.addProperty("province", room.province);
        location.addProperty("city", room.city);
        json.add("location", location);
        return json;
    }

    /**
     * homes (cryolite host): the plaza as PlazaData. top_rooms and user_recomm_list: live rooms,
     * most visited first; room_found_latest: every room, newest first; new_recomm_list: live
     * rooms other than mobile ones; app_room_list: live mobile rooms (live_type 2);
     * free_gift_recomm_list: live rooms whose star has had free gifts, most first; tags and
     * tag_list: the rooms' tags.
     */
    private StubServer.Reply plazaHomes(StubServer.Call call) {
        List<ServerState.Room> live = new ArrayList<ServerState.Room>();
        List<ServerState.Room> newest = new ArrayList<ServerState.Room>(state().rooms);
        Set<String> tags = new LinkedHashSet<String>();
        for (ServerState.Room room : state().rooms) {
            if (room.live) live.add(room);
            tags.addAll(room.tags);
        }
        live.sort(popularFirst());
        newest.sort(newestFirst());
        List<ServerState.Room> starLive = new ArrayList<ServerState.Room>();
        List<ServerState.Room> mobileLive = new ArrayList<ServerState.Room>();
        for (ServerState.Room room : live) {
            (room.liveType == 2 ? mobileLive : starLive).add(room);
        }
        JsonObject answer = success();
        answer.add("top_rooms", roomsJson(live));
        answer.add("room_found_latest", roomsJson(newest));
        answer.add("new_recomm_list", roomsJson(starLive));
        answer.add("app_room_list", roomsJson(mobileLive));
        answer.add("user_recomm_list", roomsJson(live));
        answer.add("free_gift_recomm_list", roomsJson(freeGiftRoomList()));
        JsonArray tagArray = new JsonArray();
        for (String tag : tags) {
            tagArray.add(tag);
        }
        answer.add("tags", tagArray);
        answer.add("tag_list", tagArray.deepCopy());
        return ok(answer);
    }

    /** public/free_gift_recomm_list: the live rooms whose star has had free gifts, most first, as RoomListResult. */
    private StubServer.Reply freeGiftRooms(StubServer.Call call) {
        List<ServerState.Room> rooms = freeGiftRoomList();
        return ok(pageOf(rooms, 1, Math.max(1, rooms.size())));
    }

    private List<ServerState.Room> freeGiftRoomList() {
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (ServerState.Room room : state().rooms) {
            if (room.live && room.freeGiftCount > 0) rooms.add(room);
        }
        rooms.sort((a, b) -> Integer.compare(b.freeGiftCount, a.freeGiftCount));
        return rooms;
    }

    /**
     * public/nearby_rooms?coordinate_x (longitude)&coordinate_y (latitude)&page&size: the live
     * rooms whose star's place is known (latitude/longitude not both 0), nearest first, as
     * RoomListResult, each with its distance from that position in km (dis); 30406 without a
     * position.
     */
    private StubServer.Reply nearbyRooms(StubServer.Call call) {
        double longitude;
        double latitude;
        try {
            longitude = Double.parseDouble(call.param("coordinate_x"));
            latitude = Double.parseDouble(call.param("coordinate_y"));
        } catch (NullPointerException | NumberFormatException e) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (ServerState.Room room : state().rooms) {
            if (room.live && (room.latitude != 0 || room.longitude != 0)) rooms.add(room);
        }
        rooms.sort(Comparator.comparingDouble(room -> distanceKm(latitude, longitude, room.latitude, room.longitude)));
        JsonObject answer = pageOf(rooms, call.longParam("page", 1), call.longParam("size", 20));
        for (JsonElement element : answer.getAsJsonArray("data")) {
            ServerState.Room room = state().roomById(element.getAsJsonObject().get("_id").getAsLong());
            element.getAsJsonObject().addProperty("dis", distanceKm(latitude, longitude, room.latitude, room.longitude));
        }
        return ok(answer);
    }

    /** Great-circle distance between two points, in kilometres. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * public/category_rooms?id: a category (competition) and its rooms as CompetitionInfoResult
     * {data {info {title, link_url, banner_pic_url}, rooms}}; 30406 unknown category.
     */
    private StubServer.Reply categoryRooms(StubServer.Call call) {
        long id = call.longParam("id", -1);
        ServerState.Category category = null;
        for (ServerState.Category candidate : state().categories) {
            if (candidate.id == id) category = candidate;
        }
        if (category == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (long roomId : category.roomIds) {
            ServerState.Room room = state().roomById(roomId);
            if (room != null) rooms.add(room);
        }
        JsonObject info = new JsonObject();
        info.addProperty("title", category.title);
        info.addProperty("link_url", category.linkUrl);
        info.addProperty("banner_pic_url", category.bannerPicUrl);
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("rooms", roomsJson(rooms));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    private JsonArray roomsJson(List<ServerState.Room> rooms) {
        JsonArray array = new JsonArray();
        for (ServerState.Room room : rooms) {
            array.add(roomJson(room));
        }
        return array;
    }

    // ---------------------------------------------------------------- favourites

    /** user/following_list/TOKEN: the followed stars as FavStar, "users" and "rooms". */
    private StubServer.Reply favourites(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonArray users = new JsonArray();
        JsonArray rooms = new JsonArray();
        for (long starId : user.following) {
            ServerState.User star = state().userById(starId);
            ServerState.Room room = state().roomOfStar(starId);
            if (star == null || room == null) continue;
            JsonObject starJson = new JsonObject();
            starJson.addProperty("_id", star.id);
            starJson.addProperty("nick_name", star.nickName);
            starJson.addProperty("pic", star.pic);
            starJson.add("finance", financeJson(star));
            users.add(starJson);
            JsonObject roomJson = new JsonObject();
            roomJson.addProperty("_id", room.id);
            roomJson.addProperty("xy_star_id", star.id);
            roomJson.addProperty("live_type", room.liveType);
            roomJson.addProperty("nick_name", star.nickName);
            roomJson.addProperty("live", room.live);
            roomJson.addProperty("pic_url", room.picUrl != null ? room.picUrl : star.pic);
            roomJson.addProperty("pic", star.pic);
            roomJson.addProperty("found_time", room.foundTime);
            roomJson.addProperty("visiter_count", room.visitorCount);
            roomJson.addProperty("timestamp", room.liveStartTime);
            roomJson.addProperty("followers", state().followerCount(star.id));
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

    /**
     * user/add_following/TOKEN/ID: follow the star whose user id or room id is ID. Refused (30406)
     * when there is no such star or it is the user; following again changes nothing.
     */
    private StubServer.Reply follow(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        long starId = starIdOf(StubServer.Call.toLong(call.segment(1), -1));
        if (starId < 0 || starId == user.id) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (!user.following.contains(starId)) {
            user.following.add(0, starId);
            server.save();
            JsonObject follower = new JsonObject();
            follower.addProperty("nick_name", user.nickName);
            server.pushToRoom(state().roomOfStar(starId).id, SocketStandIn.event("follow.notify", follower));
        }
        return ok();
    }

    /** user/del_following/TOKEN/ID: stop following; not following changes nothing. */
    private StubServer.Reply unfollow(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        long id = StubServer.Call.toLong(call.segment(1), -1);
        long starId = starIdOf(id);
        if (user.following.remove(Long.valueOf(starId)) || user.following.remove(Long.valueOf(id))) {
            server.save();
        }
        return ok();
    }

    /** The star user id for a star id or room id; -1 when there is no such star. */
    private long starIdOf(long id) {
        if (id < 0) return -1;
        ServerState.Room room = state().roomOfStar(id);
        if (room == null) room = state().roomById(id);
        return room == null || state().userById(room.starId) == null ? -1 : room.starId;
    }

    // ---------------------------------------------------------------- gifts

    /** show/gift_list_v3: the gifts and categories in the state, as GiftListResult. */
    private StubServer.Reply giftList(StubServer.Call call) {
        JsonArray gifts = new JsonArray();
        List<ServerState.Gift> sorted = new ArrayList<ServerState.Gift>(state().gifts);
        sorted.sort(Comparator.comparingInt(g -> g.order));
        for (ServerState.Gift gift : sorted) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", gift.id);
            json.addProperty("name", gift.name);
            json.addProperty("coin_price", gift.coinPrice);
            json.addProperty("category_id", gift.categoryId);
            json.addProperty("pic_url", gift.picUrl);
            json.addProperty("pic_pre_url", gift.picUrl);
            json.addProperty("for_sale", gift.forSale);
            json.addProperty("order", gift.order);
            gifts.add(json);
        }
        JsonArray categories = new JsonArray();
        for (ServerState.GiftCategory category : state().giftCategories) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", category.id);
            json.addProperty("name", category.name);
            categories.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("gifts", gifts);
        data.add("categories", categories);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** user/bag_info/TOKEN: the gifts held in the user's bag, as BagGiftResult. */
    private StubServer.Reply bag(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject bag = new JsonObject();
        for (Map.Entry<String, Integer> entry : user.bag.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                bag.addProperty(entry.getKey(), entry.getValue());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", user.id);
        data.add("bag", bag);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * room/send_gift/TOKEN/GIFT_ID/ROOM_ID?count&user_id: the sender pays the gift's price times
     * count in coins, the receiver (user_id, else the room's star) gets as many beans. Refused
     * with 30412 when the coins don't reach, 30406 for an unknown or unsold gift, unknown room or
     * receiver, or a count below 1.
     */
    private StubServer.Reply sendGift(StubServer.Call call) throws IOException {
        return giveGift(call, false);
    }

    /**
     * room/bag_gift/TOKEN/GIFT_ID/ROOM_ID?count&user_id: as send_gift, but the gifts come out of
     * the sender's bag instead of coins; refused with 30406 when the bag holds fewer.
     */
    private StubServer.Reply sendBagGift(StubServer.Call call) throws IOException {
        return giveGift(call, true);
    }

    private StubServer.Reply giveGift(StubServer.Call call, boolean fromBag) throws IOException {
        ServerState.User sender = state().userByToken(call.segment(0));
        if (sender == null) return tokenExpired();
        long first = StubServer.Call.toLong(call.segment(1), -1);
        long second = StubServer.Call.toLong(call.segment(2), -1);
        // GiftAPI declares gift then room, but its callers (RequestUtils.sendGiftWithRecord and
        // sendGiftWithStats) pass the room id first; take whichever order names a gift and a room.
        ServerState.Gift gift = state().giftById(first);
        ServerState.Room room = state().roomById(second);
        if (gift == null || room == null) {
            gift = state().giftById(second);
            room = state().roomById(first);
        }
        long count = call.longParam("count", 1);
        if (gift == null || (!fromBag && !gift.forSale) || room == null || count < 1) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState.User receiver = state().userById(call.longParam("user_id", room.starId));
        if (receiver == null || receiver == sender) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long cost = gift.coinPrice * count;
        String bagKey = String.valueOf(gift.id);
        if (fromBag) {
            Integer held = sender.bag.get(bagKey);
            if (held == null || held < count) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
            sender.bag.put(bagKey, (int) (held - count));
        } else {
            if (cost > sender.coinCount) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
            sender.coinCount -= cost;
            sender.coinSpendTotal += cost;
        }
        receiver.beanCount += cost;
        receiver.beanCountTotal += cost;
        ServerState.GiftRecord record = new ServerState.GiftRecord();
        record.time = System.currentTimeMillis();
        record.fromUserId = sender.id;
        record.toUserId = receiver.id;
        record.roomId = room.id;
        record.giftId = gift.id;
        record.count = (int) count;
        record.cost = fromBag ? 0 : cost;
        state().giftRecords.add(record);
        server.save();
        // The room sees the gift in its chat; unless the sender asked for none (marquee=no), every
        // room sees it in the marquee.
        server.pushToRoom(room.id, server.roomSocket().giftEvent("gift.notify", sender, receiver, gift, count, room));
        if (!"no".equals(call.param("marquee"))) {
            server.pushToRoom(0, server.roomSocket().giftEvent("gift.marquee", sender, receiver, gift, count, room));
        }
        return ok();
    }
}
