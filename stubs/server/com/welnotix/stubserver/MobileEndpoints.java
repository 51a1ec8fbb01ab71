/*
 * Stand-in for the app's server: the mobile-live application endpoints (apply status, the agent
 * list), as cloudapi.UserSystemAPI calls them for LiveUtils and ApplyStarActivity.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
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
}
