package com.welnotix.android.family;

import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A voice message held down and sent in a conversation: the recording goes up with the grant
 * the server gives for voice messages, and the stored file's address reaches the friend; a
 * recording with nothing in it is refused by the store and nothing is sent; the toolbar goes to
 * text and back to voice for the second.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\", \"friends\": [2001]},"
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"friends\": [3001]}]}");

    @Test
    public void recordedVoiceReachesTheFriendAndAnEmptyOneIsRefused() throws Exception {
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "fan1", "secret1"));
        waitFor(() -> UserUtils.getUserId() == 3001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("from_user_name", "Star One");
        intent.putExtra("from_user_id", 2001L);
        intent.putExtra("from_user_pic_url", "");
        intent.putExtra("from_user_role_type", 0);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        View voice = chat.get().findViewById(R.id.img_group_voice);
        View record = chat.get().findViewById(R.id.btn_group_record);

        voice.performClick();
        hold(record, null);
        waitFor(() -> ShadowToast.showedToast(chat.get().getString(R.string.recorder_file_upload_failure)));
        assertFalse(server.user(2001).has("im_inbox") && server.user(2001).getAsJsonArray("im_inbox").size() > 0);

        // back to text, the voice toggle offers a second recording
        chat.get().findViewById(R.id.img_group_text).performClick();
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        assertEquals(View.VISIBLE, record.getVisibility());
        hold(record, "voice of Fan One");
        waitFor(() -> server.user(2001).has("im_inbox") && server.user(2001).getAsJsonArray("im_inbox").size() == 1);
        JsonObject message = server.user(2001).getAsJsonArray("im_inbox").get(0).getAsJsonObject();
        String path = message.get("content").getAsString();
        assertTrue(path, path.startsWith("/upload/file/"));
        assertTrue(message.get("seconds").getAsLong() >= 3);
        File stored = new File(new File(server.getDataFile().getParentFile(), "uploads"), path.substring("/upload/file/".length()));
        assertEquals("voice of Fan One", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        chat.pause().stop().destroy();
    }

    @Test
    public void closingTheConversationWhileRecordingLetsTheRecorderGo() {
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "fan1", "secret1"));
        waitFor(() -> UserUtils.getUserId() == 3001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("from_user_id", 2001L);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        chat.get().findViewById(R.id.img_group_voice).performClick();
        chat.get().findViewById(R.id.btn_group_record).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(chat.get(), "mAudioRecorderUtils"), "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        chat.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /**
     * Holds the record button for two seconds and more, as a voice message is recorded, the
     * recorder having written sound into the file the conversation records to (none: silence).
     */
    private static void hold(View record, String sound) throws IOException, InterruptedException {
        File folder = new File(ShowConfig.getAudioCacheDir());
        long before = folder.list() == null ? 0 : folder.list().length;
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        File[] files = folder.listFiles();
        assertEquals(before + 1, files.length);
        if (sound != null) {
            for (File file : files) {
                if (file.length() == 0) Files.write(file.toPath(), sound.getBytes(StandardCharsets.UTF_8));
            }
        }
        Thread.sleep(2100);
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
