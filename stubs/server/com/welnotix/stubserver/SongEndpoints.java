/*
 * Stand-in for the app's server: ordering songs in a star's room (the star's song list, the songs
 * ordered and their answers, ordering one with coins), as cloudapi.SongOrderAPI calls them. The
 * star answers orders outside the app: a song's status (1 agreed, 2 refused) comes from the data
 * file.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.RoomPanelEndpoints.room;
import static com.welnotix.stubserver.RoomPanelEndpoints.spend;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class SongEndpoints {

    /** Coins a song costs in a room without a song_price (SongOrderActivity's price for a new star). */
    static final long DEFAULT_SONG_PRICE = 500;

    private final StubServer server;

    SongEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("song/preset_list", this::presetSongs);
        routes.put("song/ordered_list", this::orderedSongs);
        routes.put("song/order", this::order);
    }

    private ServerState state() {
        return server.state();
    }

    /** The room a song list id names: SongOrderActivity sends the star's id or the room's live id. */
    private ServerState.Room songRoom(String songListId) {
        for (ServerState.Room room : state().rooms) {
            if (room.liveId != null && room.liveId.equals(songListId)) return room;
        }
        return room(state(), StubServer.Call.toLong(songListId, -1));
    }

    /** song/preset_list?song_list_id: PresetSongsResult {data: the room's preset_songs}. */
    private StubServer.Reply presetSongs(StubServer.Call call) {
        ServerState.Room room = songRoom(call.param("song_list_id"));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonArray data = new JsonArray();
        for (String song : room.presetSongs) {
            data.add(song);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", data.size());
        return ok(answer);
    }

    /** song/ordered_list?song_list_id: OrderedSongsResult {data [{song_name, nick_name, timestamp, status}]}, newest first. */
    private StubServer.Reply orderedSongs(StubServer.Call call) {
        ServerState.Room room = songRoom(call.param("song_list_id"));
        if (room == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonArray data = new JsonArray();
        for (int i = state().songOrders.size() - 1; i >= 0; i--) {
            ServerState.SongOrder order = state().songOrders.get(i);
            if (order.roomId != room.id) continue;
            ServerState.User user = state().userById(order.userId);
            JsonObject item = new JsonObject();
            item.addProperty("song_name", order.songName);
            item.addProperty("nick_name", user == null ? null : user.nickName);
            item.addProperty("timestamp", order.timestamp);
            item.addProperty("status", order.status);
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", data.size());
        return ok(answer);
    }

    /**
     * song/order?access_token&song_id (the room's song list id)&name: a song ordered, waiting for
     * the star's answer (song_records counts it for the song rank), for the room's song_price coins
     * (else DEFAULT_SONG_PRICE). 30406 an empty name, an unknown room or a room not live; 30412
     * when the coins don't reach.
     */
    private StubServer.Reply order(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = songRoom(call.param("song_id"));
        String name = call.param("name");
        if (room == null || !room.live || name == null || name.trim().isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long price = room.songPrice > 0 ? room.songPrice : DEFAULT_SONG_PRICE;
        if (!spend(user, price)) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        ServerState.SongOrder order = new ServerState.SongOrder();
        order.id = state().songOrders.size() + 1;
        order.roomId = room.id;
        order.userId = user.id;
        order.songName = name.trim();
        order.timestamp = System.currentTimeMillis();
        order.cost = price;
        state().songOrders.add(order);
        ServerState.User star = state().userById(room.starId);
        if (star != null) state().songRecords.add(RoomGiftEndpoints.record(user, star, room, 1));
        server.save();
        return ok();
    }
}
