package com.welnotix.android.live;

import static com.welnotix.android.Screens.click;
import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static com.welnotix.android.live.LiveSession.waitUntilWatching;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.adapter.MobileShowNewAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.VideoPhoneAPI;
import com.welnotix.android.cloudapi.config.GuardType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.dialog.LineConversationDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/**
 * What other users' requests cause reaches a watched room through its socket, as the room shows
 * it: a guard bought and a sofa seat taken in a star's room, the star's video call, a broadcast
 * horn and the show's end in a mobile room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEventsTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 2003, \"user_name\": \"star3\", \"nick_name\": \"Mobile Star\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\", \"coin_count\": 5000, \"horns\": 1}],"
            + "\"tokens\": {\"fan2-token\": 3002, \"star1-token\": 2001},"
            + "\"guard_price\": 300,"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true},"
            + "{\"id\": 2003, \"star_id\": 2003, \"title\": \"Evening walk\", \"live\": true, \"live_type\": 2, \"leave_message\": \"Back soon\"}]}");

    /** Fan Two buys a guard of the room and takes its first seat: Fan One's room shows both at once. */
    @Test
    public void guardAndSofaBoughtByAnotherUserShowInTheRoom() {
        logIn("fan1");
        ActivityController<LiveActivity> room = watch(() -> openRoom("Star One"), 2001);
        room.get().findViewById(R.id.id_audience_count).performClick();

        assertEquals(ResultCode.SUCCESS.getCode(), ShopAPI.buyGuard("fan2-token", 2001, GuardType.DAY_30).executeSync().getCode());
        waitFor(() -> chatText(room.get()).contains("Fan Two"));
        System.out.println("room chat shows:" + chatText(room.get()));

        assertEquals(ResultCode.SUCCESS.getCode(), UserSystemAPI.grabSofa(1, "fan2-token", 2001, 1).executeSync().getCode());
        waitFor(() -> text(room.get().findViewById(R.id.id_item_user)).contains("Fan Two"));
        room.pause().stop().destroy();
    }

    /**
     * The star calls Fan One from the star's own client: Fan One takes the line, publishes a stream
     * and is on the phone until hanging up on the video phone page, which stops the stream. Fan
     * Two's call then opens and closes its picture in Fan One's room.
     */
    @Test
    public void aViewerTakesTheStarsVideoCallAndHangsUp() throws Exception {
        logIn("fan1");
        ActivityController<LiveActivity> room = watch(() -> openRoom("Star One"), 2001);
        assertTrue(server.getServer().starCallsViewer(2001, 3001));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LineConversationDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_line_dialog_confirm).performClick();
        waitFor(LiveCommonData::isVideoPhoneConnected);
        assertEquals(3001, LiveSession.room(server, 2001).get("mic_user_id").getAsLong());
        assertEquals("rtmp://" + System.getProperty("zego.server") + "/3001", LiveSession.room(server, 2001).get("mic_push_url").getAsString());
        TextView hangUp = (TextView) ((ViewGroup) room.get().findViewById(R.id.video_phone_view)).getChildAt(2);
        waitFor(() -> LiveCommonData.isMuteFlag() && "挂断".contentEquals(hangUp.getText()));
        hangUp.performClick();
        waitFor(() -> "申请连麦".contentEquals(hangUp.getText()));
        assertEquals(0, LiveSession.room(server, 2001).get("mic_user_id").getAsLong());
        assertNull(publishingStream());

        View picture = room.get().findViewById(R.id.fragment_live_my_show);
        assertEquals(ResultCode.SUCCESS.getCode(), PublicAPI.reportEnterRoom(2001, 3002, 0).executeSync().getCode());
        assertTrue(server.getServer().starCallsViewer(2001, 3002));
        assertEquals(ResultCode.SUCCESS.getCode(), VideoPhoneAPI.userApply("fan2-token", 2001, "rtmp://fan2", "", "").executeSync().getCode());
        waitFor(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals(ResultCode.SUCCESS.getCode(), VideoPhoneAPI.userOff("fan2-token", 2001).executeSync().getCode());
        waitFor(() -> picture.getVisibility() == View.INVISIBLE);
        room.pause().stop().destroy();
    }

    /** A horn Fan Two sends shows in the mobile room Fan One watches, its show playing; the star ending the show closes it there. */
    @Test
    public void mobileRoomShowsAHornAndTheShowsEnd() {
        logIn("fan1");
        ActivityController<MobileLiveActivity> room = watch(RoomEventsTest::openMobileRoom, 2003);
        ListView chat = room.get().findViewById(R.id.id_live_chat_view);

        assertEquals(ResultCode.SUCCESS.getCode(), PublicAPI.broadcastRoomMessage("fan2-token", 2001, "Party at nine", RoomType.STAR).executeSync().getCode());
        waitFor(() -> rows(chat).contains("Party at nine"));
        System.out.println("mobile room chat shows:" + rows(chat));

        View prompt = room.get().findViewById(R.id.ijk_video_cover);
        assertTrue(LiveCommonData.isLive());
        assertEquals(View.INVISIBLE, prompt.findViewById(R.id.layout_video_room_close).getVisibility());
        String star = UserSystemAPI.login("star3", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), LiveAPI.stopLive(star, 2003).executeSync().getCode());
        waitFor(() -> room.get().getString(R.string.live_is_closed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.layout_video_room_close).getVisibility());
        // It shows the star's leave message and when this show ended.
        String ended = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(LiveSession.room(server, 2003).get("live_end_time").getAsLong());
        TextView date = prompt.findViewById(R.id.id_room_date_text);
        waitFor(() -> ended.contentEquals(date.getText()));
        assertEquals("Back soon", ((TextView) prompt.findViewById(R.id.id_room_message)).getText().toString());
        room.get().closeActivity();
        room.pause().stop().destroy();
    }

    /**
     * Fan Two's horn from Star One's room, sent while the star sang there, is tapped in the mobile
     * room Fan One watches once the star shows from the phone: the room opens as a mobile show.
     */
    @Test
    public void aTappedHornOpensItsRoomAsTheRoomNowIs() {
        logIn("fan1");
        ActivityController<MobileLiveActivity> room = watch(RoomEventsTest::openMobileRoom, 2003);
        ListView chat = room.get().findViewById(R.id.id_live_chat_view);
        assertEquals(ResultCode.SUCCESS.getCode(), PublicAPI.broadcastRoomMessage("fan2-token", 2001, "Party at nine", RoomType.STAR).executeSync().getCode());
        waitFor(() -> rows(chat).contains("Party at nine"));
        assertEquals(ResultCode.SUCCESS.getCode(), LiveAPI.stopLive("star1-token", 2001).executeSync().getCode());
        assertEquals(ResultCode.SUCCESS.getCode(), LiveAPI.startLive("star1-token", 2001, false, "rtmp://star1", "", "").executeSync().getCode());

        click(IntStream.range(0, chat.getAdapter().getCount()).mapToObj(i -> chat.getAdapter().getView(i, null, chat))
                .filter(row -> text(row).contains("Party at nine")).findFirst().get(), "Party at nine");
        Dialog go = ShadowDialog.getLatestDialog();
        waitFor(() -> ReflectionHelpers.getField(go, "roomType") == RoomType.MOBILE);
        go.findViewById(R.id.btn_dialog_go_to_live_positive).performClick();
        Intent opened = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(2001, opened.getLongExtra("room_id", 0));
        assertEquals(RoomType.MOBILE.getValue(), opened.getIntExtra("room_type", -1));
        room.pause().stop().destroy();
    }

    /** Fan One takes the star's call as the server goes out of reach: the call closes and says so, its stream stopped. */
    @Test
    public void aCallTheServerDoesNotTakeCloses() throws Exception {
        logIn("fan1");
        ActivityController<LiveActivity> room = watch(() -> openRoom("Star One"), 2001);
        assertTrue(server.getServer().starCallsViewer(2001, 3001));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LineConversationDialog && ShadowDialog.getLatestDialog().isShowing());
        server.getServer().stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_line_dialog_confirm).performClick();
        waitFor(() -> room.get().getString(R.string.error_apply_video_phone).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, room.get().findViewById(R.id.fragment_live_my_show).getVisibility());
        assertNull(publishingStream());
        room.pause().stop().destroy();
    }

    /**
     * Loads the server properties as the app does at its start (the room socket's address among
     * them), opens the room and waits until its socket watches it (the user among its viewers, the
     * connection among its visitors).
     */
    private <T extends Activity> ActivityController<T> watch(java.util.function.Supplier<ActivityController<T>> opener, long roomId) {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> !ShowConfig.socketServerUrl.isEmpty());
        ActivityController<T> room = opener.get();
        waitUntilWatching(server, roomId, 3001);
        return room;
    }

    /** The mobile show the mobile room list's first row opens, once its star has come. */
    static ActivityController<MobileLiveActivity> openMobileRoom() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        MobileShowNewAdapter adapter = new MobileShowNewAdapter();
        adapter.setDataResult(MobileLiveAPI.getNewRoomList(0, 0, 1).executeSync());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host.get()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        host.pause().stop().destroy();
        // The star's loading head turns forever: draw frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ActivityController<MobileLiveActivity> room = Robolectric.buildActivity(MobileLiveActivity.class, intent).setup();
        waitFor(() -> LiveCommonData.getRoomStarResult() != null);
        // With the window's focus the operation panel (the room's chat among it) loads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        room.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return room;
    }

    /** The stream the video stand-in (stubs/zego) publishes, or null. */
    private static Object publishingStream() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(WrapZegoApiManager.getInstance(), "avKit"), "publishingStream");
    }

    private static String chatText(LiveActivity live) {
        return rows(live.findViewById(R.id.integrated_channels_chat_window));
    }

    /** The texts of a chat list's rows, each as its adapter draws it. */
    private static String rows(ListView chat) {
        ListAdapter adapter = chat.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append(text(adapter.getView(i, null, chat)));
        }
        return text.toString();
    }
}
