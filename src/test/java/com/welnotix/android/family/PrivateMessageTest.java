package com.welnotix.android.family;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.adapter.BaseRecyclerViewAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.fragment.main.MessageFragment;
import com.welnotix.android.framework.utils.IMUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.MessageNotifyUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Private messages through the IM socket (IMSocketModule, connected at login to the stand-in's
 * IM socket): a message typed in a conversation reaches the friend, and one to a user who shields
 * private chat or has black-listed the sender is refused; a followed star's show start is noticed.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\", \"friends\": [2001, 2002, 2003],"
            + " \"following\": [2002, 2003], \"star_notices_off\": [2003]},"
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"password_hash\": \"" + passwordHash("secret1") + "\", \"friends\": [3001]},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\", \"friends\": [3001], \"shield_private_chat\": true},"
            + "{\"id\": 2003, \"user_name\": \"star3\", \"nick_name\": \"Star Three\", \"friends\": [3001], \"black_list\": [3001]}],"
            + "\"rooms\": [{\"id\": 2002, \"star_id\": 2002, \"title\": \"Songs at night\"}, {\"id\": 2003, \"star_id\": 2003, \"title\": \"Cooking\"}],"
            + "\"tokens\": {\"star2\": 2002, \"star3\": 2003}}");

    /**
     * Fan One writes to Star One, who is offline; when Star One logs in, the message is in Star
     * One's message list and in the conversation with Fan One.
     */
    @Test
    public void messageFromTheConversationReachesTheFriend() throws IOException {
        logIn("fan1", 3001);
        ActivityController<ConversationActivity> chat = openConversation("Star One", 2001);
        send(chat.get(), "Hello Star");
        waitFor(() -> dataFile().contains("Hello Star"));
        chat.pause().stop().destroy();

        logIn("star1", 2001);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ((ViewPager) mainScreen.get().findViewById(R.id.main_viewpager)).setCurrentItem(2);
        // What the message tab's list holds (its rows are drawn from each Conversation).
        BaseRecyclerViewAdapter messages = (BaseRecyclerViewAdapter) messageList(mainScreen.get()).getAdapter();
        waitFor(() -> messages.getDataCount() == 1);
        Conversation conversation = (Conversation) messages.getDataResult().getDataList().get(0);
        assertEquals("Fan One", conversation.getFromName());
        assertEquals("Hello Star", conversation.getMessage());
        mainScreen.pause().stop().destroy();
        ActivityController<ConversationActivity> reply = openConversation("Fan One", 3001);
        waitFor(() -> rows(reply.get().findViewById(R.id.recycler_view)).contains("Hello Star"));
        reply.pause().stop().destroy();
    }

    /**
     * Star Two shields private chat and Star Three has black-listed Fan One: each message comes
     * back to Fan One's IM connection refused, and neither is kept for its receiver.
     */
    @Test
    public void messageToAUserWhoShieldsOrBlackListsTheSenderIsRefused() {
        AtomicInteger answers = new AtomicInteger();
        OnDataChangeObserver counter = (key, value) -> answers.incrementAndGet();
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, counter);
        logIn("fan1", 3001);
        ActivityController<ConversationActivity> shielded = openConversation("Star Two", 2002);
        send(shielded.get(), "Hello Two");
        waitFor(() -> answers.get() == 1);
        shielded.pause().stop().destroy();
        ActivityController<ConversationActivity> blocked = openConversation("Star Three", 2003);
        send(blocked.get(), "Hi Three");
        waitFor(() -> answers.get() == 2);
        blocked.pause().stop().destroy();
        DataChangeNotification.getInstance().removeObserver(counter);
        assertFalse(dataFile().contains("Hello Two") || dataFile().contains("Hi Three"));
    }

    /**
     * Fan One follows Star Two and Star Three but has turned Star Three's notices off: both stars
     * start their mobile shows (from their own apps), and Fan One's messages tab lists only Star
     * Two's live notice, with the show's title.
     */
    @Test
    public void aFollowedStarsShowStartShowsInTheMessagesTabUnlessItsNoticesAreOff() {
        logIn("fan1", 3001);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ((ViewPager) mainScreen.get().findViewById(R.id.main_viewpager)).setCurrentItem(2);
        BaseRecyclerViewAdapter messages = (BaseRecyclerViewAdapter) messageList(mainScreen.get()).getAdapter();
        waitFor(() -> messages.getDataResult() != null);
        assertEquals(ResultCode.SUCCESS.getCode(), LiveAPI.startLive("star3", 2003, false, "", "", "").executeSync().getCode());
        assertEquals(ResultCode.SUCCESS.getCode(), LiveAPI.startLive("star2", 2002, false, "", "", "").executeSync().getCode());
        waitFor(() -> messages.getDataCount() > 0);
        assertEquals(1, messages.getDataCount());
        Conversation notice = (Conversation) messages.getDataResult().getDataList().get(0);
        assertEquals("Star Two", notice.getFromName());
        assertEquals("Songs at night", notice.getMessage());
        mainScreen.pause().stop().destroy();
    }

    /** The send button, tapped through the conversation's window as a finger would, sends the message. */
    @Test
    public void aTapOnTheConversationsSendButtonSendsTheMessage() {
        logIn("fan1", 3001);
        ActivityController<ConversationActivity> chat = openConversation("Star One", 2001);
        ((EditText) chat.get().findViewById(R.id.et_group_input)).setText("Tap hello");
        View button = chat.get().findViewById(R.id.txt_group_text_send);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = chat.get().getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> dataFile().contains("Tap hello"));
        assertTrue(dataFile().contains("Tap hello"));
        chat.pause().stop().destroy();
    }

    /**
     * Star One is online with Fan One among their friends; Fan One writes from another connection,
     * and Star One's notification carries Fan One's name.
     */
    @Test
    public void aFriendsMessageIsNotifiedWithTheFriendsName() {
        String fanToken = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        logIn("star1", 2001);
        waitFor(() -> Cache.findFriend(3001) != null);
        // No conversation is open (a conversation screen left by an earlier test was destroyed
        // without finish(), which is what clears this).
        IMUtils.setUserId(0);
        Socket fan = IO.socket(URI.create(ShowConfig.getImSocketUrl() + "?accessToken=" + fanToken));
        fan.connect();
        waitFor(fan::connected);
        fan.emit("message", "{\"action\": \"message.send\", \"data\": {\"to\": 2001, \"content\": \"Hello Star\"}}");
        NotificationManager notifications = (NotificationManager) notifyContext().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(1052689) != null);
        Notification notification = shadowOf(notifications).getNotification(1052689);
        assertEquals("Fan One", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello Star", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        fan.disconnect();
    }

    /**
     * The context MessageNotifyUtils posts through: it keeps the one it was first given for the
     * process, which in this test run is an earlier test's application.
     */
    private static Context notifyContext() {
        try {
            Field context = MessageNotifyUtils.class.getDeclaredField("appContext");
            context.setAccessible(true);
            return (Context) context.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as the login screen does (UserSystemModule, which then connects the IM socket). */
    private static void logIn(String name, long id) {
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, name, "secret1"));
        waitFor(() -> UserUtils.getUserId() == id);
    }

    /** A conversation as the friend and message lists open it. */
    private static ActivityController<ConversationActivity> openConversation(String name, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("from_user_name", name);
        intent.putExtra("from_user_id", id);
        intent.putExtra("from_user_pic_url", "");
        intent.putExtra("from_user_role_type", 0);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
    }

    private static void send(ConversationActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_group_input)).setText(message);
        chat.findViewById(R.id.txt_group_text_send).performClick();
    }

    /** The message tab's list of conversations (MessageFragment). */
    private static UltimateRecyclerView messageList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no message tab");
    }

    /** The texts of a list's rows, each as its adapter draws it. */
    private static String rows(UltimateRecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list.mRecyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            text.append(text(row.itemView));
        }
        return text.toString();
    }

    private String dataFile() {
        try {
            return new String(Files.readAllBytes(server.getDataFile().toPath()), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
