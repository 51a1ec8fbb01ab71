package com.welnotix.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.activity.user.account.RegisterActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The user area's screens open as the app starts them: login and register from the entry
 * screen's buttons (EntryLoginActivity), settings from the mine tab, a user's zone from a friend
 * list or chat (user id, name and picture as extras).
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Rule
    public StubServerRule server = new StubServerRule(
            "{\"users\":[{\"id\":3001,\"user_name\":\"fan1\",\"nick_name\":\"Fan One\","
            + "\"location\":\"北京-北京-海淀\",\"following\":[2001]},{\"id\":2001,\"nick_name\":\"Star One\"}],"
            + "\"rooms\":[{\"id\":2001,\"star_id\":2001,\"live\":true}]}");

    @After
    public void settle() throws InterruptedException {
        AccountTest.settle();
    }

    @Test
    public void loginScreenOpensFromTheEntryScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("GoMainActivity", true);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = screen.get();
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_login_btn).getVisibility());
        assertEquals("", ((TextView) login.findViewById(R.id.et_login_user_name)).getText().toString());
        // No account has logged in on this device yet: no quick-login list to open.
        assertEquals(View.GONE, login.findViewById(R.id.img_fast_login_arrow).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void registerScreenOpensFromTheEntryScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("GoMainActivity", true);
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        RegisterActivity register = screen.get();
        assertFalse(register.isFinishing());
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
        assertEquals("注册即表示你已阅读并同意《用户服务协议》", ((TextView) register.findViewById(R.id.agreement_txt)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void settingsScreenOpensFromTheMineTab() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        SettingsActivity settings = screen.get();
        assertFalse(settings.isFinishing());
        assertTrue(((TextView) settings.findViewById(R.id.vip_title)).getText().toString().startsWith("隐身模式"));
        screen.pause().stop().destroy();
    }

    @Test
    public void userZoneOpensWithTheUserFromAFriendList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserZoneActivity.class);
        intent.putExtra("from_user_name", "Fan One");
        intent.putExtra("from_user_id", 3001L);
        intent.putExtra("from_user_pic_url", "");
        ActivityController<UserZoneActivity> screen = Robolectric.buildActivity(UserZoneActivity.class, intent).setup();
        UserZoneActivity zone = screen.get();
        TextView nickName = zone.findViewById(R.id.txt_nick_name);
        Screens.waitFor(() -> "Fan One".equals(nickName.getText().toString()));
        assertEquals("Fan One", nickName.getText().toString());
        assertEquals("么么号：3001", ((TextView) zone.findViewById(R.id.txt_user_id)).getText().toString());
        assertEquals("北京-海淀", ((TextView) zone.findViewById(R.id.txt_location)).getText().toString());
        assertEquals("关注主播", ((TextView) zone.findViewById(R.id.fans_num_txt)).getText().toString());
        assertEquals("1", ((TextView) zone.findViewById(R.id.txt_fans_num)).getText().toString());
        screen.pause().stop().destroy();
    }
}
