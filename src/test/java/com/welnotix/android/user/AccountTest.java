package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.activity.user.account.RegisterActivity;
import com.welnotix.android.activity.user.account.VerifyRegisterActivity;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Signing in on LoginActivity, up on RegisterActivity and out in SettingsActivity, as the entry
 * and settings screens open them, and switching accounts in the account management, against the
 * stand-in server, which holds user "fan1" (mobile 13900139000) and "fan2" with password
 * "secret123".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\":[{\"id\":3001,\"user_name\":\"fan1\",\"mobile\":\"13900139000\","
            + "\"nick_name\":\"Fan One\",\"coin_count\":250,\"password_hash\":"
            + "\"fcf730b6d95236ecd3c9fc2d92d7b6b2bb061514961aec041d6c7a7192f592e4\"},"
            + "{\"id\":3002,\"user_name\":\"fan2\",\"nick_name\":\"Fan Two\",\"password_hash\":"
            + "\"fcf730b6d95236ecd3c9fc2d92d7b6b2bb061514961aec041d6c7a7192f592e4\"}]}");

    @After
    public void logOut() throws InterruptedException {
        settle();
    }

    @Test
    public void registeredUserLogsInAndGoesToTheMainScreen() {
        ActivityController<LoginActivity> screen = open();
        LoginActivity login = screen.get();
        logIn(login, "fan1", "secret123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals(3001, UserUtils.getUserId());
        assertEquals("Fan One", UserUtils.getUserInfo().getData().getNickName());
        assertEquals(250, UserUtils.getUserInfo().getData().getFinance().getCoinCount());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    @Test
    public void loginScreenRemembersTheLastAccount() {
        ActivityController<LoginActivity> screen = open();
        logIn(screen.get(), "fan1", "secret123");
        waitFor(UserUtils::isLoggedIn);
        screen.pause().stop().destroy();

        ActivityController<LoginActivity> again = open();
        assertEquals("fan1", ((EditText) again.get().findViewById(R.id.et_login_user_name)).getText().toString());
        assertEquals("secret123", ((EditText) again.get().findViewById(R.id.id_user_password)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void settingsSendsALoggedOutUserToLoginAndThenToTheMainScreen() {
        ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        SettingsActivity settings = settingsScreen.get();
        settings.findViewById(R.id.settings_account_security_layout).performClick();
        Intent loginIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        settingsScreen.pause();

        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        logIn(loginScreen.get(), "fan1", "secret123");
        waitFor(() -> loginScreen.get().isFinishing());
        assertTrue(UserUtils.isLoggedIn());
        assertNull(shadowOf(loginScreen.get()).getNextStartedActivity());
        loginScreen.pause().stop().destroy();

        settingsScreen.resume();
        Intent mainIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(mainIntent.getBooleanExtra(SettingsActivity.CLOSE_SLIDING_MENU, false));
        settingsScreen.pause().stop().destroy();
    }

    @Test
    public void loggingOutInSettingsEndsTheSession() {
        ActivityController<LoginActivity> loginScreen = open();
        logIn(loginScreen.get(), "fan1", "secret123");
        waitFor(UserUtils::isLoggedIn);
        loginScreen.pause().stop().destroy();

        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        SettingsActivity settings = screen.get();
        assertEquals("Fan One", ((TextView) settings.findViewById(R.id.user_name_txt)).getText().toString());
        settings.findViewById(R.id.txt_account_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        assertFalse(UserUtils.isLoggedIn());
        assertFalse(UserUtils.hasAccessToken());
        assertTrue(settings.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void accountManagementAddsAnAccountAndSwitchesBack() {
        ActivityController<LoginActivity> loginScreen = open();
        logIn(loginScreen.get(), "fan1", "secret123");
        waitFor(UserUtils::isLoggedIn);
        loginScreen.pause().stop().destroy();

        ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        settingsScreen.get().findViewById(R.id.settings_account_security_layout).performClick();
        ActivityController<Activity> accountsScreen = openNext(settingsScreen.get());
        ListView accounts = accountsScreen.get().findViewById(R.id.account_list_view);
        // The footer row adds an account on the login screen.
        shadowOf(accounts).performItemClick(accounts.getCount() - 1);
        ActivityController<LoginActivity> addScreen = openNext(accountsScreen.get());
        logIn(addScreen.get(), "fan2", "secret123");
        waitFor(() -> UserUtils.getUserId() == 3002);
        addScreen.pause().stop().destroy();

        accountsScreen.pause().resume();
        assertEquals(3, accounts.getCount());
        int first = Cache.getLoginInfos().get(0).getUserInfoResult().getData().getId() == 3001 ? 0 : 1;
        shadowOf(accounts).performItemClick(first);
        waitFor(() -> UserUtils.getUserId() == 3001);
        waitFor(accountsScreen.get()::isFinishing);
        assertEquals("Fan One", UserUtils.getUserInfo().getData().getNickName());
        accountsScreen.pause().stop().destroy();
        settingsScreen.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordIsRefused() {
        ActivityController<LoginActivity> screen = open();
        LoginActivity login = screen.get();
        logIn(login, "fan1", "wrong1234");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLoggedIn());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test
    public void newUserRegistersByMobileAndIsLoggedIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("GoMainActivity", true);
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        RegisterActivity register = screen.get();
        ((EditText) register.findViewById(R.id.et_register_phone_num)).setText("13800138000");
        TextView hint = register.findViewById(R.id.txt_register_hint);
        waitFor(() -> "账号可以使用".equals(hint.getText().toString()));
        ((EditText) register.findViewById(R.id.et_register_email)).setText("new@example.com");
        settle();
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent verifyIntent = shadowOf(register).getNextStartedActivity();
        assertEquals(VerifyRegisterActivity.class.getName(), verifyIntent.getComponent().getClassName());
        assertEquals("new@example.com", verifyIntent.getStringExtra("email"));
        screen.pause().stop().destroy();

        ActivityController<VerifyRegisterActivity> verifyScreen = Robolectric.buildActivity(VerifyRegisterActivity.class, verifyIntent).setup();
        VerifyRegisterActivity verify = verifyScreen.get();
        ((EditText) verify.findViewById(R.id.et_sms_code_register)).setText(verifyIntent.getStringExtra("sms_code"));
        ((EditText) verify.findViewById(R.id.et_pwd_phone_register)).setText("abc12345");
        verify.findViewById(R.id.btn_phone_register).performClick();
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserUtils.isLoggedIn());
        assertEquals("user1000001", UserUtils.getUserInfo().getData().getNickName());
        assertTrue(new String(Files.readAllBytes(server.getDataFile().toPath()), StandardCharsets.UTF_8).contains("\"13800138000\""));
        assertTrue(new String(Files.readAllBytes(server.getDataFile().toPath()), StandardCharsets.UTF_8).contains("\"new@example.com\""));
        verifyScreen.pause().stop().destroy();
    }

    @Test
    public void takenMobileCannotRegisterAgain() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup();
        RegisterActivity register = screen.get();
        ((EditText) register.findViewById(R.id.et_register_phone_num)).setText("13900139000");
        TextView hint = register.findViewById(R.id.txt_register_hint);
        waitFor(() -> "此号码已被注册，点此登录".equals(hint.getText().toString()));
        assertEquals("此号码已被注册，点此登录", hint.getText().toString());
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("此账号已经被注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    /**
     * Lets the requests a screen or a login set off (they run one after another on AsyncTask's
     * serial executor) finish and answer while the server is up, so none answers into a later test.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }


    private static ActivityController<LoginActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("GoMainActivity", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.id_user_password)).setText(password);
        login.findViewById(R.id.id_login_btn).performClick();
    }
}
