package com.welnotix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main models read the JSON their @SerializedName keys describe, the way the app gets them:
 * an answer parsed with JSONUtils and kept in the cache, a live-room gift message through LiveMessageParseUtils, and a
 * user's info kept in the login cache and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParseTest {

    @Test
    public void mainModelsParseTheirServerKeys() throws Exception {
        RoomListResult rooms = JSONUtils.fromJson("{\"code\":1,\"count\":21,\"all_page\":2,\"lives\":1,\"is_end\":false,"
                + "\"data\":[{\"_id\":2001,\"xy_star_id\":2001,\"title\":\"Evening songs\",\"live\":true,\"live_type\":2,"
                + "\"nick_name\":\"Star One\",\"pic_url\":\"http://img/1.jpg\",\"real_visitor_count\":12,\"followers\":3,"
                + "\"finance\":{\"bean_count\":4200,\"bean_count_total\":9000},\"star\":{\"gift_week\":[11,12]},"
                + "\"location\":{\"province\":\"Zhejiang\",\"city\":\"Hangzhou\"},"
                + "\"recommend_user\":{\"finance\":{\"coin_spend_total\":77}},"
                + "\"device_info\":{\"qmeng_penpen_detail\":{\"machine_MAC\":\"00:11\",\"is_online\":1}},"
                + "\"show_tag\":{\"order\":1,\"color\":\"#ff3366\",\"tagName\":\"Hot\"}}]}", RoomListResult.class);
        assertTrue(rooms.isSuccess());
        assertEquals(21, rooms.getCount());
        assertEquals(2, rooms.getAllPage());
        assertFalse(rooms.isEnd());
        RoomListResult.Data room = rooms.getDataList().get(0);
        assertEquals(2001, room.getId());
        assertEquals(2001, room.getXyStarId());
        assertEquals("Evening songs", room.getTitle());
        assertTrue(room.getIsLive());
        assertEquals(2, room.getLiveType());
        assertEquals(12, room.getRealVisitorCount());
        assertEquals(3, room.getFollowers());
        assertEquals(4200, room.getFinance().getBeanCount());
        assertEquals(9000, room.getFinance().getBeanCountTotal());
        assertEquals(12, room.getStar().getGiftWeek()[1]);
        assertEquals("Hangzhou", room.getLocation().getCity());
        assertEquals(77, room.getRecommendUser().getFinance().getCoinSpendTotal());
        assertEquals("#ff3366", room.getShowTag().getColor());
        // The plaza keeps its list in the cache, which also holds it on disk for after a low-memory purge.
        RoomResultUtils.cacheRoomList(RoomListType.ALL, rooms);
        Cache.clearMemory();
        RoomListResult cached = RoomResultUtils.getCachedRoomList(RoomListType.ALL);
        assertEquals("Evening songs", cached.getDataList().get(0).getTitle());
        assertEquals("Hot", cached.getDataList().get(0).getShowTag().getTagName());
        assertTrue(cached.getDataList().get(0).getmDeviceInfo() != null);

        final List<Object> gifts = new ArrayList<Object>();
        OnDataChangeObserver observer = new OnDataChangeObserver() {
            @Override
            public void onDataChanged(IssueKey issueKey, Object data) {
                gifts.add(data);
            }
        };
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, observer);
        try {
            LiveMessageParseUtils.dispatchLiveMessage(new JSONObject("{\"action\":\"gift.notify\",\"data\":{"
                    + "\"from\":{\"_id\":3001,\"nick_name\":\"Viewer\",\"finance\":{\"coin_spend_total\":500}},"
                    + "\"to\":{\"_id\":2001,\"nick_name\":\"Star One\"},\"room_id\":2001,\"time\":3,"
                    + "\"gift\":{\"_id\":11,\"name\":\"Rose\",\"count\":5,\"coin_price\":100,\"gift_type\":1}}}"));
        } finally {
            DataChangeNotification.getInstance().removeObserver(observer);
        }
        assertEquals(1, gifts.size());
        Message.SendGiftModel giftMessage = (Message.SendGiftModel) gifts.get(0);
        assertEquals("gift.notify", giftMessage.getAction());
        Message.SendGiftModel.Data gift = giftMessage.getData();
        assertEquals(3001, gift.getFrom().getId());
        assertEquals("Viewer", gift.getFrom().getNickName());
        assertEquals("Star One", gift.getTo().getNickName());
        assertEquals(2001, gift.getRoomId());
        assertEquals(11, gift.getGift().getId());
        assertEquals("Rose", gift.getGift().getName());
        assertEquals(5, gift.getGift().getCount());
        assertEquals(100, gift.getGift().getCoinPrice());

        UserInfoResult parsed = JSONUtils.fromJson("{\"code\":1,\"data\":{\"_id\":3001,\"nick_name\":\"Viewer\","
                + "\"user_name\":\"viewer\",\"sex\":1,\"location\":\"Hangzhou\",\"constellation\":4,\"labels\":[\"music\"],"
                + "\"finance\":{\"coin_count\":700,\"coin_spend_total\":1500,\"bean_count\":20,\"bean_count_total\":40},"
                + "\"star\":{\"room_id\":3001,\"timestamp\":1700000000000},"
                + "\"family\":{\"family_id\":9,\"family_name\":\"Night owls\",\"badge_name\":\"Owl\"},"
                + "\"gift_list\":[{\"_id\":11,\"name\":\"Rose\",\"count\":2,\"coin_price\":100}]}}", UserInfoResult.class);
        // As UserSystemModule keeps a signed-in user: in the login cache, written to a file.
        Cache.setLoginInfos(new ArrayList<LoginInfo>(Collections.singletonList(new LoginInfo(parsed))));
        UserInfo user = Cache.getLoginInfos().get(0).getUserInfoResult().getData();
        assertEquals(3001, user.getId());
        assertEquals("Viewer", user.getNickName());
        assertEquals("viewer", user.getUserName());
        assertEquals(1, user.getSex());
        assertEquals(4, user.getConstellation());
        assertEquals("music", user.getLabels().get(0));
        assertEquals(700, user.getFinance().getCoinCount());
        assertEquals(1500, user.getFinance().getCoinSpendTotal());
        assertEquals(40, user.getFinance().getBeanCountTotal());
        assertEquals(3001, user.getStar().getRoomId());
        assertEquals("Night owls", user.getFamily().getFamilyName());
        assertEquals(2, user.getGifts().get(0).getCount());
    }
}
