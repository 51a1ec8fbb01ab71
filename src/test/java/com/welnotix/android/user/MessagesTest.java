package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.pickInListDialog;
import static com.welnotix.android.Screens.restoreSession;
import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.family.DeletedTopicActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.user.message.NoticeActivity;
import com.welnotix.android.activity.user.message.NoticeInfoActivity;
import com.welnotix.android.activity.user.message.RemindActivity;
import com.welnotix.android.fragment.main.MessageFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * System notices (NoticeActivity, NoticeInfoActivity) and topic reminders (RemindActivity): listed
 * newest first, read on opening, deleted with a long press. No screen of the app starts the two
 * lists; the manifest declares them and they take no extras. The messages tab's unread mark, for
 * a private message kept for the user while away.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": [{\"id\": 2001, \"nick_name\": \"Star One\", \"pic\": \"\"},"
            + " {\"id\": 3001, \"nick_name\": \"Fan One\","
            + " \"im_inbox\": [{\"from_id\": 2001, \"content\": \"See you tonight\", \"ts\": 1710000000000, \"seconds\": 0}],"
            + " \"notices\": [{\"id\": \"n1\", \"title\": \"Welcome\", \"content\": \"Glad you came\", \"time\": 1700000000000},"
            + "               {\"id\": \"n2\", \"title\": \"Maintenance\", \"content\": \"Down at 2am\", \"time\": 1710000000000}],"
            + " \"reminds\": [{\"id\": \"r1\", \"topic_id\": \"t1\", \"content\": \"Old topic\", \"time\": 1700000000000},"
            + "               {\"id\": \"r2\", \"topic_id\": \"t2\", \"content\": \"New topic\", \"time\": 1710000000000}]},"
            + " {\"id\": 3002, \"nick_name\": \"Fan Two\","
            + " \"reminds\": [{\"id\": \"r3\", \"topic_id\": \"9\", \"topic_type\": 2, \"content\": \"Old rules\", \"time\": 1700000000000}]}],"
            + "\"topics\": [{\"id\": 9, \"family_id\": 0, \"user_id\": 2001, \"title\": \"Rules\", \"content\": \"Old rules\", \"deleted\": true}],"
            + "\"tokens\": {\"msg-token\": 3001, \"official-token\": 3002}}");

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void logIn() {
        restoreSession("msg-token");
    }

    @After
    public void close() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountTest.settle();
    }

    @Test
    public void noticesAreListedReadWhenOpenedAndDeleted() {
        NoticeActivity notices = open(NoticeActivity.class);
        ZrcListView list = listOf(notices);
        waitFor(() -> text(list).contains("Welcome"));
        assertTrue(text(list), text(list).indexOf("Maintenance") < text(list).indexOf("Welcome"));

        list.performItemClick(null, 0, 0);
        ActivityController<NoticeInfoActivity> info = openNext(notices);
        screens.add(info);
        assertTrue(text(info.get().getWindow().getDecorView()).contains("Down at 2am"));
        waitFor(() -> server.user(3001).getAsJsonArray("notices").get(1).getAsJsonObject().get("read").getAsBoolean());

        longPress(list, "Welcome");
        pickInListDialog(0);
        waitFor(() -> server.user(3001).getAsJsonArray("notices").size() == 1);
        waitFor(() -> !text(list).contains("Welcome"));
    }

    @Test
    public void remindersAreListedReadWhenOpenedAndDeleted() {
        RemindActivity reminds = open(RemindActivity.class);
        ZrcListView list = listOf(reminds);
        waitFor(() -> text(list).contains("Old topic"));
        assertTrue(text(list), text(list).indexOf("New topic") < text(list).indexOf("Old topic"));

        list.performItemClick(null, 0, 0);
        waitFor(() -> server.user(3001).getAsJsonArray("reminds").get(1).getAsJsonObject().get("read").getAsBoolean());

        longPress(list, "New topic");
        pickInListDialog(0);
        waitFor(() -> server.user(3001).getAsJsonArray("reminds").size() == 1);
        JsonArray left = server.user(3001).getAsJsonArray("reminds");
        assertEquals("r1", left.get(0).getAsJsonObject().get("id").getAsString());
        waitFor(() -> !text(list).contains("New topic"));
    }

    @Test
    public void aReminderOfADeletedOfficialTopicOpensTheDeletedTopicPage() throws InterruptedException {
        AccountTest.settle();
        UserUtils.clearUserData(false);
        restoreSession("official-token");
        RemindActivity reminds = open(RemindActivity.class);
        ZrcListView list = listOf(reminds);
        waitFor(() -> text(list).contains("Old rules"));

        list.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(reminds).peekNextStartedActivity() != null);
        assertEquals(DeletedTopicActivity.class.getName(), shadowOf(reminds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMessagesTabShowsAMessageKeptWhileAwayUnreadTillItIsOpened() throws InterruptedException {
        // At start the app logs in with the saved token, which connects the private messages'
        // socket, before the launcher opens the main screen.
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_WHEN_APP_START, "msg-token"));
        AccountTest.settle();
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        View badge = ((ViewGroup) main.findViewById(R.id.sliding_tab)).getChildAt(2).findViewById(R.id.tab_unread_count_view);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        View row = messageRow(main, "See you tonight");
        row.performClick();
        waitFor(() -> badge.getVisibility() != View.VISIBLE);
        assertEquals(ConversationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The message tab's row (MessageFragment's list) that shows text, as its adapter draws it. */
    private static View messageRow(MainActivity main, String text) {
        UltimateRecyclerView[] list = new UltimateRecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageFragment && fragment.getView() != null) list[0] = fragment.getView().findViewById(R.id.recycler_view);
            }
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        RecyclerView.Adapter adapter = list[0].getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list[0].mRecyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (text(row.itemView).contains(text)) return row.itemView;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The screen's list, which it sets as its content. */
    private static ZrcListView listOf(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static ZrcListView find(View view) {
        if (view instanceof ZrcListView) return (ZrcListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ZrcListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Holds a finger on the row that shows label past the long-press time, as the list detects it. */
    private static void longPress(ZrcListView list, String label) {
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (text(list.getChildAt(i)).contains(label)) row = list.getChildAt(i);
        }
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
    }
}
