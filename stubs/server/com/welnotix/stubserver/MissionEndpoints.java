/*
 * Stand-in for the app's server: taking a done coin mission's coins, the mission count, the daily
 * sign-in and its chest, as cloudapi.UserSystemAPI calls them. The mission list and the sign-in
 * record are MyInfoEndpoints'; these answer from and write to the same state.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class MissionEndpoints {

    /** DailySignDialog's chest days (0-based signed-day indexes) besides the month's last, with their chest rank 1, 2, 3 (the last day's is 4). */
    private static final int[] CHEST_DAY_INDEXES = {5, 10, 20};
    /** Property holding the sign-in chests, as GlobalModule reads it: {"list": [{id, desc, img, rank}]}. */
    static final String SIGN_CHEST_PROPERTY = "sign_chest";
    /** completed_missions: done with its coins open, and coins taken. */
    private static final int MISSION_DONE = 0;
    private static final int MISSION_BONUS_TAKEN = 1;

    private final StubServer server;

    MissionEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // all on the APIConfig.getApiHost() host
        routes.put("mission/award", this::award);
        routes.put("zone/mission_num", this::missionCount);
        routes.put("sign/check", this::signIn);
        routes.put("sign/chest", this::openChest);
    }

    private ServerState state() {
        return server.state();
    }

    /** A day as the state keeps days (yyyy-MM-dd, server time). */
    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * mission/award/TOKEN?mission_id: a done mission's coins go to the user once (completed_missions
     * 1). 30406 unknown mission, 30444 no bound mobile, 30417 not done, 30307 coins already taken.
     */
    private StubServer.Reply award(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Mission mission = null;
        for (ServerState.Mission candidate : state().missions) {
            if (candidate.id != null && candidate.id.equals(call.param("mission_id"))) mission = candidate;
        }
        if (mission == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.mobile == null) return fail(Codes.NEED_BIND_MOBILE, Codes.NEED_BIND_MOBILE_MSG);
        Integer status = user.completedMissions.get(mission.id);
        if (status == null && new MyInfoEndpoints(server).doneByState(user, mission.id)) status = MISSION_DONE;
        if (status == null) return fail(Codes.MISSION_UNFINISHED, Codes.MISSION_UNFINISHED_MSG);
        if (status != MISSION_DONE) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
        user.completedMissions.put(mission.id, MISSION_BONUS_TAKEN);
        user.coinCount += mission.coin;
        server.save();
        return ok();
    }

    /** zone/mission_num: MissionNumResult (BaseResult) with count, the number of missions offered. */
    private StubServer.Reply missionCount(StubServer.Call call) {
        JsonObject answer = success();
        answer.addProperty("count", state().missions.size());
        return ok(answer);
    }

    /** The user's signed days of this month up to today, oldest first. */
    private static List<String> signedThisMonth(ServerState.User user, String today) {
        List<String> signed = new ArrayList<String>();
        for (String d : user.signDays) {
            if (d != null && d.startsWith(today.substring(0, 8)) && d.compareTo(today) <= 0 && !signed.contains(d)) signed.add(d);
        }
        Collections.sort(signed);
        return signed;
    }

    /** The chest rank (1, 2, 3; 4 for the month's last day) of the signed-day index, 0 when no chest. */
    private static int chestRank(int index) {
        for (int i = 0; i < CHEST_DAY_INDEXES.length; i++) {
            if (CHEST_DAY_INDEXES[i] == index) return i + 1;
        }
        return index == Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) - 1 ? CHEST_DAY_INDEXES.length + 1 : 0;
    }

    private static JsonObject prizeAnswer(String prize, boolean chest) {
        JsonObject data = new JsonObject();
        data.addProperty("prize", prize);
        data.addProperty("chest", chest);
        JsonObject answer = success();
        answer.add("data", data);
        return answer;
    }

    /**
     * sign/check?access_token: signs today in (sign_days) and gives sign_prize ("coin_N" adds N
     * coins, "exp_N" N experience): SignGiftResult {data {prize, chest: the day is a chest day}}.
     * 30444 no bound mobile, 30307 signed today already.
     */
    private StubServer.Reply signIn(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        if (user.mobile == null) return fail(Codes.NEED_BIND_MOBILE, Codes.NEED_BIND_MOBILE_MSG);
        String today = day(System.currentTimeMillis());
        if (user.signDays.contains(today)) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
        user.signDays.add(today);
        String prize = state().signPrize == null ? "" : state().signPrize;
        long amount = StubServer.Call.toLong(prize.substring(prize.indexOf('_') + 1), 0);
        if (prize.startsWith("coin_")) user.coinCount += amount;
        if (prize.startsWith("exp_")) user.coinSpendTotal += amount;
        server.save();
        return ok(prizeAnswer(prize, chestRank(signedThisMonth(user, today).size() - 1) > 0));
    }

    /**
     * sign/chest?access_token: opens the chest of the last signed day (sign_chests_opened):
     * SignGiftResult {data {prize: the id of the sign_chest property's chest of that rank}}.
     * 30406 no chest on that day, 30307 opened already.
     */
    private StubServer.Reply openChest(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<String> signed = signedThisMonth(user, day(System.currentTimeMillis()));
        int rank = signed.isEmpty() ? 0 : chestRank(signed.size() - 1);
        if (rank == 0) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        String lastDay = signed.get(signed.size() - 1);
        if (user.signChestsOpened.contains(lastDay)) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
        user.signChestsOpened.add(lastDay);
        server.save();
        String prize = "";
        try {
            for (JsonElement chest : JsonParser.parseString(state().properties.get(SIGN_CHEST_PROPERTY)).getAsJsonObject().getAsJsonArray("list")) {
                if (chest.getAsJsonObject().get("rank").getAsInt() == rank) prize = chest.getAsJsonObject().get("id").getAsString();
            }
        } catch (RuntimeException e) {
            // no chest list in the properties: the prize stays unnamed
        }
        return ok(prizeAnswer(prize, false));
    }
}
