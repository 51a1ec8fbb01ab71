package com.welnotix.android.family;

import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.family.Session.click;
import static com.welnotix.android.family.Session.clickAction;
import static com.welnotix.android.family.Session.clickItem;
import static com.welnotix.android.Screens.clickMenu;
import static com.welnotix.android.family.Session.confirm;
import static com.welnotix.android.family.Session.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.friend.AddFriendActivity;
import com.welnotix.android.activity.friend.BlackListActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.activity.friend.FriendApplyDetailsActivity;
import com.welnotix.android.activity.friend.FriendApplySettingActivity;
import com.welnotix.android.activity.friend.FriendsAndFamilyActivity;
import com.welnotix.android.activity.friend.FriendsListActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Friends: a request sent from the zone of a user found by id is approved and both are friends
 * (the friend's row opens his zone);
 * a request is deleted; who may send requests; a friendship ended and a user black-listed from
 * the chat and released from the black list; a friend chosen to share with; the refusals the
 * screens tell; another user's request and acceptance in the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FriendJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + user(3001, "Fan One", "3003, 3004") + "," + user(3002, "Fan Two", "") + "," + user(3003, "Fan Three", "3001") + ","
            + user(3004, "Fan Four", "3001") + "],"
            + "\"tokens\": {\"one\": 3001, \"two\": 3002, \"three\": 3003},"
            + "\"friend_applies\": [{\"id\": 1, \"from_user_id\": 3004, \"to_user_id\": 3002, \"content\": \"Hi from Four\", \"time\": 1}]}");

    private final Session session = new Session(server);

    @After
    public void close() {
        session.close();
    }

    /**
     * AddFriendActivity finds Fan Two by id and opens his zone, whose friend button asks; Fan Two
     * approves it from the request's details and deletes another request with a long press.
     */
    @Test
    public void aRequestToAUserFoundByIdIsApprovedOnBothSides() {
        session.logIn("one");
        AddFriendActivity add = session.open(AddFriendActivity.class, new Intent());
        search(add, "3002");
        UserZoneActivity zone = session.follow(add, UserZoneActivity.class);
        zone.findViewById(R.id.id_friend_layout).performClick();
        waitFor(() -> "好友申请已发送，等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
        session.close();

        session.logIn("two");
        FriendApplyActivity requests = session.open(FriendApplyActivity.class, new Intent());
        waitFor(() -> shows(requests, "Fan One") && shows(requests, "Hi from Four"));
        View fromFour = Screens.findText(requests.getWindow().getDecorView(), "Hi from Four");
        while (!fromFour.isLongClickable()) {
            fromFour = (View) fromFour.getParent();
        }
        // a finger held down and lifted: the lift opens no details over the delete dialog
        long down = SystemClock.uptimeMillis();
        fromFour.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        fromFour.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(requests).peekNextStartedActivity());
        confirm();
        waitFor(() -> !shows(requests, "Hi from Four"));
        click(requests, "Fan One");
        FriendApplyDetailsActivity details = session.follow(requests, FriendApplyDetailsActivity.class);
        details.findViewById(R.id.txt_apply_status).performClick();
        waitFor(() -> "已同意好友申请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[3001]", session.entry("users", 3002).get("friends").toString());
        assertEquals("[3003,3004,3002]", session.entry("users", 3001).get("friends").toString());
        assertEquals(1, session.state().getAsJsonArray("friend_applies").size());
        FriendsAndFamilyActivity friends = session.open(FriendsAndFamilyActivity.class, new Intent());
        waitFor(() -> shows(friends, "Fan One"));
        // his only friend, the last row under the add-friend header, opens his zone
        clickItem(friends.findViewById(R.id.friend_list_view), "Fan One");
        session.follow(friends, UserZoneActivity.class);
    }

    /**
     * Fan Two's app on its messages tab: Fan One's request (from Fan One's app) shows in the
     * friend request row, and Fan Three accepting Fan Two's request shows as Fan Three's chat.
     */
    @Test
    public void anotherUsersRequestAndAcceptanceShowInTheMessagesTab() {
        session.logIn("two");
        MainActivity main = session.open(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        assertEquals(ResultCode.SUCCESS.getCode(), FriendAPI.addFriend("one", 3002, "Hi from One").executeSync().getCode());
        waitFor(() -> shows(main, "Fan One 申请加你为好友"));
        assertEquals(ResultCode.SUCCESS.getCode(), FriendAPI.addFriend("two", 3003, "Hi from Two").executeSync().getCode());
        assertEquals(ResultCode.SUCCESS.getCode(), FriendAPI.acceptFriendApply("three", 3002).executeSync().getCode());
        waitFor(() -> shows(main, "我已同意你的好友申请，现在可以开始聊天了") && shows(main, "Fan Three"));
    }

    /** The chat's menu ends a friendship and black-lists a friend; the black list releases him. */
    @Test
    public void theChatEndsAFriendshipAndBlackListsAFriendTheBlackListReleases() {
        session.logIn("one");
        ConversationActivity chat = session.open(ConversationActivity.class, chatWith(3004, "Fan Four"));
        clickAction(chat, 0);
        clickMenu("解除好友关系");
        confirm();
        waitFor(() -> "已解除好友关系".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", session.entry("users", 3004).get("friends").toString());

        chat = session.open(ConversationActivity.class, chatWith(3003, "Fan Three"));
        clickAction(chat, 0);
        clickMenu("加入黑名单");
        confirm();
        waitFor(() -> "已将Fan Three加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", session.entry("users", 3001).get("friends").toString());
        assertEquals("[3003]", session.entry("users", 3001).get("black_list").toString());

        BlackListActivity blackList = session.open(BlackListActivity.class, new Intent());
        waitFor(() -> shows(blackList, "Fan Three"));
        // opened again over the list it cached, it refreshes from the first page
        BlackListActivity again = session.open(BlackListActivity.class, new Intent());
        ZrcListView againList = again.findViewById(R.id.refresh_load_list_view);
        waitFor(() -> !againList.isRefreshing());
        assertTrue(shows(again, "Fan Three"));
        blackList.findViewById(R.id.btn_remove_friend_blacklist).performClick();
        confirm();
        waitFor(() -> !shows(blackList, "Fan Three"));
        assertEquals("[]", session.entry("users", 3001).get("black_list").toString());
    }

    /**
     * Fan Two lets nobody send him requests (the setting from his request list); then the search
     * refuses Fan One's own id, an id that is no number and a friend, and Fan Two's zone refuses
     * the request.
     */
    @Test
    public void whoMayAskAndTheSearchsRefusals() {
        session.logIn("two");
        FriendApplySettingActivity setting = session.open(FriendApplySettingActivity.class, new Intent());
        setting.findViewById(R.id.add_friend_layout).performClick();
        waitFor(() -> "已禁止他人加你为好友".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(session.entry("users", 3002).get("nobody_add_friend").getAsBoolean());
        session.close();

        session.logIn("one");
        AddFriendActivity add = session.open(AddFriendActivity.class, new Intent());
        search(add, "3001");
        waitFor(() -> "不能搜索自己".equals(ShadowToast.getTextOfLatestToast()));
        search(add, "Fan");
        assertEquals("请输入正确的ID", ShadowToast.getTextOfLatestToast());
        search(add, "3003");
        assertEquals("对方已经是你的好友", ShadowToast.getTextOfLatestToast());
        search(add, "3002");
        UserZoneActivity zone = session.follow(add, UserZoneActivity.class);
        zone.findViewById(R.id.id_friend_layout).performClick();
        waitFor(() -> "对方不允许任何人添加好友".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, session.state().getAsJsonArray("friend_applies").size());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The share dialog's friend choice (FriendsListActivity, started for a result) lists the friends and answers the one tapped. */
    @Test
    public void aFriendChosenToShareWithIsAnswered() {
        session.logIn("one");
        FriendsListActivity choose = session.open(FriendsListActivity.class, new Intent());
        // the server's list in, the refresh header gone
        waitFor(() -> shows(choose, "Fan Three") && shows(choose, "Fan Four") && !shows(choose, "正在刷新"));
        View list = Screens.findText(choose.getWindow().getDecorView(), "Fan Four");
        while (!(list instanceof ZrcListView)) {
            list = (View) list.getParent();
        }
        clickItem((ZrcListView) list, "Fan Four");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(3004, shadowOf(choose).getResultIntent().getLongExtra("from_user_id", 0));
    }

    private static void search(AddFriendActivity add, String id) {
        ((EditText) add.findViewById(R.id.et_user_id)).setText(id);
        add.findViewById(R.id.btn_search_user).performClick();
    }

    /** FriendListAdapter's row intent. */
    private static Intent chatWith(long id, String name) {
        return new Intent().putExtra("from_user_name", name).putExtra("from_user_id", id)
                .putExtra("from_user_pic_url", "").putExtra("from_user_role_type", 3);
    }

    private static String user(long id, String nick, String friends) {
        return "{\"id\": " + id + ", \"user_name\": \"u" + id + "\", \"nick_name\": \"" + nick + "\", \"password_hash\": \""
                + passwordHash("secret") + "\", \"friends\": [" + friends + "]}";
    }
}
