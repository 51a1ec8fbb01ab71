/*
 * Stand-in for the app's server: the families (FamilyAPI): lists and rank, a family's details,
 * stars, members, costs and topics, founding one, applying to join and leaving, the leaders'
 * apply list, settings, awards and the family rooms one follows; the friend list
 * (FriendAPI.getFriendList) and the server clock (PublicAPI.getTimeStamp) that the private chat
 * stamps its messages with.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class FamilyEndpoints {

    /** UserInfo family.family_priv and the leader tags of the member lists. */
    static final int PRIV_BIG_LEADER = 1;
    static final int PRIV_LEADER = 2;
    static final int PRIV_MEMBER = 3;
    /** family/change_priv: priv 2 makes a leader, 4 a plain member again. */
    private static final int PRIV_DEMOTE = 4;

    /** cloudapi.config.MemerApplyStatus. */
    static final int REFUSED = 1;
    static final int PASSED = 2;
    static final int UNTREATED = 3;
    private static final int DISMISSED = 4;
    private static final int KICKED_OUT = 5;
    private static final int QUIT = 6;
    private static final int WITHDRAWN = 7;

    /** cloudapi.ResultCode codes the family screens tell apart. */
    static final int PERMISSION_DENIED = 30413;
    private static final String PERMISSION_DENIED_MSG = "权限不足";
    private static final int VERIFYING = 30443;
    private static final String VERIFYING_MSG = "已提交申请，审核中";
    private static final int ALREADY_CREATED = 30442;
    private static final String ALREADY_CREATED_MSG = "已经创建了一个";
    private static final int UNMATCHED_NORM = 30612;
    private static final String UNMATCHED_NORM_MSG = "家族徽章不能为空或者长度不能大于2";
    private static final int VALUE_EXIST = 30307;
    private static final String VALUE_EXIST_MSG = "数据已经存在";

    private final StubServer server;

    FamilyEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("family/rank", this::familyRank);
        routes.put("family/list", this::familyList);
        routes.put("family/room_list", this::familyRoomList);
        routes.put("friend/list", this::friendList);
        routes.put("public/t_hex", call -> {
            JsonObject answer = success();
            answer.addProperty("data", Long.toHexString(System.currentTimeMillis() / 1000));
            return ok(answer);
        });
        routes.put("family/info", this::familyInfo);
        routes.put("family/room_info", this::familyRoomInfo);
        routes.put("family/star_list", this::starList);
        routes.put("family/star_rank", this::starRank);
        routes.put("family/member_list", this::memberList);
        routes.put("family/member_cost", this::memberCost);
        routes.put("family/topic_list", this::topicList);
        routes.put("family/create", this::create);
        routes.put("family/create_record", this::createRecords);
        routes.put("family/cancel_create", this::cancelCreate);
        routes.put("family/apply", this::apply);
        routes.put("family/cancel_apply", this::cancelApply);
        routes.put("family/my_apply", this::myApplies);
        routes.put("family/member_apply", this::myApplies);
        routes.put("family/apply_list", this::applyList);
        routes.put("family/handle_apply", this::handleApply);
        routes.put("family/exit", this::exit);
        routes.put("family/close", this::close);
        routes.put("family/kick", this::kick);
        routes.put("family/change_priv", this::changePriv);
        routes.put("family/edit", this::edit);
        routes.put("family/award_bag_count", this::awardBagCount);
        routes.put("family/award_records", this::awardRecords);
        routes.put("family/award", this::award);
        routes.put("family/following_rooms", this::followingRooms);
        routes.put("family/is_following", this::isFollowing);
        routes.put("family/add_following", call -> follow(call, true));
        routes.put("family/del_following", call -> follow(call, false));
    }

    private ServerState state() {
        return server.state();
    }

    // ---------------------------------------------------------------- shared

    /** A family's support: the total beans of its stars (members with a room). */
    private long support(ServerState.Family family) {
        long support = 0;
        for (long id : family.members) {
            ServerState.User member = state().userById(id);
            if (member != null && state().roomOfStar(id) != null) support += member.beanCountTotal;
        }
        return support;
    }

    private int starCount(ServerState.Family family) {
        int count = 0;
        for (long id : family.members) {
            if (state().roomOfStar(id) != null) count++;
        }
        return count;
    }

    /** Start of this week (Monday 00:00, server time), or of the week weeksBack before it. */
    static long weekStart(int weeksBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) calendar.add(Calendar.WEEK_OF_YEAR, -1);
        calendar.add(Calendar.WEEK_OF_YEAR, -weeksBack);
        return calendar.getTimeInMillis();
    }

    /** Coins userId spent (received, for stars) on gifts from since until before until. */
    private long giftSum(long userId, boolean received, long since, long until) {
        long sum = 0;
        for (ServerState.GiftRecord record : state().giftRecords) {
            if ((received ? record.toUserId : record.fromUserId) == userId && record.time >= since && record.time < until) {
                sum += record.cost;
            }
        }
        return sum;
    }

    /** This week's beans of the family's stars. */
    private long weekSupport(ServerState.Family family) {
        long support = 0;
        for (long id : family.members) {
            if (state().roomOfStar(id) != null) support += giftSum(id, true, weekStart(0), Long.MAX_VALUE);
        }
        return support;
    }

    private static int priv(ServerState.Family family, long userId) {
        return family.leaderId == userId ? PRIV_BIG_LEADER : family.leaders.contains(userId) ? PRIV_LEADER : PRIV_MEMBER;
    }

    /** The family the token's user leads (big leader or leader), or null. */
    private ServerState.Family ledFamily(ServerState.User user) {
        ServerState.Family family = state().familyOf(user.id);
        return family != null && priv(family, user.id) != PRIV_MEMBER ? family : null;
    }

    /** UserInfo's family {family_id, family_name, badge_name, week_support, timestamp, family_priv}, or null. */
    static JsonObject userFamilyJson(ServerState state, ServerState.User user) {
        ServerState.Family family = state.familyOf(user.id);
        if (family == null) return null;
        JsonObject json = new JsonObject();
        json.addProperty("family_id", family.id);
        json.addProperty("family_name", family.familyName);
        json.addProperty("badge_name", family.badgeName);
        json.addProperty("timestamp", family.foundTime);
        json.addProperty("family_priv", priv(family, user.id));
        return json;
    }

    /** FamilyMemberData {_id, nick_name, pic, finance, leader_tag (1 big leader, 2 leader, 0)}. */
    private JsonObject memberJson(ServerState.Family family, ServerState.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", user.id);
        json.addProperty("nick_name", user.nickName);
        json.addProperty("pic", user.pic);
        json.add("finance", financeJson(user));
        int priv = priv(family, user.id);
        json.addProperty("leader_tag", priv == PRIV_MEMBER ? 0 : priv);
        return json;
    }

    private List<ServerState.User> members(ServerState.Family family) {
        List<ServerState.User> members = new ArrayList<ServerState.User>();
        for (long id : family.members) {
            ServerState.User member = state().userById(id);
            if (member != null) members.add(member);
        }
        return members;
    }

    private JsonObject roomJson(ServerState.Room room, ServerState.Family family) {
        ServerState.User star = state().userById(room.starId);
        JsonObject item = new JsonObject();
        item.addProperty("_id", room.id);
        item.addProperty("xy_star_id", room.starId);
        item.addProperty("live", room.live);
        item.addProperty("visiter_count", room.visitorCount);
        item.addProperty("found_time", room.foundTime);
        item.addProperty("timestamp", room.liveStartTime);
        item.addProperty("pic_url", room.picUrl);
        item.addProperty("name", room.title);
        item.addProperty("followers", followerCount(room.id));
        if (star != null) {
            item.addProperty("nick_name", star.nickName);
            item.add("finance", financeJson(star));
        }
        if (family != null) {
            item.addProperty("family_id", family.id);
            item.addProperty("family_name", family.familyName);
            item.addProperty("badge_name", family.badgeName);
            item.addProperty("star_count", starCount(family));
        }
        return item;
    }

    private int followerCount(long familyRoomId) {
        int count = 0;
        for (ServerState.User user : state().users) {
            if (user.followedFamilyRooms.contains(familyRoomId)) count++;
        }
        return count;
    }

    private ServerState.Family familyOfRoom(long roomId) {
        for (ServerState.Family family : state().families) {
            if (family.roomId == roomId && roomId != 0) return family;
        }
        return null;
    }

    private JsonObject familyJson(ServerState.Family family) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", family.id);
        item.addProperty("family_name", family.familyName);
        item.addProperty("badge_name", family.badgeName);
        item.addProperty("family_pic", family.familyPic);
        item.addProperty("family_notice", family.familyNotice);
        item.addProperty("timestamp", family.foundTime);
        item.addProperty("member_count", family.members.size());
        item.addProperty("star_count", starCount(family));
        item.addProperty("rank_support", support(family));
        item.addProperty("week_support", weekSupport(family));
        item.addProperty("topic_count", topicCount(family));
        item.addProperty("leader_id", family.leaderId);
        ServerState.User leader = state().userById(family.leaderId);
        if (leader != null) {
            item.addProperty("leader_nick_name", leader.nickName);
            item.addProperty("leader_name", leader.nickName);
        }
        ServerState.Room room = state().roomById(family.roomId);
        if (room != null) item.add("room", roomJson(room, family));
        return item;
    }

    private int topicCount(ServerState.Family family) {
        int count = 0;
        for (ServerState.Topic topic : state().topics) {
            if (topic.familyId == family.id && !topic.deleted) count++;
        }
        return count;
    }

    private static StubServer.Reply denied() {
        return fail(PERMISSION_DENIED, PERMISSION_DENIED_MSG);
    }

    private static StubServer.Reply invalid() {
        return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
    }

    /** The items of page (from 1; 0 is the first too) of size, as a DataListResult. */
    static <T> JsonObject page(List<T> items, StubServer.Call call, long defaultSize, Function<T, JsonObject> toJson) {
        long size = Math.max(1, call.longParam("size", defaultSize));
        long page = Math.max(1, call.longParam("page", 1));
        int from = (int) Math.min(items.size(), (page - 1) * size);
        int to = (int) Math.min(items.size(), from + size);
        JsonArray data = new JsonArray();
        for (T item : items.subList(from, to)) {
            data.add(toJson.apply(item));
        }
        return list(data, items.size(), page, size);
    }

    /** DataListResult: data, count, all_page, is_end. */
    static JsonObject list(JsonArray data, int count, long page, long size) {
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", count);
        long allPage = Math.max(1, (count + size - 1) / size);
        answer.addProperty("all_page", allPage);
        answer.addProperty("is_end", page >= allPage);
        return answer;
    }

    private static JsonObject dataAnswer(JsonObject data) {
        JsonObject answer = success();
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- lists

    /** family/rank: every family, most support first, rank from 1. */
    private StubServer.Reply familyRank(StubServer.Call call) {
        List<ServerState.Family> families = new ArrayList<ServerState.Family>(state().families);
        families.sort((a, b) -> Long.compare(support(b), support(a)));
        JsonArray data = new JsonArray();
        for (int i = 0; i < families.size(); i++) {
            JsonObject item = familyJson(families.get(i));
            item.addProperty("rank", i + 1);
            data.add(item);
        }
        return ok(list(data, families.size(), 1, Math.max(1, families.size())));
    }

    /**
     * family/list?page&type: type 1 (hot) most support first, 3 (new) newest first, 2 (member
     * count) most members first; pages of size (20) from page 1 (0 is the first too).
     */
    private StubServer.Reply familyList(StubServer.Call call) {
        long type = call.longParam("type", 1);
        Comparator<ServerState.Family> order;
        if (type == 3) {
            order = (a, b) -> Long.compare(b.foundTime, a.foundTime);
        } else if (type == 2) {
            order = (a, b) -> Integer.compare(b.members.size(), a.members.size());
        } else {
            order = (a, b) -> Long.compare(support(b), support(a));
        }
        List<ServerState.Family> families = new ArrayList<ServerState.Family>(state().families);
        families.sort(order);
        return ok(page(families, call, 20, this::familyJson));
    }

    /** family/room_list?page&size: the family rooms (live_type 3), live first, then visitors. */
    private StubServer.Reply familyRoomList(StubServer.Call call) {
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (ServerState.Room room : state().rooms) {
            if (room.liveType == 3) rooms.add(room);
        }
        rooms.sort((a, b) -> a.live != b.live ? (a.live ? -1 : 1) : Integer.compare(b.visitorCount, a.visitorCount));
        return ok(page(rooms, call, 20, room -> roomJson(room, familyOfRoom(room.id))));
    }

    // ---------------------------------------------------------------- one family

    /**
     * family/info?family_id: FamilyInfoResult {_id, family_name, badge_name, family_pic,
     * family_notice, timestamp, leader_id, big_leader, leaders, member_count, star_count,
     * topic_count, week_support, family_room {_id, live}}; 30406 for an unknown family.
     */
    private StubServer.Reply familyInfo(StubServer.Call call) {
        ServerState.Family family = state().familyById(call.longParam("family_id", -1));
        if (family == null) return invalid();
        JsonObject data = familyJson(family);
        ServerState.User leader = state().userById(family.leaderId);
        if (leader != null) data.add("big_leader", memberJson(family, leader));
        JsonArray leaders = new JsonArray();
        for (long id : family.leaders) {
            ServerState.User user = state().userById(id);
            if (user != null) leaders.add(memberJson(family, user));
        }
        data.add("leaders", leaders);
        data.addProperty("family_push_status", 0);
        ServerState.Room room = state().roomById(family.roomId);
        JsonObject familyRoom = new JsonObject();
        familyRoom.addProperty("_id", family.roomId);
        familyRoom.addProperty("live", room != null && room.live);
        data.add("family_room", familyRoom);
        return ok(dataAnswer(data));
    }

    /**
     * family/room_info?room_id: FamilyRoomInfo of the family whose room it is, with that room as
     * room {_id, xy_star_id, live, live_end_time, greetings: its leave message}; 30406 otherwise.
     */
    private StubServer.Reply familyRoomInfo(StubServer.Call call) {
        ServerState.Room room = state().roomById(call.longParam("room_id", -1));
        ServerState.Family family = room == null ? null : familyOfRoom(room.id);
        if (family == null) return invalid();
        JsonObject data = familyJson(family);
        JsonArray leaders = new JsonArray();
        for (long id : family.leaders) {
            ServerState.User user = state().userById(id);
            if (user != null) leaders.add(memberJson(family, user));
        }
        data.add("leaders", leaders);
        ServerState.User leader = state().userById(family.leaderId);
        if (leader != null) data.add("big_leaders", memberJson(family, leader));
        JsonObject roomJson = new JsonObject();
        roomJson.addProperty("_id", room.id);
        roomJson.addProperty("xy_star_id", room.starId);
        roomJson.addProperty("live", room.live);
        roomJson.addProperty("live_end_time", room.liveEndTime);
        roomJson.addProperty("greetings", room.leaveMessage);
        data.add("room", roomJson);
        return ok(dataAnswer(data));
    }

    /**
     * family/star_list?family_id&page&size: the members with a room, live first, then most
     * beans; each its room (_id, pic_url, live, visiter_count, found_time, timestamp) and star
     * (xy_star_id, nick_name, pic, finance, followers, family). count is the family's members
     * and lives its stars live, as the family page's header reads them.
     */
    private StubServer.Reply starList(StubServer.Call call) {
        ServerState.Family family = state().familyById(call.longParam("family_id", -1));
        if (family == null) return invalid();
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (long id : family.members) {
            ServerState.Room room = state().roomOfStar(id);
            if (room != null && state().userById(id) != null) rooms.add(room);
        }
        rooms.sort((a, b) -> a.live != b.live ? (a.live ? -1 : 1)
                : Long.compare(state().userById(b.starId).beanCountTotal, state().userById(a.starId).beanCountTotal));
        JsonObject answer = page(rooms, call, 20, room -> {
            ServerState.User star = state().userById(room.starId);
            JsonObject item = roomJson(room, null);
            item.addProperty("pic", star.pic);
            item.addProperty("followers", state().followerCount(star.id));
            item.addProperty("live_type", room.liveType);
            item.add("family", userFamilyJson(state(), star));
            return item;
        });
        answer.addProperty("count", family.members.size());
        answer.addProperty("lives", rooms.stream().filter(room -> room.live).count());
        return ok(answer);
    }

    /**
     * family/star_rank?family_id&page: the family's stars by this week's beans (family_vc),
     * most first, rank from 1; pages of 20.
     */
    private StubServer.Reply starRank(StubServer.Call call) {
        ServerState.Family family = state().familyById(call.longParam("family_id", -1));
        if (family == null) return invalid();
        Map<ServerState.User, Long> beans = new LinkedHashMap<ServerState.User, Long>();
        for (ServerState.User member : members(family)) {
            if (state().roomOfStar(member.id) != null) beans.put(member, giftSum(member.id, true, weekStart(0), Long.MAX_VALUE));
        }
        List<ServerState.User> stars = new ArrayList<ServerState.User>(beans.keySet());
        stars.sort((a, b) -> Long.compare(beans.get(b), beans.get(a)));
        return ok(page(stars, call, 20, star -> {
            JsonObject item = new JsonObject();
            item.addProperty("_id", star.id);
            item.addProperty("star_id", star.id);
            item.addProperty("room", state().roomOfStar(star.id).id);
            item.addProperty("family_id", family.id);
            item.addProperty("nick_name", star.nickName);
            item.addProperty("pic", star.pic);
            item.addProperty("family_vc", beans.get(star));
            item.addProperty("num", beans.get(star));
            item.addProperty("rank", stars.indexOf(star) + 1);
            item.add("finance", financeJson(star));
            return item;
        }));
    }

    /** family/member_list?family_id&page&size: the members in the order they joined, with leader_tag. */
    private StubServer.Reply memberList(StubServer.Call call) {
        ServerState.Family family = state().familyById(call.longParam("family_id", -1));
        if (family == null) return invalid();
        return ok(page(members(family), call, 20, member -> memberJson(family, member)));
    }

    /**
     * family/member_cost?family_id: data {curr_rank, last_rank}: the members who spent coins on
     * gifts this week and last week (Monday to Sunday), most first, as family_cost with rank.
     */
    private StubServer.Reply memberCost(StubServer.Call call) {
        ServerState.Family family = state().familyById(call.longParam("family_id", -1));
        if (family == null) return invalid();
        JsonObject data = new JsonObject();
        data.add("curr_rank", costRank(family, weekStart(0), Long.MAX_VALUE));
        data.add("last_rank", costRank(family, weekStart(1), weekStart(0)));
        return ok(dataAnswer(data));
    }

    private JsonArray costRank(ServerState.Family family, long since, long until) {
        Map<ServerState.User, Long> costs = new LinkedHashMap<ServerState.User, Long>();
        for (ServerState.User member : members(family)) {
            long cost = giftSum(member.id, false, since, until);
            if (cost > 0) costs.put(member, cost);
        }
        List<ServerState.User> order = new ArrayList<ServerState.User>(costs.keySet());
        order.sort((a, b) -> Long.compare(costs.get(b), costs.get(a)));
        JsonArray rank = new JsonArray();
        for (ServerState.User member : order) {
            JsonObject item = memberJson(family, member);
            item.addProperty("family_cost", costs.get(member));
            item.addProperty("rank", rank.size() + 1);
            rank.add(item);
        }
        return rank;
    }

    /**
     * family/topic_list?family_id&page&size: the family's topics that are not deleted, latest
     * reply first: {_id, title, nick_name, finance (author), reply_time, reply_count}.
     */
    private StubServer.Reply topicList(StubServer.Call call) {
        long familyId = call.longParam("family_id", -1);
        if (state().familyById(familyId) == null) return invalid();
        List<ServerState.Topic> topics = new ArrayList<ServerState.Topic>();
        for (ServerState.Topic topic : state().topics) {
            if (topic.familyId == familyId && !topic.deleted && state().userById(topic.userId) != null) topics.add(topic);
        }
        topics.sort((a, b) -> Long.compare(TopicEndpoints.replyTime(state(), b), TopicEndpoints.replyTime(state(), a)));
        return ok(page(topics, call, 20, topic -> {
            ServerState.User author = state().userById(topic.userId);
            JsonObject item = new JsonObject();
            item.addProperty("_id", topic.id);
            item.addProperty("title", topic.title);
            item.addProperty("nick_name", author.nickName);
            item.add("finance", financeJson(author));
            item.addProperty("reply_time", TopicEndpoints.replyTime(state(), topic));
            item.addProperty("reply_count", TopicEndpoints.comments(state(), topic.id).size());
            return item;
        }));
    }

    // ---------------------------------------------------------------- founding a family

    /**
     * family/create?access_token&family_name&badge_name: an application to found a family, under
     * review (status 3), that costs family_create_price coins at once. 30612 badge empty or over
     * 2 characters, 30406 empty name, 30307 name taken, 30442 the user already leads a family,
     * 30443 an application is under review, 30413 the user is no star, 30412 too few coins.
     */
    private StubServer.Reply create(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        String name = call.param("family_name") == null ? "" : call.param("family_name").trim();
        String badge = call.param("badge_name") == null ? "" : call.param("badge_name").trim();
        if (badge.isEmpty() || badge.length() > 2) return fail(UNMATCHED_NORM, UNMATCHED_NORM_MSG);
        if (name.isEmpty()) return invalid();
        for (ServerState.Family family : state().families) {
            if (family.familyName != null && family.familyName.equals(name)) return fail(VALUE_EXIST, VALUE_EXIST_MSG);
        }
        ServerState.Family own = state().familyOf(user.id);
        if (own != null && own.leaderId == user.id) return fail(ALREADY_CREATED, ALREADY_CREATED_MSG);
        for (ServerState.FamilyCreateRecord record : state().familyCreateRecords) {
            if (record.userId == user.id && record.status == UNTREATED) return fail(VERIFYING, VERIFYING_MSG);
        }
        if (state().roomOfStar(user.id) == null) return denied();
        long price = state().familyCreatePrice;
        if (user.coinCount < price) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= price;
        user.coinSpendTotal += price;
        ServerState.FamilyCreateRecord record = new ServerState.FamilyCreateRecord();
        record.id = String.valueOf(state().familyCreateRecords.size() + 1);
        record.userId = user.id;
        record.familyName = name;
        record.badgeName = badge;
        record.cost = price;
        record.time = System.currentTimeMillis();
        state().familyCreateRecords.add(record);
        server.save();
        return ok();
    }

    /** family/create_record?access_token: the user's applications to found a family, [{record_id, status}]. */
    private StubServer.Reply createRecords(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.FamilyCreateRecord> records = new ArrayList<ServerState.FamilyCreateRecord>();
        for (ServerState.FamilyCreateRecord record : state().familyCreateRecords) {
            if (record.userId == user.id) records.add(record);
        }
        return ok(page(records, call, Math.max(1, records.size()), record -> {
            JsonObject item = new JsonObject();
            item.addProperty("record_id", record.id);
            item.addProperty("status", record.status);
            return item;
        }));
    }

    /** family/cancel_create?access_token&_id: withdraws the user's application under review (status 7); its coins come back. 30406 otherwise. */
    private StubServer.Reply cancelCreate(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        for (ServerState.FamilyCreateRecord record : state().familyCreateRecords) {
            if (record.id.equals(call.param("_id")) && record.userId == user.id && record.status == UNTREATED) {
                record.status = WITHDRAWN;
                user.coinCount += record.cost;
                user.coinSpendTotal -= record.cost;
                server.save();
                return ok();
            }
        }
        return invalid();
    }

    // ---------------------------------------------------------------- joining and leaving

    /**
     * family/apply?access_token&family_id: an untreated application to join. 30406 unknown
     * family, 30413 the user is in a family already, 30443 an application is untreated.
     */
    private StubServer.Reply apply(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = state().familyById(call.longParam("family_id", -1));
        if (family == null) return invalid();
        if (state().familyOf(user.id) != null) return denied();
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (apply.userId == user.id && apply.status == UNTREATED) return fail(VERIFYING, VERIFYING_MSG);
        }
        ServerState.FamilyApply apply = new ServerState.FamilyApply();
        apply.id = String.valueOf(state().familyApplies.size() + 1);
        apply.familyId = family.id;
        apply.userId = user.id;
        apply.time = System.currentTimeMillis();
        state().familyApplies.add(apply);
        server.save();
        return ok();
    }

    /** family/cancel_apply?access_token&_id: withdraws the user's untreated application (status 7); 30406 otherwise. */
    private StubServer.Reply cancelApply(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (apply.id.equals(call.param("_id")) && apply.userId == user.id && apply.status == UNTREATED) {
                apply.status = WITHDRAWN;
                server.save();
                return ok();
            }
        }
        return invalid();
    }

    /** family/my_apply and family/member_apply?access_token: the user's applications, oldest first: [{apply_id, apply_status, family_id, family_name}]. */
    private StubServer.Reply myApplies(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.FamilyApply> applies = new ArrayList<ServerState.FamilyApply>();
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (apply.userId == user.id) applies.add(apply);
        }
        return ok(page(applies, call, Math.max(1, applies.size()), apply -> {
            ServerState.Family family = state().familyById(apply.familyId);
            JsonObject item = new JsonObject();
            item.addProperty("apply_id", apply.id);
            item.addProperty("apply_status", apply.status);
            item.addProperty("family_id", apply.familyId);
            item.addProperty("family_name", family != null ? family.familyName : null);
            return item;
        }));
    }

    /**
     * family/apply_list?access_token: the applications to join the family the user leads,
     * untreated first, then newest: [{apply_id, xy_user_id, nick_name, applyer_pic, finance,
     * status}]; 30413 for one who leads no family.
     */
    private StubServer.Reply applyList(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = ledFamily(user);
        if (family == null) return denied();
        List<ServerState.FamilyApply> applies = new ArrayList<ServerState.FamilyApply>();
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (apply.familyId == family.id && (apply.status == UNTREATED || apply.status == PASSED || apply.status == REFUSED)
                    && state().userById(apply.userId) != null) {
                applies.add(apply);
            }
        }
        applies.sort((a, b) -> a.status != b.status ? (a.status == UNTREATED ? -1 : b.status == UNTREATED ? 1 : 0) : Long.compare(b.time, a.time));
        return ok(page(applies, call, Math.max(1, applies.size()), apply -> {
            ServerState.User applicant = state().userById(apply.userId);
            JsonObject item = new JsonObject();
            item.addProperty("apply_id", apply.id);
            item.addProperty("xy_user_id", applicant.id);
            item.addProperty("nick_name", applicant.nickName);
            item.addProperty("applyer_pic", applicant.pic);
            item.add("finance", financeJson(applicant));
            item.addProperty("status", apply.status);
            return item;
        }));
    }

    /**
     * family/handle_apply?access_token&_id&type: type 2 passes (the applicant joins), 1 refuses an
     * untreated application to the family the user leads. 30413 not a leader of it; 30406 no
     * such untreated application, another type, or the applicant joined another family since.
     */
    private StubServer.Reply handleApply(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = ledFamily(user);
        if (family == null) return denied();
        long type = call.longParam("type", 0);
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (!apply.id.equals(call.param("_id"))) continue;
            if (apply.familyId != family.id) return denied();
            if (apply.status != UNTREATED || (type != PASSED && type != REFUSED)) return invalid();
            if (type == PASSED) {
                if (state().familyOf(apply.userId) != null) return invalid();
                family.members.add(apply.userId);
            }
            apply.status = (int) type;
            server.save();
            return ok();
        }
        return invalid();
    }

    /** family/exit?access_token: leaves the user's family (status 6 on the passed application); 30406 in none, 30413 the big leader. */
    private StubServer.Reply exit(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = state().familyOf(user.id);
        if (family == null) return invalid();
        if (family.leaderId == user.id) return denied();
        leave(family, user.id, QUIT);
        server.save();
        return ok();
    }

    private void leave(ServerState.Family family, long userId, int status) {
        family.members.remove(userId);
        family.leaders.remove(userId);
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (apply.familyId == family.id && apply.userId == userId && apply.status == PASSED) apply.status = status;
        }
    }

    /** family/close?access_token: the big leader dismisses the family (its applications status 4); 30413 for anyone else. */
    private StubServer.Reply close(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = state().familyOf(user.id);
        if (family == null || family.leaderId != user.id) return denied();
        for (ServerState.FamilyApply apply : state().familyApplies) {
            if (apply.familyId == family.id && (apply.status == UNTREATED || apply.status == PASSED)) apply.status = DISMISSED;
        }
        state().families.remove(family);
        server.save();
        return ok();
    }

    /**
     * family/kick?access_token&user_id: a leader puts a member out (status 5). The big leader
     * may put out anyone but himself, a leader only plain members: 30413 otherwise; 30406 when
     * user_id is no member.
     */
    private StubServer.Reply kick(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = ledFamily(user);
        if (family == null) return denied();
        long target = call.longParam("user_id", -1);
        if (!family.members.contains(target)) return invalid();
        if (target == user.id || priv(family, target) <= priv(family, user.id)) return denied();
        leave(family, target, KICKED_OUT);
        server.save();
        return ok();
    }

    /** family/change_priv?access_token&user_id&priv: the big leader makes a member a leader (2) or a plain member again (4); 30413 for anyone else, 30406 otherwise. */
    private StubServer.Reply changePriv(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = state().familyOf(user.id);
        if (family == null || family.leaderId != user.id) return denied();
        long target = call.longParam("user_id", -1);
        long newPriv = call.longParam("priv", 0);
        if (!family.members.contains(target) || target == user.id || (newPriv != PRIV_LEADER && newPriv != PRIV_DEMOTE)) return invalid();
        family.leaders.remove(target);
        if (newPriv == PRIV_LEADER) family.leaders.add(target);
        server.save();
        return ok();
    }

    /** family/edit (POST) access_token, family_notice or family_pic: a leader sets them; 30413 for anyone else, 30406 when both are empty. */
    private StubServer.Reply edit(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = ledFamily(user);
        if (family == null) return denied();
        String notice = call.param("family_notice");
        String pic = call.param("family_pic");
        if ((notice == null || notice.trim().isEmpty()) && (pic == null || pic.isEmpty())) return invalid();
        if (notice != null && !notice.trim().isEmpty()) family.familyNotice = notice.trim();
        if (pic != null && !pic.isEmpty()) family.familyPic = pic;
        server.save();
        return ok();
    }

    // ---------------------------------------------------------------- awards

    /** family/award_bag_count?access_token: data {count}: the award packs of the family the user leads (0 for others). */
    private StubServer.Reply awardBagCount(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = ledFamily(user);
        JsonObject data = new JsonObject();
        data.addProperty("count", family != null ? family.awardBag : 0);
        return ok(dataAnswer(data));
    }

    /** family/award_records?access_token&page: the awards given in the user's family, newest first, pages of 20: [{_id, uid, nick_name, fid, count, timestamp}]. */
    private StubServer.Reply awardRecords(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = state().familyOf(user.id);
        List<ServerState.FamilyAward> awards = new ArrayList<ServerState.FamilyAward>();
        for (ServerState.FamilyAward award : state().familyAwards) {
            if (family != null && award.familyId == family.id) awards.add(0, award);
        }
        return ok(page(awards, call, 20, award -> {
            ServerState.User receiver = state().userById(award.userId);
            JsonObject item = new JsonObject();
            item.addProperty("_id", award.id);
            item.addProperty("uid", award.userId);
            item.addProperty("nick_name", receiver != null ? receiver.nickName : null);
            item.addProperty("fid", award.familyId);
            item.addProperty("count", award.count);
            item.addProperty("timestamp", award.time);
            return item;
        }));
    }

    /**
     * family/award?access_token&user_id&count: a leader gives count award packs out of the
     * family's bag to a member. 30413 no leader; 30406 no member, count under 1 or over the bag.
     */
    private StubServer.Reply award(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Family family = ledFamily(user);
        if (family == null) return denied();
        long target = call.longParam("user_id", -1);
        long count = call.longParam("count", 0);
        if (!family.members.contains(target) || count < 1 || count > family.awardBag) return invalid();
        family.awardBag -= count;
        ServerState.FamilyAward award = new ServerState.FamilyAward();
        award.id = state().familyAwards.size() + 1;
        award.familyId = family.id;
        award.userId = target;
        award.count = (int) count;
        award.time = System.currentTimeMillis();
        state().familyAwards.add(award);
        server.save();
        return ok();
    }

    // ---------------------------------------------------------------- followed family rooms

    /** family/following_rooms?access_token&page&size: the family rooms the user follows, latest first: [{_id, xy_star_id, live, visiter_count, found_time, pic_url, name}]. */
    private StubServer.Reply followingRooms(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.Room> rooms = new ArrayList<ServerState.Room>();
        for (long id : user.followedFamilyRooms) {
            ServerState.Room room = state().roomById(id);
            if (room != null) rooms.add(room);
        }
        return ok(page(rooms, call, 20, room -> roomJson(room, familyOfRoom(room.id))));
    }

    /** family/is_following?access_token&room_id: data {following}. */
    private StubServer.Reply isFollowing(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("following", user.followedFamilyRooms.contains(call.longParam("room_id", -1)));
        return ok(dataAnswer(data));
    }

    /** family/add_following and family/del_following?access_token&room_id: follows a family room (live_type 3; 30406 otherwise) or stops. */
    private StubServer.Reply follow(StubServer.Call call, boolean add) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long roomId = call.longParam("room_id", -1);
        ServerState.Room room = state().roomById(roomId);
        if (add && (room == null || room.liveType != 3)) return invalid();
        user.followedFamilyRooms.remove(roomId);
        if (add) user.followedFamilyRooms.add(0, roomId);
        server.save();
        return ok();
    }

    // ---------------------------------------------------------------- friends

    /** friend/list?access_token: the token's user's friends, as data.users. */
    private StubServer.Reply friendList(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonArray users = new JsonArray();
        for (long id : user.friends) {
            ServerState.User friend = state().userById(id);
            if (friend == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("_id", friend.id);
            item.addProperty("nick_name", friend.nickName);
            item.addProperty("pic", friend.pic);
            item.addProperty("live", state().roomOfStar(friend.id) != null && state().roomOfStar(friend.id).live);
            item.add("finance", financeJson(friend));
            users.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        return ok(dataAnswer(data));
    }
}
