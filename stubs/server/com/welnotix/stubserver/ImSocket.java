/*
 * Stand-in for the private messages' socket.io server, as framework.modules.socket.IMSocketModule
 * (its address ShowConfig.getImSocketUrl()), ConversationActivity and IMUtils use it: a message
 * sent (message.send) reaches the receiver's connections as message.receive, waits in the state
 * while the receiver is offline and comes as message.history when they connect, and is refused
 * where the receiver shields private chat or has black-listed the sender. The server's own events
 * that IMUtils handles (a friend request, its acceptance, a friendship ended, a followed star
 * going live) reach a user the same way, pushed by the HTTP endpoints whose change causes them.
 */
package com.welnotix.stubserver;

import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ImSocket extends SocketStandIn {

    ImSocket(StubServer server) {
        super(server);
    }

    @Override
    void register(SocketIOServer socket) {
        socket.addConnectListener(this::connect);
        socket.addEventListener("message", JsonNode.class, (client, data, ack) -> receive(client, fromClient(data)));
    }

    private static String inboxName(long userId) {
        return "user_" + userId;
    }

    /**
     * A connection speaks as the user of its URL's accessToken (none or unknown: disconnected) and
     * gets the messages kept for that user, once, as message.history.
     */
    private void connect(SocketIOClient client) {
        synchronized (server) {
            ServerState.User user = state().userByToken(client.getHandshakeData().getSingleUrlParam("accessToken"));
            if (user == null) {
                client.disconnect();
                return;
            }
            client.set("user_id", user.id);
            client.joinRoom(inboxName(user.id));
            if (user.imInbox.isEmpty()) return;
            JsonArray history = new JsonArray();
            for (ServerState.ImMessage message : user.imInbox) {
                history.add(eventJson(message));
            }
            user.imInbox.clear();
            save();
            client.sendEvent("message", toClient(event("message.history", history)));
        }
    }

    /**
     * message.send (IM.SendMessage: data {to, content, seconds}). Refused, with the sent message
     * and the code back to the sender and nothing kept: 30406 for an unknown receiver or no
     * content, 30607 when the receiver has black-listed the sender, 30413 when the receiver
     * shields private chat.
     */
    private void receive(SocketIOClient client, JsonObject message) {
        if (!message.has("action") || !"message.send".equals(message.get("action").getAsString())) return;
        synchronized (server) {
            ServerState.User sender = state().userById(userIdOf(client));
            JsonObject data = message.get("data") != null && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
            ServerState.User receiver = state().userById(data.has("to") ? data.get("to").getAsLong() : -1);
            String content = data.has("content") && !data.get("content").isJsonNull() ? data.get("content").getAsString() : "";
            if (sender == null) return;
            if (receiver == null || content.isEmpty()) {
                refuse(client, message, Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
            } else if (receiver.blackList.contains(sender.id)) {
                refuse(client, message, Codes.ERROR_BLACKLIST, Codes.ERROR_BLACKLIST_MSG);
            } else if (receiver.shieldPrivateChat) {
                refuse(client, message, Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
            } else {
                ServerState.ImMessage kept = new ServerState.ImMessage();
                kept.fromId = sender.id;
                kept.content = content;
                kept.ts = System.currentTimeMillis();
                kept.seconds = data.has("seconds") ? data.get("seconds").getAsInt() : 0;
                sendToUser(receiver, kept);
            }
        }
    }

    /**
     * A server event (action: system.friend.add, system.friend.accept, system.friend.del,
     * system.liveOpen) about user fromId to user userId, now. The caller holds the server's lock.
     */
    void pushEvent(long userId, String action, long fromId) {
        ServerState.User receiver = state().userById(userId);
        if (receiver == null) return;
        ServerState.ImMessage event = new ServerState.ImMessage();
        event.action = action;
        event.fromId = fromId;
        event.ts = System.currentTimeMillis();
        sendToUser(receiver, event);
    }

    /** To the receiver's connections, or kept in its im_inbox while it has none. */
    private void sendToUser(ServerState.User receiver, ServerState.ImMessage message) {
        SocketIOServer socket = socket();
        BroadcastOperations inbox = socket == null ? null : socket.getRoomOperations(inboxName(receiver.id));
        if (inbox == null || inbox.getClients().isEmpty()) {
            receiver.imInbox.add(message);
            save();
        } else {
            inbox.sendEvent("message", toClient(eventJson(message)));
        }
    }

    private static void refuse(SocketIOClient client, JsonObject message, int code, String msg) {
        JsonObject answer = message.deepCopy();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        client.sendEvent("message", toClient(answer));
    }

    /**
     * A kept message as IMUtils reads it, its user from the state now: message.receive
     * (IM.ReceiveMessage) data {content, from, ts, seconds}; system.friend.add
     * (IM.FriendApplyMessage) the asker {_id, nick_name, pic_url, priv, finance, ts};
     * system.friend.accept and system.friend.del (IM.FriendAcceptMessage, FriendDeleteMessage) the
     * other side {_id, nick_name, pic, priv, finance, ts}; system.liveOpen (IM.SysLiveOpenMessage)
     * {title, image (the room's title and cover), ts, star {_id, nick_name, mm_no, pic, pic_url,
     * priv, finance}}.
     */
    private JsonObject eventJson(ServerState.ImMessage message) {
        ServerState.User from = state().userById(message.fromId);
        JsonObject user = from == null ? new JsonObject() : userJson(from, null);
        if (message.action == null) {
            JsonObject data = new JsonObject();
            data.addProperty("content", message.content);
            data.add("from", user);
            data.addProperty("ts", message.ts);
            data.addProperty("seconds", message.seconds);
            return event("message.receive", data);
        }
        if (message.action.equals("system.liveOpen")) {
            ServerState.Room room = state().roomOfStar(message.fromId);
            user.addProperty("mm_no", from == null ? 0 : from.prettyNum);
            user.addProperty("pic_url", room == null ? null : room.picUrl);
            JsonObject data = new JsonObject();
            data.addProperty("title", room == null ? null : room.title);
            data.addProperty("image", room == null ? null : room.picUrl);
            data.addProperty("ts", message.ts);
            data.add("star", user);
            return event(message.action, data);
        }
        user.addProperty("pic_url", from == null ? null : from.pic);
        user.addProperty("ts", message.ts);
        return event(message.action, user);
    }
}
