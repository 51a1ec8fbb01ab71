/*
 * Stand-in for the app's server: family topics and their comments (FamilyAPI topic/*: a topic,
 * its comments, writing a topic, a comment or a reply) and the official topics
 * (OfficialTopicAPI). Writing needs the picture code AuthCodeInputDialog shows, issued under the
 * access token.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class TopicEndpoints {

    /** cloudapi.ResultCode.ERROR_AUTHENTICATION: FamilyAddTopicActivity's "permission denied". */
    private static final int ERROR_AUTHENTICATION = 30301;
    private static final String ERROR_AUTHENTICATION_MSG = "授权失败";

    private final StubServer server;

    TopicEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("topic/info", this::topicInfo);
        routes.put("topic/info_official", this::officialTopicInfo);
        routes.put("topic/comment_list", this::commentList);
        routes.put("topic/add", this::addTopic);
        routes.put("topic/add_comment", call -> addComment(call, false));
        routes.put("topic/reply_comment", call -> addComment(call, true));
    }

    private ServerState state() {
        return server.state();
    }

    /** The comments of a topic, oldest first. */
    static List<ServerState.TopicComment> comments(ServerState state, long topicId) {
        List<ServerState.TopicComment> comments = new ArrayList<ServerState.TopicComment>();
        for (ServerState.TopicComment comment : state.topicComments) {
            if (comment.topicId == topicId && state.userById(comment.userId) != null) comments.add(comment);
        }
        return comments;
    }

    /** When a topic was last commented on, or written. */
    static long replyTime(ServerState state, ServerState.Topic topic) {
        long time = topic.time;
        for (ServerState.TopicComment comment : comments(state, topic.id)) {
            time = Math.max(time, comment.time);
        }
        return time;
    }

    private ServerState.Topic topic(String id) {
        long topicId = StubServer.Call.toLong(id, -1);
        for (ServerState.Topic topic : state().topics) {
            if (topic.id == topicId && state().userById(topic.userId) != null) return topic;
        }
        return null;
    }

    /**
     * topic/info?_id: TopicInfoResult {title, content, timestamp, nick_name, pic, finance (the
     * author)}; a deleted topic answers without them (the screens read that as deleted); 30406
     * for an unknown one.
     */
    private StubServer.Reply topicInfo(StubServer.Call call) {
        ServerState.Topic topic = topic(call.param("_id"));
        if (topic == null || topic.familyId == 0) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        if (!topic.deleted) {
            ServerState.User author = state().userById(topic.userId);
            data.addProperty("title", topic.title);
            data.addProperty("content", topic.content);
            data.addProperty("timestamp", topic.time);
            data.addProperty("nick_name", author.nickName);
            data.addProperty("pic", author.pic);
            data.add("finance", financeJson(author));
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** topic/info_official/ID: success for an official topic (family_id 0) that is not deleted; 30406 otherwise. */
    private StubServer.Reply officialTopicInfo(StubServer.Call call) {
        ServerState.Topic topic = topic(call.segment(0));
        if (topic == null || topic.familyId != 0 || topic.deleted) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        return ok();
    }

    /**
     * topic/comment_list?_id&size&page: the topic's comments, oldest first: {_id, content,
     * timestamp, nick_name, pic, finance, and for a reply reply_nick_name and quote_content (the
     * author and text of the comment it answers)}. 30406 (FamilyCommentsActivity's "topic
     * deleted") for a deleted or unknown topic.
     */
    private StubServer.Reply commentList(StubServer.Call call) {
        ServerState.Topic topic = topic(call.param("_id"));
        if (topic == null || topic.deleted) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        List<ServerState.TopicComment> comments = comments(state(), topic.id);
        long size = Math.max(1, call.longParam("size", 20));
        long page = Math.max(1, call.longParam("page", 1));
        JsonArray data = new JsonArray();
        for (long i = (page - 1) * size; i < comments.size() && i < page * size; i++) {
            ServerState.TopicComment comment = comments.get((int) i);
            ServerState.User author = state().userById(comment.userId);
            JsonObject item = new JsonObject();
            item.addProperty("_id", comment.id);
            item.addProperty("content", comment.content);
            item.addProperty("timestamp", comment.time);
            item.addProperty("nick_name", author.nickName);
            item.addProperty("pic", author.pic);
            item.add("finance", financeJson(author));
            for (ServerState.TopicComment quoted : comments) {
                if (quoted.id == comment.replyTo) {
                    item.addProperty("reply_nick_name", state().userById(quoted.userId).nickName);
                    item.addProperty("quote_content", quoted.content);
                }
            }
            data.add(item);
        }
        return ok(FamilyEndpoints.list(data, comments.size(), page, size));
    }

    /**
     * Checks the picture code sent as code against the one issued under the access token, which
     * is used up: a refusal (30419), or null.
     */
    private StubServer.Reply checkCode(StubServer.Call call) throws IOException {
        String issued = state().authCodes.remove(call.param("access_token"));
        server.save();
        if (issued == null || !issued.equalsIgnoreCase(String.valueOf(call.param("code")).trim())) {
            return fail(Codes.AUTH_CODE_ERROR, Codes.AUTH_CODE_ERROR_MSG);
        }
        return null;
    }

    /**
     * topic/add (POST) access_token, family_id, title, content, code: a member writes a topic in
     * the family. 30419 wrong picture code, 30301 not a member of that family, 30406 empty title
     * or content.
     */
    private StubServer.Reply addTopic(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        StubServer.Reply refused = checkCode(call);
        if (refused != null) return refused;
        ServerState.Family family = state().familyOf(user.id);
        if (family == null || family.id != call.longParam("family_id", -1)) return fail(ERROR_AUTHENTICATION, ERROR_AUTHENTICATION_MSG);
        String title = call.param("title");
        String content = call.param("content");
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState.Topic topic = new ServerState.Topic();
        for (ServerState.Topic other : state().topics) {
            topic.id = Math.max(topic.id, other.id);
        }
        topic.id++;
        topic.familyId = family.id;
        topic.userId = user.id;
        topic.title = title;
        topic.content = content;
        topic.time = System.currentTimeMillis();
        state().topics.add(topic);
        server.save();
        return ok();
    }

    /**
     * topic/add_comment (POST) access_token, _id (the topic), content, code; topic/reply_comment
     * the same with _id the comment answered. 30419 wrong picture code, 30406 empty content, an
     * unknown comment or a deleted or unknown topic.
     */
    private StubServer.Reply addComment(StubServer.Call call, boolean reply) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        StubServer.Reply refused = checkCode(call);
        if (refused != null) return refused;
        ServerState.TopicComment comment = new ServerState.TopicComment();
        ServerState.Topic topic = null;
        if (reply) {
            for (ServerState.TopicComment quoted : state().topicComments) {
                if (quoted.id == StubServer.Call.toLong(call.param("_id"), -1)) {
                    comment.replyTo = quoted.id;
                    topic = topic(String.valueOf(quoted.topicId));
                }
            }
        } else {
            topic = topic(call.param("_id"));
        }
        String content = call.param("content");
        if (topic == null || topic.deleted || content == null || content.trim().isEmpty()) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        for (ServerState.TopicComment other : state().topicComments) {
            comment.id = Math.max(comment.id, other.id);
        }
        comment.id++;
        comment.topicId = topic.id;
        comment.userId = user.id;
        comment.content = content;
        comment.time = System.currentTimeMillis();
        state().topicComments.add(comment);
        server.save();
        return ok();
    }
}
