/*
 * Stand-in for the app's server: a star's live totals (user/live_total, as LiveRecordActivity asks
 * them) and an agent's stars with their totals (broker/star_list, broker/star_total, as
 * UserSystemAPI asks them for AgentManageActivity), from the stars' live_sessions and the gift
 * records.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class AgentEndpoints {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final StubServer server;

    AgentEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("user/live_total", this::liveTotal);
        routes.put("broker/star_total", this::starTotal);
        routes.put("broker/star_list", this::starList);
    }

    /** A star's shows and beans in a time range [from, to). */
    private final class Totals {
        final Set<String> days = new HashSet<String>();
        long seconds;
        long memes;
        long beans;

        Totals add(ServerState.User star, long from, long to) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (ServerState.LiveSession session : star.liveSessions) {
                if (session.start < from || session.start >= to) continue;
                days.add(day.format(session.start));
                seconds += Math.max(0, session.end - session.start) / 1000;
                memes += session.memes;
            }
            beans += giftBeans(server.state(), star.id, from, to);
            return this;
        }

        void into(JsonObject json) {
            json.addProperty("day_total", days.size());
            json.addProperty("second_total", seconds);
            json.addProperty("bean_total", beans);
        }
    }

    /** Beans (gift costs) the star with id starId received in [from, to), from the gift records. */
    static long giftBeans(ServerState state, long starId, long from, long to) {
        long beans = 0;
        for (ServerState.GiftRecord record : state.giftRecords) {
            if (record.toUserId == starId && record.time >= from && record.time < to) beans += record.cost;
        }
        return beans;
    }

    /**
     * user/live_total/TOKEN?stime&etime (seconds, both ends inside): VcResult {data {earned
     * (beans), meme_total, second, day}} of the star's shows starting in the range.
     */
    private StubServer.Reply liveTotal(StubServer.Call call) {
        ServerState.User star = server.state().userByToken(call.segment(0));
        if (star == null) return tokenExpired();
        Totals totals = new Totals().add(star, call.longParam("stime", 0) * 1000, (call.longParam("etime", 0) + 1) * 1000);
        JsonObject data = new JsonObject();
        data.addProperty("earned", totals.beans);
        data.addProperty("meme_total", totals.memes);
        data.addProperty("second", totals.seconds);
        data.addProperty("day", totals.days.size());
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** [start of stime's day, end of etime's day) from "yyyy-MM-dd" dates; null when either is not one. */
    private static long[] range(StubServer.Call call) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return new long[]{day.parse(call.param("stime")).getTime(), day.parse(call.param("etime")).getTime() + DAY_MILLIS};
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * broker/star_total/TOKEN?stime&etime (yyyy-MM-dd): BrokerStarsTotalResult {data {day_total,
     * second_total, bean_total}} summed over the agent's stars (users whose broker_id is the
     * agent). 30413 for a user who is no agent, 30406 for bad dates.
     */
    private StubServer.Reply starTotal(StubServer.Call call) {
        ServerState.User agent = server.state().userByToken(call.segment(0));
        if (agent == null) return tokenExpired();
        if (agent.broker == null) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        long[] range = range(call);
        if (range == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long days = 0;
        long seconds = 0;
        long beans = 0;
        for (ServerState.User star : server.state().users) {
            if (star.brokerId != agent.id) continue;
            Totals totals = new Totals().add(star, range[0], range[1]);
            days += totals.days.size();
            seconds += totals.seconds;
            beans += totals.beans;
        }
        JsonObject data = new JsonObject();
        data.addProperty("day_total", days);
        data.addProperty("second_total", seconds);
        data.addProperty("bean_total", beans);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * broker/star_list/TOKEN?page&size&stime&etime[&_id]: BrokerStarsListResult, the agent's
     * stars (only the one with that id when _id is sent), each with _id, nick_name, pic, finance,
     * star {timestamp: registered} and its totals in the range. 30413 / 30406 as star_total.
     */
    private StubServer.Reply starList(StubServer.Call call) {
        ServerState.User agent = server.state().userByToken(call.segment(0));
        if (agent == null) return tokenExpired();
        if (agent.broker == null) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        long[] range = range(call);
        if (range == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long only = call.longParam("_id", -1);
        JsonArray stars = new JsonArray();
        for (ServerState.User star : server.state().users) {
            if (star.brokerId != agent.id || (only != -1 && star.id != only)) continue;
            JsonObject json = new JsonObject();
            json.addProperty("_id", star.id);
            json.addProperty("nick_name", star.nickName);
            json.addProperty("pic", star.pic);
            json.add("finance", financeJson(star));
            JsonObject starInfo = new JsonObject();
            starInfo.addProperty("timestamp", star.registerTime);
            json.add("star", starInfo);
            new Totals().add(star, range[0], range[1]).into(json);
            stars.add(json);
        }
        return ok(ZoneEndpoints.page(stars, call.longParam("page", 1), call.longParam("size", 50)));
    }
}
