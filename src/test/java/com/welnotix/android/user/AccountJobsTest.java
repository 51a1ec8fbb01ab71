package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.restoreSession;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.Screens.withText;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.settings.SettingsAccountSecurityActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.activity.user.account.ModifyNicknameActivity;
import com.welnotix.android.activity.user.account.SetNickNameActivity;
import com.welnotix.android.activity.user.account.VerifyMobileActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs a user reaches from settings and the login screen: binding a mobile and a user
 * name, verifying a mobile, changing the password and the nickname, finding a lost password, and
 * third-party sign-in up to the stand-in SDKs' answer. The stand-in server holds user 3001, made by QQ (no name, no
 * mobile, no password), and user 3002 "taken1" with mobile 13900139000 and password "oldpass1".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String TOKEN = "account-token";

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 3001, \"nick_name\": \"Guest Fan\", \"via\": \"qq\"},"
            + "  {\"id\": 3002, \"user_name\": \"taken1\", \"nick_name\": \"Other\", \"mobile\": \"13900139000\","
            + "   \"password_hash\": \"" + passwordHash("oldpass1") + "\"}],"
            + "\"tokens\": {\"" + TOKEN + "\": 3001},"
            + "\"properties\": {\"smscode_geeverify_switch\": \"0\"}}");

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void loadProperties() {
        // The app loads the server properties at start (LauncherController); they switch the SMS captcha off.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> Cache.getPropertiesList() != null);
    }

    @After
    public void close() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountTest.settle();
    }

    @Test
    public void bindsAMobileFromTheSecuritySettings() {
        restoreSession(TOKEN);
        Activity security = securitySettings();
        withText(root(security), "绑定手机").performClick();
        BindMobileActivity bind = next(security);
        ((EditText) bind.findViewById(R.id.et_bind_phone_num)).setText("13700137000");
        waitFor(() -> "该号码可以使用".contentEquals(((TextView) bind.findViewById(R.id.txt_phone_valid_hint_bind_mobile)).getText()));
        bind.findViewById(R.id.btn_bind_phone_next).performClick();

        // The SMS screen sends the code as it opens; a wrong code is refused and binds nothing.
        Activity sms = next(bind);
        typeAWrongCodeThenTheRightOne(sms, "13700137000");
        assertEquals("13700137000", server.user(3001).get("mobile").getAsString());
        shownView(R.id.id_positive_button).performClick();
        assertTrue(sms.isFinishing());

        // Back on it, the row tells the mobile bound; asked again, the bind screen shows the number.
        waitFor(() -> Cache.getAccountInfo() != null && Cache.getAccountInfo().getData().isMobileBinded()
                && Cache.getAccountStatus() != null && Cache.getAccountStatus().getData().isMobileBinded());
        securityScreen.pause().resume();
        withText(root(security), "已绑定手机").performClick();
        BindMobileActivity again = next(security);
        waitFor(() -> again.findViewById(R.id.layout_already_bind).getVisibility() == View.VISIBLE);
        assertEquals("13700137000", ((TextView) again.findViewById(R.id.txt_already_bind_phone_num)).getText().toString());
    }

    @Test
    public void verifiesAMobileFromTheQuickSpeakPrompt() {
        restoreSession(TOKEN);
        // FastSpeakDialog sends a user without a verified mobile here, without extras.
        VerifyMobileActivity verify = open(VerifyMobileActivity.class);
        ((EditText) verify.findViewById(R.id.et_bind_phone_num)).setText("13600136000");
        waitFor(() -> "该号码可以使用".contentEquals(((TextView) verify.findViewById(R.id.txt_phone_valid_hint_bind_mobile)).getText()));
        verify.findViewById(R.id.btn_bind_phone_next).performClick();
        Activity sms = next(verify);
        // A wrong code is refused and verifies nothing.
        typeAWrongCodeThenTheRightOne(sms, "13600136000");
        shownView(R.id.id_positive_button).performClick();
        assertTrue(sms.isFinishing());
        // The refreshed user info shows the number verified.
        waitFor(UserUtils::isMobileBound);
        VerifyMobileActivity again = open(VerifyMobileActivity.class);
        assertEquals("13600136000", ((TextView) again.findViewById(R.id.txt_already_verify_phone_num)).getText().toString());
    }

    @Test
    public void bindsAUserNameAndThenChangesThePassword() {
        restoreSession(TOKEN);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_STATUS));
        waitFor(() -> Cache.getAccountStatus() != null);
        Activity security = securitySettings();
        assertNull("no password to change yet", withText(root(security), "修改密码"));
        withText(root(security), "绑定用户名").performClick();
        Activity bindName = next(security);
        EditText name = bindName.findViewById(R.id.et_bind_user_name);
        ((EditText) bindName.findViewById(R.id.et_bind_pwd)).setText("secret12");
        name.setText("taken1");
        bindName.findViewById(R.id.btn_bind_user_name).performClick();
        waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("newname1");
        bindName.findViewById(R.id.btn_bind_user_name).performClick();
        waitFor(bindName::isFinishing);
        assertEquals("newname1", server.user(3001).get("user_name").getAsString());

        // The refreshed account status offers the password change, which takes the new password.
        waitFor(() -> Cache.getAccountStatus().getData().isNameBinded());
        securityScreen.pause().resume();
        withText(root(security), "修改密码").performClick();
        Activity password = next(security);
        ((EditText) password.findViewById(R.id.id_old_password)).setText("wrong123");
        ((EditText) password.findViewById(R.id.id_new_password)).setText("better34");
        password.findViewById(R.id.id_set_password_btn).performClick();
        waitFor(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) password.findViewById(R.id.id_old_password)).setText("secret12");
        password.findViewById(R.id.id_set_password_btn).performClick();
        waitFor(password::isFinishing);
        assertEquals(passwordHash("better34"), server.user(3001).get("password_hash").getAsString());
        assertEquals(3001, server.state().getAsJsonObject("tokens").get(Cache.getAccessToken()).getAsLong());
    }

    @Test
    public void changesTheNickname() {
        restoreSession(TOKEN);
        // CoinMissionActivity opens it without extras, filled with the current nickname.
        SetNickNameActivity set = open(SetNickNameActivity.class);
        EditText field = set.findViewById(R.id.id_nickname_edittext);
        assertEquals("Guest Fan", field.getText().toString());
        field.setText("");
        set.findViewById(R.id.id_set_nickname_btn).performClick();
        assertEquals(set.getString(R.string.nickname_must_not_be_null), ShadowToast.getTextOfLatestToast());
        field.setText("夜猫子");
        waitFor(set::isConnected);
        set.findViewById(R.id.id_set_nickname_btn).performClick();
        assertTrue(set.isFinishing());
        waitFor(() -> "夜猫子".equals(UserUtils.getUserInfo().getData().getNickName()));
        assertEquals("夜猫子", server.user(3001).get("nick_name").getAsString());
        // The room menu's nickname screen shows the new name.
        ModifyNicknameActivity modify = open(ModifyNicknameActivity.class);
        assertEquals("夜猫子", ((TextView) modify.findViewById(R.id.nickename_tv)).getText().toString());
    }

    @Test
    public void findsALostPasswordByMobileFromTheLoginScreen() throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.id_forget_password).performClick();
        Activity find = next(login);
        EditText mobile = find.findViewById(R.id.et_find_pwd_phone_num);
        mobile.setText("13800000000");
        find.findViewById(R.id.btn_resend_sms_code_find_pwd).performClick();
        waitFor(() -> "该手机号未被注册，不能通过它找回密码".equals(ShadowToast.getTextOfLatestToast()));

        mobile.setText("13900139000");
        find.findViewById(R.id.btn_resend_sms_code_find_pwd).performClick();
        waitFor(() -> smsCode("13900139000") != null);
        // A number changed after its code went out is checked anew, as at first.
        ShadowToast.reset();
        mobile.setText("13800000000");
        find.findViewById(R.id.btn_resend_sms_code_find_pwd).performClick();
        waitFor(() -> "该手机号未被注册，不能通过它找回密码".equals(ShadowToast.getTextOfLatestToast()));
        mobile.setText("13900139000");
        find.findViewById(R.id.btn_resend_sms_code_find_pwd).performClick();
        AccountTest.settle();
        // A wrong code is refused and keeps the old password.
        EditText code = find.findViewById(R.id.et_sms_code_find_pwd);
        code.setText("0" + smsCode("13900139000"));
        ((EditText) find.findViewById(R.id.et_new_pwd)).setText("found789");
        find.findViewById(R.id.btn_phone_find_reset_pwd).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(passwordHash("oldpass1"), server.user(3002).get("password_hash").getAsString());

        code.setText(smsCode("13900139000"));
        find.findViewById(R.id.btn_phone_find_reset_pwd).performClick();
        waitFor(find::isFinishing);
        assertEquals(passwordHash("found789"), server.user(3002).get("password_hash").getAsString());
    }

    @Test
    public void thirdPartySignInStopsWhereTheSdkAnswersAsAUserWhoCancels() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.id_wechat_entry_login_tv).performClick();
        assertEquals("您当前未装微信，暂时不能够登录!", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.id_qq_entry_login_tv).performClick();
        login.findViewById(R.id.id_sina_entry_login_tv).performClick();
        login.findViewById(R.id.id_xiaomi_entry_login_tv).performClick();
        AccountTest.settle();
        assertFalse(UserUtils.isLoggedIn());
        assertFalse(login.isFinishing());
        assertEquals(1, server.state().getAsJsonObject("tokens").size());
    }

    @Test
    public void verifiesTheMobileAHongKongPhoneReports() {
        restoreSession(TOKEN);
        Cache.getPropertiesList().put("telephone_prefix_code", "{\"list\": [{\"country\": \"中国香港\", \"prefixcode\": \"852\", \"length\": \"8\"}]}");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+85261234567");
        // The number comes filled in with its country, and goes on as the screen shows it, without picking a country.
        VerifyMobileActivity verify = open(VerifyMobileActivity.class);
        waitFor(() -> "该号码可以使用".contentEquals(((TextView) verify.findViewById(R.id.txt_phone_valid_hint_bind_mobile)).getText()));
        verify.findViewById(R.id.btn_bind_phone_next).performClick();
        assertEquals("85261234567", shadowOf(verify).getNextStartedActivity().getStringExtra("phone_num"));
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        screens.add(screen);
        return screen.get();
    }

    private <T extends Activity> T next(Activity from) {
        ActivityController<T> screen = openNext(from);
        screens.add(screen);
        return screen.get();
    }

    private ActivityController<Activity> securityScreen;

    /** Settings (from the mine tab), then its bind-mobile row, which opens the account-security screen. */
    private Activity securitySettings() {
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.layout_bind_mobile).performClick();
        securityScreen = openNext(settings);
        screens.add(securityScreen);
        assertTrue(securityScreen.get() instanceof SettingsAccountSecurityActivity);
        return securityScreen.get();
    }

    /** The view with that id in the dialogs shown (the latest may be a loading prompt), once one shows it. */
    private static View shownView(int id) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) found[0] = dialog.findViewById(id);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** On the SMS screen, a wrong code for the mobile is refused and binds nothing; the issued code then binds it. */
    private void typeAWrongCodeThenTheRightOne(Activity sms, String mobile) {
        waitFor(() -> smsCode(mobile) != null);
        EditText code = sms.findViewById(R.id.et_sms_code_bind_mobile);
        code.setText("0" + smsCode(mobile));
        sms.findViewById(R.id.btn_bind_mobile).performClick();
        waitFor(() -> "短信验证码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.user(3001).get("mobile") == null);

        code.setText(smsCode(mobile));
        sms.findViewById(R.id.btn_bind_mobile).performClick();
        waitFor(() -> server.user(3001).has("mobile"));
    }

    /** The SMS code the server issued for the mobile (it has no gateway and keeps it), or null. */
    private String smsCode(String mobile) {
        JsonObject codes = server.state().getAsJsonObject("sms_codes");
        return codes != null && codes.has(mobile) ? codes.get(mobile).getAsString() : null;
    }
}
