/*
 * Stand-in for the live room's socket.io server, as framework.modules.socket.SocketModule (its
 * address the socket_ip_v2 property), MessageSendUtils and LiveMessageParseUtils use it: a client
 * joins the room its URL names, chat goes to the room, watching changes the room's viewers, and the
 * HTTP endpoints push the room's events through push().
 */
package com.welnotix.stubserver;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class RoomSocket extends SocketStandIn {

    RoomSocket(StubServer server) {
        super(server);
    }

    @Override
    void register(SocketIOServer socket) {
        socket.addConnectListener(this::join);
        socket.addDisconnectListener(client -> watch(client, false));
        socket.addEventListener("message", JsonNode.class, (client, data, ack) -> receive(client, fromClient(data)));
    }

    private static String roomName(long roomId) {
        return "room_" + roomId;
    }

    /**
     * Sends a message to every client in the room (room id 0: in every room, as marquees go).
     * Endpoints call it through StubServer.pushToRoom after the write that causes the event.
     */
    void push(long roomId, JsonObject message) {
        SocketIOServer socket = socket();
        if (socket == null) return;
        if (roomId > 0) {
            socket.getRoomOperations(roomName(roomId)).sendEvent("message", toClient(message));
        } else {
            socket.getBroadcastOperations().sendEvent("message", toClient(message));
        }
    }

    /** Sends a message to the connections of one user in the room (the event names no receiver of its own). */
    void pushToUser(long roomId, long userId, JsonObject message) {
        SocketIOServer socket = socket();
        if (socket == null) return;
        for (SocketIOClient listener : socket.getRoomOperations(roomName(roomId)).getClients()) {
            if (userIdOf(listener) == userId) listener.sendEvent("message", toClient(message));
        }
    }

    /**
     * A connection joins the room of its URL's room_id (an unknown room, or a user the room has
     * kicked out for a time still running, is refused: disconnected); its access_token gives the
     * user it speaks as (none: a guest, who can watch but not chat).
     */
    private void join(SocketIOClient client) {
        synchronized (server) {
            ServerState.Room room = state().roomById(StubServer.Call.toLong(client.getHandshakeData().getSingleUrlParam("room_id"), -1));
            ServerState.User user = state().userByToken(client.getHandshakeData().getSingleUrlParam("access_token"));
            Long kickedUntil = room == null || user == null ? null : room.kicks.get(String.valueOf(user.id));
            if (room == null || (kickedUntil != null && kickedUntil > System.currentTimeMillis())) {
                client.disconnect();
                return;
            }
            client.set("room_id", room.id);
            if (user != null) client.set("user_id", user.id);
            client.joinRoom(roomName(room.id));
        }
    }

    private void receive(SocketIOClient client, JsonObject message) {
        JsonElement action = message.get("action");
        if (action == null || action.isJsonNull() || action.getAsString().isEmpty()) {
            if (message.has("msg")) chat(client, message);
        } else if (action.getAsString().equals("watch.start")) {
            watch(client, true);
        } else if (action.getAsString().equals("watch.end")) {
            watch(client, false);
        }
    }

    /**
     * watch.start counts the connection among the room's visitors and its user among the room's
     * viewers, watch.end (or leaving) no more.
     */
    private void watch(SocketIOClient client, boolean watching) {
        synchronized (server) {
            ServerState.Room room = state().roomById(roomIdOf(client));
            if (room == null || Boolean.TRUE.equals(client.get("watching")) == watching) return;
            client.set("watching", watching);
            room.visitorCount = Math.max(0, room.visitorCount + (watching ? 1 : -1));
            Long userId = client.get("user_id");
            if (userId != null && watching && !room.viewers.contains(userId)) room.viewers.add(userId);
            if (userId != null && !watching) room.viewers.remove(userId);
            save();
        }
    }

    /**
     * A chat message (Message.SendModel: msg {content, to}) from a signed-in user. A user the room
     * has shut up, or anyone but its star and admins while the whole room is shut up
     * (shutup_room_until), gets manage.shutup_ttl back and nothing is sent; the room's black words are
     * starred out. The message goes out as Message.ReceiveModel (from, to, content, room_id): to
     * the whole room, or, when msg.to is private, to the receiver's connections in the room only
     * (the sender's app shows its own private line).
     */
    private void chat(SocketIOClient client, JsonObject message) {
        synchronized (server) {
            ServerState.Room room = state().roomById(roomIdOf(client));
            ServerState.User sender = state().userById(userIdOf(client));
            JsonObject msg = message.get("msg").isJsonObject() ? message.getAsJsonObject("msg") : new JsonObject();
            String content = msg.has("content") && !msg.get("content").isJsonNull() ? msg.get("content").getAsString() : "";
            if (room == null || sender == null || content.trim().isEmpty()) return;
            Long shutUntil = room.shutups.get(String.valueOf(sender.id));
            long now = System.currentTimeMillis();
            if (room.shutupRoomUntil > now && sender.id != room.starId && !room.admins.contains(sender.id)) {
                shutUntil = Math.max(room.shutupRoomUntil, shutUntil == null ? 0 : shutUntil);
            }
            if (shutUntil != null && shutUntil > now) {
                JsonObject ttl = new JsonObject();
                ttl.addProperty("ttl", (shutUntil - now + 999) / 1000);
                client.sendEvent("message", toClient(event("manage.shutup_ttl", ttl)));
                return;
            }
            for (String word : room.blackWords) {
                if (!word.isEmpty()) content = content.replace(word, "*".repeat(word.length()));
            }
            JsonObject sentTo = msg.get("to") != null && msg.get("to").isJsonObject() ? msg.getAsJsonObject("to") : null;
            ServerState.User receiver = sentTo == null ? null : state().userById(sentTo.has("_id") ? sentTo.get("_id").getAsLong() : -1);
            boolean whisper = receiver != null && sentTo.has("private") && sentTo.get("private").getAsBoolean();
            JsonObject chat = new JsonObject();
            chat.add("from", userJson(sender, room));
            if (receiver != null) {
                JsonObject to = userJson(receiver, room);
                to.addProperty("private", whisper);
                chat.add("to", to);
            }
            chat.addProperty("content", content);
            chat.addProperty("private_message", whisper);
            chat.addProperty("room_id", room.id);
            if (!whisper) {
                push(room.id, chat);
                return;
            }
            pushToUser(room.id, receiver.id, chat);
        }
    }

    private static long roomIdOf(SocketIOClient client) {
        Long id = client.get("room_id");
        return id == null ? -1 : id;
    }

    /**
     * gift.notify (or gift.marquee) of a gift sent in a room, as Message.SendGiftModel reads it:
     * data {from, to, gift {_id, name, count, coin_price}, room_id, room_type}.
     */
    JsonObject giftEvent(String action, ServerState.User sender, ServerState.User receiver, ServerState.Gift gift, long count, ServerState.Room room) {
        JsonObject giftJson = new JsonObject();
        giftJson.addProperty("_id", gift.id);
        giftJson.addProperty("name", gift.name);
        giftJson.addProperty("count", count);
        giftJson.addProperty("coin_price", gift.coinPrice);
        JsonObject data = new JsonObject();
        data.add("from", userJson(sender, room));
        data.add("to", userJson(receiver, room));
        data.add("gift", giftJson);
        data.addProperty("room_id", room.id);
        data.addProperty("room_type", room.liveType);
        return event(action, data);
    }
}
