package com.welnotix.android.core;

import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.api.ApiRequestTest;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.FestivalInfoResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.ModuleManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Commands go through CommandCenter to the user-system module of ModuleManager, which asks the
 * stand-in server and answers with FROM_MODULE commands and DataChangeNotification issues, as
 * LoginActivity, the follow buttons and the live room use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandCenterTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"viewer\", \"nick_name\": \"Viewer\", \"coin_count\": 700,"
            + " \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /** Listens the way the app's screens do: methods bound by CommandMapBuilder. */
    public static class Listener {
        final List<CommonResult> logins = new ArrayList<CommonResult>();
        final List<Long> followed = new ArrayList<Long>();

        public void onLoginFinish(CommonResult result) {
            logins.add(result);
        }

        public void onFollowed(Long starId) {
            followed.add(starId);
        }

        final List<Object> festivalResults = new ArrayList<Object>();

        public void onFestivalInfo(Object result) {
            festivalResults.add(result);
        }
    }

    /** Binds a handler its superclass declares protected, as a screen inherits one from its base. */
    public static class InheritingListener extends HandlerBase {
    }

    public static class HandlerBase {
        final List<Object> festivalResults = new ArrayList<Object>();

        protected void onFestivalInfo(Object result) {
            festivalResults.add(result);
        }
    }

    @Test
    public void aHandlerItsSuperclassDeclaresProtectedIsCalled() {
        InheritingListener listener = new InheritingListener();
        CommandMapBuilder.of(listener).register(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, "onFestivalInfo").bind();
        try {
            CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, "info"), ModuleID.LIVE);
            waitFor(listener.festivalResults, 1);
        } finally {
            CommandCenter.getInstance().unregisterCommands(listener);
        }
    }

    @Test
    public void loginAndFollowRouteToTheUserSystemModuleAndAnswerBack() throws Exception {
        Listener listener = new Listener();
        CommandMapBuilder.of(listener).register(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onFollowed").bind();
        final List<IssueKey> issues = new ArrayList<IssueKey>();
        OnDataChangeObserver observer = new OnDataChangeObserver() {
            @Override
            public void onDataChanged(IssueKey issueKey, Object data) {
                issues.add(issueKey);
            }
        };
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, observer);
        try {
            CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "viewer", "wrong-pass"));
            assertTrue("the module was not loaded", ModuleManager.getInstance().isModuleLoaded(ModuleID.USER_SYSTEM));
            waitFor(listener.logins, 1);
            assertEquals(ResultCode.ERROR_USERNAME_OR_PASSWORD, listener.logins.get(0).getResultCode());

            CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "viewer", "secret1"));
            waitFor(listener.logins, 2);
            assertEquals(ResultCode.SUCCESS, listener.logins.get(1).getResultCode());
            // The login cache keeps the password RC4-encrypted; LoginActivity reads it back with decrypt.
            LoginInfo stored = Cache.getLoginInfos().get(0);
            assertEquals("viewer", stored.getUserName());
            assertEquals(3001, stored.getUserInfoResult().getData().getId());
            assertNotEquals("secret1", stored.getEncreptPassword());
            assertEquals("secret1", SecurityUtils.RC4.decrypt(stored.getEncreptPassword()));
            // A cached account whose token has expired logs in again with the stored password.
            stored.setAccessToken("expired-token");
            CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_BY_CACHE, stored));
            waitFor(listener.logins, 3);
            assertEquals(ResultCode.SUCCESS, listener.logins.get(2).getResultCode());
            assertNotEquals("expired-token", Cache.getAccessToken());

            CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, BaseApplication.getInstance(), 2001L,
                    "Star One", "http://img/1.jpg", "http://img/1.jpg", 12, 0, true, new Finance()));
            waitFor(listener.followed, 1);
            assertEquals(Long.valueOf(2001), listener.followed.get(0));
            assertTrue(issues.contains(IssueKey.ADD_FOLLOWING_SUCCESS));
            JsonObject state = new JsonParser().parse(new FileReader(server.getDataFile())).getAsJsonObject();
            assertEquals(2001, state.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("following").get(0).getAsLong());
        } finally {
            DataChangeNotification.getInstance().removeObserver(observer);
            CommandCenter.getInstance().unregisterCommands(listener);
        }
    }

    @Test
    public void liveRoomCommandsRouteToTheLiveModule() {
        Listener listener = new Listener();
        CommandMapBuilder.of(listener).register(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, "onFestivalInfo").bind();
        try {
            // As LiveModule sends it once a room's star info is in: the room joins the front of
            // the recently viewed stars, once.
            Cache.clearRecentlyViewStarList();
            for (long starId : new long[] {2001, 2002, 2001}) {
                LiveCommonData.setStarId(starId);
                LiveCommonData.setRoomId(starId);
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
            }
            List<RecentlyViewStarListResult.User> recent = Cache.getRecentlyViewStarList().getUsers();
            assertEquals(2, recent.size());
            assertEquals(2001, recent.get(0).getStarId());
            assertEquals(2002, recent.get(1).getRoomId());

            // The live screens ask for the festival state; the answer (here: the stand-in knows no
            // such token) comes back as REQUEST_LIVE_FESTIVAL_INFO_RESULT.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, "token"));
            waitFor(listener.festivalResults, 1);
            assertEquals(ResultCode.ACCESS_TOKEN_EXPIRED,
                    ((FestivalInfoResult) listener.festivalResults.get(0)).getResultCode());
        } finally {
            CommandCenter.getInstance().unregisterCommands(listener);
        }
    }

    private static void waitFor(List<?> list, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ApiRequestTest.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(size, list.size());
    }
}
