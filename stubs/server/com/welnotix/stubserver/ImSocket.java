/*
 * Stand-in for the private messages' socket.io server, as framework.modules.socket.IMSocketModule
 * (its address ShowConfig.getImSocketUrl()), ConversationActivity and IMUtils use it: a message
 * sent (message.send) reaches the receiver's connections as message.receive, waits in the state
 * while the receiver is offline and comes as message.history when they connect, and is refused
 * where the receiver shields private chat or has black-listed the sender.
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
                history.add(receiveJson(message));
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
                BroadcastOperations inbox = socket().getRoomOperations(inboxName(receiver.id));
                if (inbox.getClients().isEmpty()) {
                    receiver.imInbox.add(kept);
                    save();
                } else {
                    inbox.sendEvent("message", toClient(receiveJson(kept)));
                }
            }
        }
    }

    private static void refuse(SocketIOClient client, JsonObject message, int code, String msg) {
        JsonObject answer = message.deepCopy();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        client.sendEvent("message", toClient(answer));
    }

    /** message.receive as IM.ReceiveMessage reads it: data {content, from, ts, seconds}. */
    private JsonObject receiveJson(ServerState.ImMessage message) {
        ServerState.User from = state().userById(message.fromId);
        JsonObject data = new JsonObject();
        data.addProperty("content", message.content);
        data.add("from", from == null ? new JsonObject() : userJson(from, null));
        data.addProperty("ts", message.ts);
        data.addProperty("seconds", message.seconds);
        return event("message.receive", data);
    }
}
