/*
 * Looks up a user by the numeric ID typed into the search field and opens the page that matches. A
 * click parses the ID, skips the request when the cached friend list already holds it, and
 * otherwise calls the friend search API. A normal user opens the user zone, while a star starts a
 * second request for the room with the same ID, whose shared callback opens the live screen. The
 * loading indicator shown before the search stays up across both requests and is dismissed when
 * each outcome is handled.
 */
package com.welnotix.android.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.FriendResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;

public class AddFriendActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_friend_view);
        findViewById(R.id.btn_search_user).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_user:
                try {
                    // Empty, non-numeric or out-of-range text makes parseLong throw
                    // NumberFormatException, which is caught below, so no request is sent and a
                    // fixed toast is shown instead.
                    long id = Long.parseLong(((EditText) findViewById(R.id.et_user_id)).getText().toString());
                    // Only the cached friend list is checked, so with no cache entry this is false
                    // and the server decides; its code 30602 also maps to the already-friends
                    // message.
                    if (isUserInMyFriendList(id)) {
                        PromptUtils.showToast(R.string.already_friends_hint);
                    } else {
                        requestSearchFriend(id);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    PromptUtils.showToast("请输入正确的ID");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The id is final because the callback reuses it for the room request when the user found is a
     * star. Without an access token nothing is sent, and the indicator is dismissed with the
     * generic failure toast.
     */
    private void requestSearchFriend(final long id) {
        PromptUtils.showLoading(this, R.string.searching_friend);
        String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            FriendAPI.searchFriend(accessToken, id).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    FriendResult friendResult = (FriendResult) result;
                    FriendResult.User user = friendResult.getData().getUser();
                    // A success that carries no user object is handled like a failed search.
                    if (user != null) {
                        // privilege "2" marks a star, whose room is opened instead of the user zone
                        if (user.getPriv().equals("2")) {
                            // Loading is not dismissed here; mLoadMoreStarCallback dismisses it
                            // when the room request ends.
                            requestRoomInfo(id);
                        } else {
                            PromptUtils.dismissLoading();
                            Intent intent = new Intent(AddFriendActivity.this, UserZoneActivity.class);
                            intent.putExtra("from_user_name", user.getNickName());
                            intent.putExtra("from_user_id", user.getId());
                            intent.putExtra("from_user_pic_url", user.getPic());
                            startActivity(intent);
                        }
                    } else {
                        PromptUtils.dismissLoading();
                        PromptUtils.showToast(R.string.fail_to_search_friend_hint);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    FriendResult friendResult = (FriendResult) result;
                    PromptUtils.dismissLoading();
                    // Starts from the generic failure message, and only the four listed codes
                    // replace it, e.g. 30604 selects friend_counts_limited, while any other code
                    // keeps the default.
                    int messageId = R.string.fail_to_search_friend_hint;
                    switch (friendResult.getCode()) {
                        case 30601:
                            messageId = R.string.only_normal_user_can_be_search;
                            break;
                        case 30602:
                            messageId = R.string.already_friends_hint;
                            break;
                        case 30604:
                            messageId = R.string.friend_counts_limited;
                            break;
                        case 30600:
                            messageId = R.string.forbid_to_search_yourself;
                            break;
                    }
                    PromptUtils.showToast(messageId);
                }

            });
        } else {
            PromptUtils.dismissLoading();
            PromptUtils.showToast(R.string.fail_to_search_friend_hint);
        }
    }

    /**
     * Shared callback for the room lookup. It takes the first room in the returned list and builds
     * a StarRoomInfo from its fields, with zero and empty-string values in three positions. It
     * then passes that and StarZoneActivity.class to ShowUtils.startLiveActivity, and updates the
     * recently-viewed and followed-star live state from the same list. A null result or an empty
     * list shows the generic failure toast.
     */
    private RequestCallback<RoomListResult> mLoadMoreStarCallback = new RequestCallback() {

        @Override public void onRequestFailure(BaseResult result) {
            PromptUtils.dismissLoading();
            PromptUtils.showToast(R.string.fail_to_search_friend_hint);
        }

        @Override
        public void onRequestSuccess(BaseResult result) {
            RoomListResult roomListResult = (RoomListResult) result;
            PromptUtils.dismissLoading();
            if (roomListResult != null && roomListResult.getDataList().size() > 0) {
                RoomListResult.Data data = roomListResult.getDataList().get(0);
                ShowUtils.startLiveActivity(AddFriendActivity.this,
                        new StarRoomInfo(data.getIsLive(), data.getId(), data.getXyStarId(), data.getPicUrl(),
                                data.getCoverUrl(), data.getNickName(), 0, 0, "", data.getRealVisitorCount(),
                                data.getL(), data.getFollowers(), data.getVtype(), data.getLiveType(),
                                data.getFinance()), StarZoneActivity.class);
                ShowUtils.updateRecentlyViewStatus(roomListResult);
                FollowedStarUtils.updateStarLiveStatus(roomListResult);
            } else {
                PromptUtils.showToast(R.string.fail_to_search_friend_hint);
            }

        }
    };

    private void requestRoomInfo(long id) {
        PublicAPI.getRoomById(id).enqueue(mLoadMoreStarCallback);
    }

    /**
     * Linear scan of the cached friend list comparing ids. It returns false when nothing is
     * cached, so an existing friend is caught before the request only when the cache is present.
     */
    private boolean isUserInMyFriendList(long id) {
        if (Cache.contains(ObjectCacheID.FRIEND_LIST)) {
            FriendListResult result = Cache.getFriendList();
            for (FriendListResult.User user : result.getData().getUsersList()) {
                if (id == user.getId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
