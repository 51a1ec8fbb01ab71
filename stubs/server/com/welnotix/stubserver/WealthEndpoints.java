/*
 * Stand-in for the app's server: the user's wealth (exchanging beans for coins and its records,
 * the bank account of a star, the gifts sent and received), as cloudapi.UserSystemAPI calls them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class WealthEndpoints {

    private final StubServer server;

    WealthEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // all on the APIConfig.getApiHost() host
        routes.put("user/exchange", this::exchange);
        routes.put("user/exchange_log", this::exchangeRecords);
        routes.put("user/bank_info", this::bankInfo);
        routes.put("user/cost_log", call -> giftRecords(call, true));
        routes.put("user/gift_rec", call -> giftRecords(call, false));
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * user/exchange/TOKEN/BEANS: BEANS beans become as many coins (bean_count falls, coin_count
     * rises), kept in the user's exchanges. 30406 fewer than 1 or more than the beans held, 30413
     * for a star (stars draw cash instead).
     */
    private StubServer.Reply exchange(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        long beans = StubServer.Call.toLong(call.segment(1), -1);
        if (beans < 1 || beans > user.beanCount) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (state().roomOfStar(user.id) != null) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        user.beanCount -= beans;
        user.coinCount += beans;
        ServerState.Exchange exchange = new ServerState.Exchange();
        exchange.time = System.currentTimeMillis();
        exchange.beans = beans;
        user.exchanges.add(exchange);
        server.save();
        return ok();
    }

    /** One page (page 0 and 1 are the first; size, default 20) of items as a DataListResult answer. */
    private static StubServer.Reply page(StubServer.Call call, List<JsonObject> items) {
        long size = call.longParam("size", 20);
        if (size < 1) size = 20;
        long page = Math.max(1, call.longParam("page", 1));
        int from = (int) Math.min(items.size(), (page - 1) * size);
        int to = (int) Math.min(items.size(), from + size);
        JsonArray data = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", items.size());
        answer.addProperty("all_page", (items.size() + size - 1) / size);
        answer.addProperty("is_end", to >= items.size());
        return ok(answer);
    }

    /**
     * user/exchange_log?access_token&page&size: the user's exchanges, newest first, as both
     * ExchangeRecord and CashRecordData read them: {_id, user_id, timestamp (ms), exchange (beans),
     * status 0, type 0}.
     */
    private StubServer.Reply exchangeRecords(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (int i = user.exchanges.size() - 1; i >= 0; i--) {
            ServerState.Exchange exchange = user.exchanges.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("_id", i + 1);
            item.addProperty("user_id", user.id);
            item.addProperty("timestamp", exchange.time);
            item.addProperty("exchange", exchange.beans);
            item.addProperty("status", 0);
            item.addProperty("type", 0);
            items.add(item);
        }
        return page(call, items);
    }

    /** user/bank_info/TOKEN: BankInfoResult {data {bank, bank_id, bank_location, bank_user_name}} from the user's bank ({} without one). */
    private StubServer.Reply bankInfo(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        if (user.bank != null) {
            data.addProperty("bank", user.bank.bank);
            data.addProperty("bank_id", user.bank.bankId);
            data.addProperty("bank_location", user.bank.bankLocation);
            data.addProperty("bank_user_name", user.bank.bankUserName);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * user/cost_log/TOKEN?page&size&stime&etime (yyyy-MM-dd) (type, lend ignored): the gifts the user
     * sent between those days; user/gift_rec/TOKEN?page&size: the gifts the user received. Newest
     * first, as ReceiveSendGiftRecordResult reads them: {timestamp, session {nick_name (the other
     * user), gift_data {count, gift_name, coin_price, star_name (the receiver)}}}.
     */
    private StubServer.Reply giftRecords(StubServer.Call call, boolean sent) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String from = call.param("stime");
        String to = call.param("etime");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (int i = state().giftRecords.size() - 1; i >= 0; i--) {
            ServerState.GiftRecord record = state().giftRecords.get(i);
            String day = MissionEndpoints.day(record.time);
            if ((sent ? record.fromUserId : record.toUserId) != user.id
                    || sent && from != null && day.compareTo(from) < 0 || sent && to != null && day.compareTo(to) > 0) {
                continue;
            }
            ServerState.User other = state().userById(sent ? record.toUserId : record.fromUserId);
            ServerState.User receiver = state().userById(record.toUserId);
            ServerState.Gift gift = state().giftById(record.giftId);
            JsonObject giftData = new JsonObject();
            giftData.addProperty("count", record.count);
            giftData.addProperty("gift_name", gift == null ? "" : gift.name);
            giftData.addProperty("coin_price", record.count > 0 ? record.cost / record.count : 0);
            giftData.addProperty("star_name", receiver == null ? "" : receiver.nickName);
            JsonObject session = new JsonObject();
            session.addProperty("nick_name", other == null ? "" : other.nickName);
            session.add("gift_data", giftData);
            JsonObject item = new JsonObject();
            item.addProperty("timestamp", record.time);
            item.add("session", session);
            items.add(item);
        }
        return page(call, items);
    }
}
