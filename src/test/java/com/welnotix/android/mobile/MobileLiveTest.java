package com.welnotix.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.adapter.MobileShowNewAdapter;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.widget.live.gift.GiftListDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/**
 * A viewer (logged in) taps a live mobile show in the mobile room list and watches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Mobile Star\", \"bean_count_total\": 5000},"
            + " {\"id\": 3001, \"user_name\": \"fan1\", \"coin_count\": 500, \"password_hash\": \"" + StubServerRule.passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening walk\", \"live\": true, \"live_type\": 2,"
            + " \"visitor_count\": 12, \"found_time\": 1700000000000, \"live_start_time\": 1700000100000}]}");

    @Test
    public void viewerOpensAMobileShowFromTheMobileRoomList() {
        String token = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
        ActivityController<Activity> hostScreen = Robolectric.buildActivity(Activity.class).setup();
        Activity host = hostScreen.get();
        RoomListResult rooms = MobileLiveAPI.getNewRoomList(0, 0, 1).executeSync();
        assertEquals(1, rooms.getDataList().size());

        MobileShowNewAdapter adapter = new MobileShowNewAdapter();
        adapter.setDataResult(rooms);
        FrameLayout parent = new FrameLayout(host);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("the room list opened nothing", intent);
        assertEquals(MobileLiveActivity.class.getName(), intent.getComponent().getClassName());
        hostScreen.pause().stop().destroy();

        // The star's loading head turns forever: draw frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ActivityController<MobileLiveActivity> liveScreen = Robolectric.buildActivity(MobileLiveActivity.class, intent).setup();
        MobileLiveActivity live = liveScreen.get();
        Screens.waitFor(() -> LiveCommonData.getRoomStarResult() != null);
        assertTrue(LiveCommonData.isMobileRoom());
        assertEquals(2001, LiveCommonData.getRoomId());
        assertEquals("Mobile Star", LiveCommonData.getStarNickName());
        // The show plays: the prompt over the player (the star's turning head) goes.
        Screens.waitFor(() -> live.findViewById(R.id.ijk_video_cover).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.layout_mobile_loading).getVisibility());
        System.out.println("MobileLiveActivity shows room " + LiveCommonData.getRoomId() + " of " + LiveCommonData.getStarNickName()
                + ", playing:" + Screens.text(live.getWindow().getDecorView()));

        // With the window's focus the operation panel loads; its gift button opens the gift panel.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        liveScreen.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View giftButton = live.findViewById(R.id.id_gift_button);
        assertNotNull("no operation panel after the window's focus", giftButton);
        giftButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftListDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        liveScreen.pause().stop().destroy();
    }
}
