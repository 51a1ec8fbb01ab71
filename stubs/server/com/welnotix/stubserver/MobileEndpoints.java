/*
 * Stand-in for the app's server: the mobile-live application endpoints (apply status, the agent
 * list, the ID card pictures, the application itself; AccountEndpoints binds the mobile) and a
 * star's cash (the bank card, drawing cash from beans, its records), as cloudapi.UserSystemAPI and MobileLiveAPI
 * call them for LiveUtils, ApplyStarActivity, UploadStarIDCardActivity, UploadStarVideoActivity,
 * ExchangeActivity, PerfectBankCard, ApplyDrawnCash and CashRecordActivity.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class MobileEndpoints {

    private final StubServer server;

    MobileEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("user/apply_status", this::applyStatus);
        routes.put("public/broker_list", this::brokerList);
        routes.put("user/upload_sfz", this::uploadIdCardPicture);
        routes.put("user/apply", this::apply);
        routes.put("user/update_bank", this::updateBank);
        routes.put("live/withdrawl", this::withdraw);
        routes.put("live/withdrawl_log", this::withdrawLog);
    }

    /** user/apply_status/TOKEN: ApplyStatusResult {status (the user's apply_status), email}; 30405 bad token. */
    private StubServer.Reply applyStatus(StubServer.Call call) {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("status", user.applyStatus);
        data.addProperty("email", user.email);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** public/broker_list: AgentResult, the users that carry a broker block, with its bank account. */
    private StubServer.Reply brokerList(StubServer.Call call) {
        JsonArray agents = new JsonArray();
        for (ServerState.User user : server.state().users) {
            if (user.broker == null) continue;
            JsonObject broker = new JsonObject();
            broker.addProperty("bank_acc_name", user.broker.bankAccName);
            broker.addProperty("bank_deposit_name", user.broker.bankDepositName);
            broker.addProperty("bank_card_num", user.broker.bankCardNum);
            broker.addProperty("bank_sub_branch", user.broker.bankSubBranch);
            JsonObject agent = new JsonObject();
            agent.addProperty("_id", user.id);
            agent.addProperty("nick_name", user.nickName);
            agent.add("broker", broker);
            agents.add(agent);
        }
        JsonObject answer = success();
        answer.add("data", agents);
        return ok(answer);
    }

    /**
     * user/upload_sfz/TOKEN/KIND (multipart, the picture as "image"): keeps the picture and stores
     * its URL as the user's id_card_pics[KIND] (2 ID card front, 0 back, 3 bank card front, 4
     * back); UploadPicResult {data {pic_url}}. 30405 bad token, 30406 another kind or no picture.
     */
    private StubServer.Reply uploadIdCardPicture(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String kind = call.segment(1);
        StubServer.Upload picture = call.files.get("image");
        if (picture == null || !("0".equals(kind) || "2".equals(kind) || "3".equals(kind) || "4".equals(kind))) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        String url = UploadEndpoints.keep(server, call, picture.bytes);
        user.idCardPics.put(kind, url);
        server.save();
        return ok(picAnswer(url));
    }

    static JsonObject picAnswer(String url) {
        JsonObject data = new JsonObject();
        data.addProperty("pic_url", url);
        JsonObject answer = success();
        answer.add("data", data);
        return answer;
    }

    /**
     * user/apply/TOKEN?live_type&real_name&sfz&email&broker&video_path&tel&invite_code&bank...:
     * keeps the application and puts it under review (apply_status 3); the email becomes the
     * user's when it has none. Refused with 30406 while one is under review or approved, without
     * a name, ID number or agent (a user with a broker block), without both ID card pictures
     * uploaded, or with a video that is not the user's upload.
     */
    private StubServer.Reply apply(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.User broker = server.state().userById(call.longParam("broker", -1));
        String video = call.param("video_path");
        if (user.applyStatus == 2 || user.applyStatus == 3 || isEmpty(call.param("real_name")) || isEmpty(call.param("sfz"))
                || broker == null || broker.broker == null || !user.idCardPics.containsKey("2") || !user.idCardPics.containsKey("0")
                || UploadEndpoints.uploadedFile(server, video) == null) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState.StarApplication application = new ServerState.StarApplication();
        application.time = System.currentTimeMillis();
        application.realName = call.param("real_name");
        application.sfz = call.param("sfz");
        application.email = call.param("email");
        application.tel = call.param("tel");
        application.broker = broker.id;
        application.videoPath = video;
        application.inviteCode = call.param("invite_code");
        application.bank = call.param("bank");
        application.bankId = call.param("bank_id");
        application.bankUserName = call.param("bank_user_name");
        application.bankLocation = call.param("bank_location");
        user.starApplication = application;
        user.applyStatus = 3;
        if (isEmpty(user.email) && !isEmpty(application.email)) user.email = application.email;
        server.save();
        return ok();
    }

    /** user/update_bank/TOKEN?bank&bank_location&bank_id&bank_user_name: the user's bank (user/bank_info shows it); 30406 when one is empty. */
    private StubServer.Reply updateBank(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (isEmpty(call.param("bank")) || isEmpty(call.param("bank_location")) || isEmpty(call.param("bank_id")) || isEmpty(call.param("bank_user_name"))) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState.Bank card = new ServerState.Bank();
        card.bank = call.param("bank");
        card.bankLocation = call.param("bank_location");
        card.bankId = call.param("bank_id");
        card.bankUserName = call.param("bank_user_name");
        user.bank = card;
        server.save();
        return ok();
    }

    /**
     * live/withdrawl/TOKEN/AMOUNT: draws AMOUNT cash units (100 beans each; at least 300, whole
     * hundreds) to the bank card: bean_count falls by AMOUNT x 100 and a withdrawal under way
     * (status 0) is kept; CashRecordResult with it. 30413 for a user who is no star, 30406 for
     * another amount or without a bank card, 30412 when the beans don't reach (nothing changes).
     */
    private StubServer.Reply withdraw(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (server.state().roomOfStar(user.id) == null) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        long amount = StubServer.Call.toLong(call.segment(1), -1);
        if (amount < 300 || amount % 100 != 0 || user.bank == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (amount * 100 > user.beanCount) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.beanCount -= amount * 100;
        ServerState.Withdrawal withdrawal = new ServerState.Withdrawal();
        withdrawal.id = server.state().nextWithdrawalId++;
        withdrawal.time = System.currentTimeMillis();
        withdrawal.exchange = amount;
        user.withdrawals.add(withdrawal);
        server.save();
        JsonArray data = new JsonArray();
        data.add(withdrawalJson(user, withdrawal));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** live/withdrawl_log?access_token&page&size: the user's withdrawals, newest first, as CashRecordResult. */
    private StubServer.Reply withdrawLog(StubServer.Call call) {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.Withdrawal> newest = new ArrayList<ServerState.Withdrawal>(user.withdrawals);
        Collections.reverse(newest);
        long size = Math.max(1, call.longParam("size", 20));
        long page = Math.max(1, call.longParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (int) ((page - 1) * size); i < newest.size() && i < page * size; i++) {
            data.add(withdrawalJson(user, newest.get(i)));
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", newest.size());
        answer.addProperty("all_page", (newest.size() + size - 1) / size);
        return ok(answer);
    }

    private static JsonObject withdrawalJson(ServerState.User user, ServerState.Withdrawal withdrawal) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", withdrawal.id);
        json.addProperty("user_id", user.id);
        json.addProperty("timestamp", withdrawal.time);
        json.addProperty("exchange", withdrawal.exchange);
        json.addProperty("status", withdrawal.status);
        return json;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
