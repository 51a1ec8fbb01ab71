/*
 * Stand-in for the app's server: the account endpoints (register, SMS and picture codes, login,
 * user and account info, passwords), as cloudapi.UserSystemAPI and PublicAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class AccountEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;

    AccountEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getUserApiUrl() host
        routes.put("register/checkname", call -> registerCheck("checkname", call));
        routes.put("register/checkmobile", call -> registerCheck("checkmobile", call));
        routes.put("register/checkemail", call -> registerCheck("checkemail", call));
        routes.put("register/uname", this::registerByName);
        routes.put("register/mobile", this::registerByMobile);
        routes.put("authcode/new_send_mobile", this::sendSmsCode);
        routes.put("authcode/fetch", this::fetchAuthCode);
        routes.put("login", this::login);
        routes.put("show", this::accountInfo);
        // APIConfig.getAuthCodeUrl() (getApiHost() + "/user/authcode/")
        routes.put("user/authcode", this::authCodePicture);
        // APIConfig.getApiHost() host
        routes.put("user/info", this::userInfo);
        routes.put("user/info_complete", this::accountStatus);
        routes.put("user/change_pwd", this::changePassword);
        routes.put("public/find_pwd", this::findPassword);
        routes.put("user/bind_userName", this::bindUserName);
        routes.put("user/bind_mobile", call -> bindMobile(call.segment(0), call));
        routes.put("user/complete_mobile_info", call -> bindMobile(call.param("access_token"), call));
        // APIConfig.getUserApiUrl() host
        routes.put("authcode/geettest", this::geetestInfo);
    }

    private ServerState state() {
        return server.state();
    }

    // ---------------------------------------------------------------- register

    /** register/checkname?userName, register/checkmobile?mobile, register/checkemail?email */
    private StubServer.Reply registerCheck(String what, StubServer.Call call) {
        if ("checkname".equals(what)) {
            String name = call.param("userName");
            if (!isValidUserName(name)) return fail(Codes.ERROR_USERNAME_FORMAT, Codes.ERROR_USERNAME_FORMAT_MSG);
            return state().userByLoginName(name) != null ? fail(Codes.USERNAME_EXIST, Codes.USERNAME_EXIST_MSG) : ok();
        } else if ("checkmobile".equals(what)) {
            String mobile = call.param("mobile");
            if (!isValidMobile(mobile, false)) return fail(Codes.ERROR_PHONE_NUM_FORMAT, Codes.ERROR_PHONE_NUM_FORMAT_MSG);
            return userByMobile(mobile) != null ? fail(Codes.PHONE_NUM_EXIST, Codes.PHONE_NUM_EXIST_MSG) : ok();
        } else if ("checkemail".equals(what)) {
            String email = call.param("email");
            if (email == null || !email.contains("@")) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
            return userByEmail(email) != null ? fail(Codes.EMAIL_EXIST, Codes.EMAIL_EXIST_MSG) : ok();
        }
        return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
    }

    /**
     * register/uname?username&pwd[&auth_key&auth_code]: a new user by name. With auth_key the
     * picture code must match (it is used up either way); geetest parameters are taken as given.
     */
    private StubServer.Reply registerByName(StubServer.Call call) throws IOException {
        String name = call.param("username");
        String password = call.param("pwd");
        if (!isValidUserName(name)) return fail(Codes.ERROR_USERNAME_FORMAT, Codes.ERROR_USERNAME_FORMAT_MSG);
        if (!isValidPassword(password)) return fail(Codes.ERROR_PASSWORD_FORMAT, Codes.ERROR_PASSWORD_FORMAT_MSG);
        StubServer.Reply refused = checkAuthCode(call);
        if (refused != null) {
            server.save();
            return refused;
        }
        if (state().userByLoginName(name) != null) return fail(Codes.USERNAME_EXIST, Codes.USERNAME_EXIST_MSG);
        ServerState.User user = newUser(password, "uname");
        user.userName = name;
        user.nickName = name;
        if (name.contains("@")) {
            user.email = name;
        }
        return loginAnswer(user, true);
    }

    /** register/mobile?mobile&sms_code&email&pwd: a new user by mobile and the SMS code sent to it. */
    private StubServer.Reply registerByMobile(StubServer.Call call) throws IOException {
        String mobile = call.param("mobile");
        String smsCode = call.param("sms_code");
        String email = call.param("email");
        String password = call.param("pwd");
        if (!isValidMobile(mobile, false)) return fail(Codes.ERROR_PHONE_NUM_FORMAT, Codes.ERROR_PHONE_NUM_FORMAT_MSG);
        if (userByMobile(mobile) != null) return fail(Codes.PHONE_NUM_EXIST, Codes.PHONE_NUM_EXIST_MSG);
        String issued = state().smsCodes.get(mobile);
        if (issued == null || !issued.equals(smsCode)) return fail(Codes.ERROR_SMS_AUTH_CODE, Codes.ERROR_SMS_AUTH_CODE_MSG);
        if (!isValidPassword(password)) return fail(Codes.ERROR_PASSWORD_FORMAT, Codes.ERROR_PASSWORD_FORMAT_MSG);
        boolean hasEmail = email != null && !email.isEmpty();
        if (hasEmail && userByEmail(email) != null) return fail(Codes.EMAIL_EXIST, Codes.EMAIL_EXIST_MSG);
        state().smsCodes.remove(mobile);
        ServerState.User user = newUser(password, "mobile");
        user.mobile = mobile;
        user.email = hasEmail ? email : null;
        user.nickName = "user" + user.id;
        return loginAnswer(user, true);
    }

    private ServerState.User newUser(String password, String via) {
        ServerState state = state();
        ServerState.User user = new ServerState.User();
        user.id = state.nextUserId++;
        user.passwordHash = ServerState.hashPassword(password);
        user.via = via;
        user.coinCount = state.initialCoins;
        user.registerTime = System.currentTimeMillis();
        state.users.add(user);
        return user;
    }

    // ---------------------------------------------------------------- codes

    /**
     * authcode/new_send_mobile?mobile&china[&type]: issues a 6-digit SMS code for the mobile.
     * With no SMS gateway the code is kept in the state and sent back as "smsCode". type 2 (find
     * password) needs a registered mobile; no type (register) or 1 (bind) a free one.
     */
    private StubServer.Reply sendSmsCode(StubServer.Call call) throws IOException {
        String mobile = call.param("mobile");
        boolean china = !"false".equals(call.param("china"));
        if (!isValidMobile(mobile, china)) return fail(Codes.ERROR_PHONE_NUM_FORMAT, Codes.ERROR_PHONE_NUM_FORMAT_MSG);
        long type = call.longParam("type", -1);
        boolean registered = userByMobile(mobile) != null;
        if (type == 2 && !registered) return fail(Codes.PHONE_NUM_NOT_EXIST, Codes.PHONE_NUM_NOT_EXIST_MSG);
        if (type != 2 && registered) return fail(Codes.PHONE_NUM_EXIST, Codes.PHONE_NUM_EXIST_MSG);
        String code = digits(6);
        state().smsCodes.put(mobile, code);
        server.save();
        JsonObject answer = success();
        answer.addProperty("smsCode", code);
        return ok(answer);
    }

    /** authcode/fetch: a new picture code under a new auth key, with the picture's address. */
    private StubServer.Reply fetchAuthCode(StubServer.Call call) throws IOException {
        String key = token();
        state().authCodes.put(key, digits(4));
        server.save();
        JsonObject data = new JsonObject();
        data.addProperty("auth_key", key);
        data.addProperty("auth_url", call.origin + "/user/authcode/" + key);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * user/authcode/KEY: the picture of the code issued under KEY, as PNG. A key with no code yet
     * (AuthCodeInputDialog asks with the access token) gets a new one.
     */
    private StubServer.Reply authCodePicture(StubServer.Call call) throws IOException {
        String key = call.segment(0);
        if (key == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        String code = state().authCodes.get(key);
        if (code == null) {
            code = digits(4);
            state().authCodes.put(key, code);
            server.save();
        }
        return new StubServer.Reply(200, "image/png", codePicture(code));
    }

    /**
     * Checks auth_key/auth_code when auth_key is sent; the key is used up. Null when there is
     * nothing to refuse.
     */
    private StubServer.Reply checkAuthCode(StubServer.Call call) {
        String key = call.param("auth_key");
        if (key == null || key.isEmpty()) {
            return null;
        }
        String issued = state().authCodes.remove(key);
        if (issued == null || !issued.equalsIgnoreCase(String.valueOf(call.param("auth_code")).trim())) {
            return fail(Codes.AUTH_CODE_ERROR, Codes.AUTH_CODE_ERROR_MSG);
        }
        return null;
    }

    // ---------------------------------------------------------------- login

    /**
     * login?login_name&pwd[&auth_key&auth_code]: login_name is the user name, mobile or email.
     * An unknown name gives 30308, a wrong password 30302; success gives a new access token.
     */
    private StubServer.Reply login(StubServer.Call call) throws IOException {
        StubServer.Reply refused = checkAuthCode(call);
        if (refused != null) {
            server.save();
            return refused;
        }
        ServerState.User user = state().userByLoginName(call.param("login_name"));
        if (user == null) return fail(Codes.USERNAME_NOT_EXIST, Codes.USERNAME_NOT_EXIST_MSG);
        String password = call.param("pwd");
        if (password == null || !ServerState.hashPassword(password).equals(user.passwordHash)) {
            return fail(Codes.ERROR_USERNAME_OR_PASSWORD, Codes.ERROR_USERNAME_OR_PASSWORD_MSG);
        }
        return loginAnswer(user, false);
    }

    /** Issues a new access token for user, saves, and answers it as AccessTokenResult. */
    private StubServer.Reply loginAnswer(ServerState.User user, boolean registered) throws IOException {
        String token = token();
        state().tokens.put(token, user.id);
        user.loginCount++;
        server.save();
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("first_login", registered || user.loginCount == 1);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    // ---------------------------------------------------------------- info

    /** user/info/TOKEN: the user's UserInfo, coins in finance.coin_count. */
    private StubServer.Reply userInfo(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = userInfoJson(user);
        ServerState.Room room = state().roomOfStar(user.id);
        data.addProperty("priv", privOf(user, room));
        data.addProperty("pcard", PayEndpoints.holdsCashCard(state(), user) ? 1 : 0);
        if (room != null) {
            JsonObject star = new JsonObject();
            star.addProperty("room_id", room.id);
            data.add("star", star);
        }
        JsonObject answer = success();
        data.add("family", FamilyEndpoints.userFamilyJson(state(), user));
        answer.add("data", data);
        return ok(answer);
    }

    /** show?access_token: AccountInfo. */
    private StubServer.Reply accountInfo(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("tuid", user.id);
        data.addProperty("user_name", user.userName);
        data.addProperty("uname_bind", user.userName != null);
        data.addProperty("mobile_bind", user.mobile != null);
        data.addProperty("via", user.via);
        data.addProperty("pic", user.pic);
        data.addProperty("mobile", user.mobile);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** user/info_complete?access_token: AccountStatus; complete once a name or mobile is bound. */
    private StubServer.Reply accountStatus(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("complete", user.userName != null || user.mobile != null);
        data.addProperty("uname_bind", user.userName != null);
        data.addProperty("mobile_bind", user.mobile != null);
        data.addProperty("via", user.via);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** cloudapi.config.UserRole: 2 star (has a room), 5 agent (has a broker block), 3 other users. */
    static int privOf(ServerState.User user, ServerState.Room room) {
        return room != null ? 2 : user.broker != null ? 5 : 3;
    }

    static JsonObject userInfoJson(ServerState.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("_id", user.id);
        data.addProperty("nick_name", user.nickName);
        data.addProperty("pic", user.pic);
        data.addProperty("user_name", user.userName);
        data.addProperty("sex", user.sex);
        data.addProperty("location", user.location);
        data.addProperty("first_login", user.loginCount <= 1);
        data.add("finance", financeJson(user));
        data.addProperty("vip", user.vipExpires > System.currentTimeMillis() ? user.vip : 0);
        data.addProperty("vip_expires", user.vipExpires);
        data.addProperty("vip_hiding", user.vipHiding ? 1 : 0);
        data.addProperty("constellation", user.constellation);
        data.addProperty("enter_info", user.enterInfo == null ? "" : user.enterInfo);
        data.addProperty("enter_info_bg", user.enterInfoBg);
        data.add("labels", new Gson().toJsonTree(user.labels));
        data.addProperty("m_vip", user.mVip);
        JsonObject detail = new JsonObject();
        detail.addProperty("mobile", user.mobile);
        detail.addProperty("mobile_bind", user.mobile != null);
        data.add("detail_info", detail);
        data.addProperty("mm_no", user.prettyNum);
        data.add("mm_nos", new com.google.gson.Gson().toJsonTree(user.ownedPrettyNums));
        return data;
    }

    /** The Finance object of a user: coins held and spent, beans received. */
    static JsonObject financeJson(ServerState.User user) {
        JsonObject finance = new JsonObject();
        finance.addProperty("coin_count", user.coinCount);
        finance.addProperty("coin_spend_total", user.coinSpendTotal);
        finance.addProperty("bean_count", user.beanCount);
        finance.addProperty("bean_count_total", user.beanCountTotal);
        finance.addProperty("feather_count", user.featherCount);
        finance.addProperty("feather_receive_total", user.featherReceiveTotal);
        return finance;
    }

    // ---------------------------------------------------------------- passwords

    /** user/change_pwd/TOKEN?oldpwd&newpwd: other sessions end; a new token is answered. */
    private StubServer.Reply changePassword(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String oldPassword = call.param("oldpwd");
        String newPassword = call.param("newpwd");
        if (oldPassword == null || !ServerState.hashPassword(oldPassword).equals(user.passwordHash)) {
            return fail(Codes.NAME_OR_PWD_NOT_CORRECT, Codes.NAME_OR_PWD_NOT_CORRECT_MSG);
        }
        if (!isValidPassword(newPassword)) return fail(Codes.ERROR_PASSWORD_FORMAT, Codes.ERROR_PASSWORD_FORMAT_MSG);
        user.passwordHash = ServerState.hashPassword(newPassword);
        dropTokens(user);
        return loginAnswer(user, false);
    }

    /** public/find_pwd?mobile&sms_code&pwd: a new password by the SMS code sent to the mobile. */
    private StubServer.Reply findPassword(StubServer.Call call) throws IOException {
        String mobile = call.param("mobile");
        ServerState.User user = userByMobile(mobile);
        if (user == null) return fail(Codes.PHONE_NUM_NOT_EXIST, Codes.PHONE_NUM_NOT_EXIST_MSG);
        String issued = state().smsCodes.get(mobile);
        if (issued == null || !issued.equals(call.param("sms_code"))) return fail(Codes.ERROR_SMS_AUTH_CODE, Codes.ERROR_SMS_AUTH_CODE_MSG);
        String password = call.param("pwd");
        if (!isValidPassword(password)) return fail(Codes.ERROR_PASSWORD_FORMAT, Codes.ERROR_PASSWORD_FORMAT_MSG);
        state().smsCodes.remove(mobile);
        user.passwordHash = ServerState.hashPassword(password);
        dropTokens(user);
        return loginAnswer(user, false);
    }

    private void dropTokens(ServerState.User user) {
        Iterator<Map.Entry<String, Long>> it = state().tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == user.id) it.remove();
        }
    }

    // ---------------------------------------------------------------- binding

    /**
     * user/bind_userName?access_token&userName&pwd: gives an account made by mobile or a third
     * party a user name and password. 30307 when it has a name already, 30409/30408/30411 as in
     * registration.
     */
    private StubServer.Reply bindUserName(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        String name = call.param("userName");
        String password = call.param("pwd");
        if (user.userName != null) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
        if (!isValidUserName(name)) return fail(Codes.ERROR_USERNAME_FORMAT, Codes.ERROR_USERNAME_FORMAT_MSG);
        if (state().userByLoginName(name) != null) return fail(Codes.USERNAME_EXIST, Codes.USERNAME_EXIST_MSG);
        if (!isValidPassword(password)) return fail(Codes.ERROR_PASSWORD_FORMAT, Codes.ERROR_PASSWORD_FORMAT_MSG);
        user.userName = name;
        user.passwordHash = ServerState.hashPassword(password);
        server.save();
        return ok();
    }

    /**
     * user/bind_mobile/TOKEN and user/complete_mobile_info?access_token, both with china, mobile
     * and sms_code: binds (verifies) the mobile the SMS code was sent to. 30432 format, 30433
     * when another account has it, 30431 when the code is not the one issued (used up on success).
     */
    private StubServer.Reply bindMobile(String token, StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(token);
        if (user == null) return tokenExpired();
        String mobile = call.param("mobile");
        if (!isValidMobile(mobile, !"false".equals(call.param("china")))) return fail(Codes.ERROR_PHONE_NUM_FORMAT, Codes.ERROR_PHONE_NUM_FORMAT_MSG);
        ServerState.User holder = userByMobile(mobile);
        if (holder != null && holder != user) return fail(Codes.PHONE_NUM_EXIST, Codes.PHONE_NUM_EXIST_MSG);
        String issued = state().smsCodes.get(mobile);
        if (issued == null || !issued.equals(call.param("sms_code"))) return fail(Codes.ERROR_SMS_AUTH_CODE, Codes.ERROR_SMS_AUTH_CODE_MSG);
        state().smsCodes.remove(mobile);
        user.mobile = mobile;
        server.save();
        return ok();
    }

    /**
     * authcode/geettest[?access_token&room_id]: GeeTestInfoResult {data {is_open}}, open as the
     * state's geetest_open says; when open, a new challenge and the gt id of the captcha.
     */
    private StubServer.Reply geetestInfo(StubServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("is_open", state().geetestOpen);
        JsonObject answer = success();
        answer.add("data", data);
        if (state().geetestOpen) {
            answer.addProperty("success", 1);
            answer.addProperty("gt", "stand-in");
            answer.addProperty("challenge", token());
        }
        return ok(answer);
    }

    // ---------------------------------------------------------------- helpers

    static StubServer.Reply tokenExpired() {
        return fail(Codes.ACCESS_TOKEN_EXPIRED, Codes.ACCESS_TOKEN_EXPIRED_MSG);
    }

    private ServerState.User userByMobile(String mobile) {
        if (mobile == null) return null;
        for (ServerState.User user : state().users) {
            if (mobile.equals(user.mobile)) return user;
        }
        return null;
    }

    private ServerState.User userByEmail(String email) {
        if (email == null) return null;
        for (ServerState.User user : state().users) {
            if (email.equalsIgnoreCase(user.email == null ? "" : user.email)) return user;
        }
        return null;
    }

    /** 1 to 32 characters, no spaces or control characters. */
    private static boolean isValidUserName(String name) {
        if (name == null || name.isEmpty() || name.length() > 32) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) return false;
        }
        return true;
    }

    /** 6 to 16 characters, as StringUtils.PASSWORD_MIN_LENGTH/MAX_LENGTH in the app. */
    private static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /** China: 11 digits starting with 1; elsewhere 5 to 20 digits. */
    private static boolean isValidMobile(String mobile, boolean china) {
        if (mobile == null) return false;
        if (china) return mobile.matches("1\\d{10}");
        return mobile.matches("\\d{5,20}");
    }

    static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    /** Rows of a 3x5 digit font, one string of 15 '#'/'.' per digit. */
    private static final String[] DIGIT_FONT = {
            "###" + "#.#" + "#.#" + "#.#" + "###",
            ".#." + "##." + ".#." + ".#." + "###",
            "###" + "..#" + "###" + "#.." + "###",
            "###" + "..#" + "###" + "..#" + "###",
            "#.#" + "#.#" + "###" + "..#" + "..#",
            "###" + "#.." + "###" + "..#" + "###",
            "###" + "#.." + "###" + "#.#" + "###",
            "###" + "..#" + "..#" + "..#" + "..#",
            "###" + "#.#" + "###" + "#.#" + "###",
            "###" + "#.#" + "###" + "..#" + "###",
    };

    /** The digits of code drawn black on white, 6 pixels to a font dot, as PNG. */
    private static byte[] codePicture(String code) throws IOException {
        final int scale = 6;
        final int cell = 4 * scale;
        BufferedImage image = new BufferedImage(cell * code.length() + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGIT_FONT[code.charAt(i) - '0'];
            for (int dot = 0; dot < 15; dot++) {
                if (glyph.charAt(dot) != '#') continue;
                int left = scale + i * cell + (dot % 3) * scale;
                int top = scale + (dot / 3) * scale;
                for (int x = left; x < left + scale; x++) {
                    for (int y = top; y < top + scale; y++) {
                        image.setRGB(x, y, 0x000000);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
