/*
 * Runs family-room network requests for the commands routed to this module and reports their
 * outcomes back as commands sent from the FAMILY module. Each handler queues an asynchronous
 * FamilyAPI call, and its callbacks update Cache or LiveCommonData before sending a result command
 * through the CommandCenter singleton. Handlers that need a user stop silently when there is no
 * access token and send no command. Following or unfollowing a room chains into a refetch of the
 * favourite list, whose success refreshes both the cache and the online-push helper.
 */
package com.welnotix.android.framework.modules.family;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyRoomInfoResult;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.cloudapi.result.FavFamilyRoomListResult;
import com.welnotix.android.cloudapi.result.FollowingResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.FavStarOnlinePush;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

import java.lang.reflect.Method;
import java.util.Map;

public class FamilyModule extends BaseModule {
    // Each command is bound to the public handler method of this class with the given name.
    @Override
    protected final void loadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.ADD_FAV_FAMILY_ROOM, "addFollow")
                .register(CommandID.DEL_FAV_FAMILY_ROOM, "delFollow")
                .register(CommandID.REQUEST_FAMILY_ROOM_INFO, "requestFamilyRoomInfo")
                .register(CommandID.REQUEST_IS_FOLLOWING_FAMILY_ROOM, "isFollowingRoom")
                .register(CommandID.REQUEST_FAMILY_ROOM_LIST, "requestFamilyRoomList")
                .register(CommandID.REQUEST_MY_FAV_FAMILY_ROOM_LIST, "requestMyFavFamilyRoomList");
    }

    /**
     * Refreshes the cached favourite family rooms. It sends no command, so callers see the result
     * only through Cache and FavStarOnlinePush.
     */
    public void requestMyFavFamilyRoomList() {
        if (!UserUtils.hasAccessToken()) {
            return;
        }

        // Passes the fixed arguments 1 and 200. The request is only queued, so this method returns
        // before the cache changes.
        FamilyAPI.requestFavFamilyRoomList(UserUtils.getAccessToken(),
                1, 200).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                FavFamilyRoomListResult favResult = (FavFamilyRoomListResult) result;
                // Both the cache and the push helper are fed from this one result.
                Cache.setFavFamilyList(favResult.getDataList());
                FavStarOnlinePush.getInstance(BaseApplication.getInstance()).pushFavFamilyRooms(BaseApplication.getInstance(), favResult);
            }
        });
    }

    /**
     * Needs no access token, unlike the other handlers. Listeners get
     * REQUEST_FAMILY_ROOM_LIST_FINISH on both outcomes and must tell them apart by the code inside
     * the CommonResult.
     */
    public void requestFamilyRoomList() {
        FamilyAPI.requestFamilyRoomList(1,
                200).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // This path relies on the failure result also being a FamilyRoomListResult, and it
                // leaves the cached room list untouched.
                FamilyRoomListResult familyResult = (FamilyRoomListResult) result;
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.REQUEST_FAMILY_ROOM_LIST_FINISH, new CommonResult<>(familyResult.getCode(), familyResult)), ModuleID.FAMILY);
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                FamilyRoomListResult familyResult = (FamilyRoomListResult) result;
                Cache.setFamilyRoomList(familyResult.getDataList());
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.REQUEST_FAMILY_ROOM_LIST_FINISH, new CommonResult<>(familyResult.getCode(), familyResult)), ModuleID.FAMILY);
            }
        });
    }

    /**
     * roomId is unboxed, so it must not be null. Without a token no command is sent at all, not
     * even the FAIL one.
     */
    public void isFollowingRoom(final Long roomId) {
        if (!UserUtils.hasAccessToken()) {
            return;
        }

        FamilyAPI.requestIsFollowing(UserUtils.getAccessToken(),
                roomId.longValue()).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // The FAIL command carries no roomId, so a listener cannot tell which room's check
                // failed.
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.REQUEST_IS_FOLLOWING_FAMILY_ROOM_FAIL), ModuleID.FAMILY);
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                FollowingResult isFollowResult = (FollowingResult)result;
                // Success carries the roomId and then the answer as a Boolean.
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.REQUEST_IS_FOLLOWING_FAMILY_ROOM_SUCCESS, roomId, Boolean.valueOf(isFollowResult.isFollowing())),ModuleID.FAMILY);
            }
        });
    }

    /**
     * Results are applied only while roomId still equals LiveCommonData's current room, which
     * drops replies for a room already left. For example, a request for room 5 that is answered
     * after the user moved to room 7 changes nothing and sends no FINISH.
     */
    public void requestFamilyRoomInfo(final Long roomId) {
        FamilyAPI.requestFamilyRoomInfo(roomId.longValue()).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                FamilyRoomInfoResult familyResult = (FamilyRoomInfoResult) result;
                if (roomId.longValue() == LiveCommonData.getRoomId()) {
                    CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.REQUEST_FAMILY_ROOM_INFO_FINISH, new CommonResult<>(familyResult.getCode(), familyResult)), ModuleID.FAMILY);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                FamilyRoomInfoResult familyResult = (FamilyRoomInfoResult) result;
                // When a success has null data, no FINISH command is sent either.
                if (roomId.longValue() == LiveCommonData.getRoomId() && familyResult.getData() != null) {
                    LiveCommonData.setFamilyRoomInfo(familyResult.getData());
                    LiveCommonData.setLive(familyResult.getData().getFamilyRoom().isLive());

                    long starId = familyResult.getData().getFamilyRoom().getStarId();
                    // Only a positive star id is stored and followed by a REQUEST_STAR_INFO
                    // command. Zero or less leaves the earlier star id as it was.
                    if (starId > 0) {
                        LiveCommonData.setStarId(starId);
                        CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_STAR_INFO, Long.valueOf(starId)));
                    }

                    // Sent after LiveCommonData is updated, so listeners handling FINISH read the
                    // new room info.
                    CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.REQUEST_FAMILY_ROOM_INFO_FINISH, new CommonResult<>(familyResult.getCode(), familyResult)), ModuleID.FAMILY);
                }
            }
        });
    }

    /**
     * roomId must not be null. SUCCESS and FAIL both echo the roomId back to listeners.
     */
    public void addFollow(final Long roomId) {
        if (!UserUtils.hasAccessToken()) {
            return;
        }

        FamilyAPI.addFollowing(UserUtils.getAccessToken(), roomId.longValue()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // The refetch is only queued, so ADD_FAV_FAMILY_ROOM_SUCCESS goes out before the
                // cached favourite list shows the new follow.
                requestMyFavFamilyRoomList();
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.ADD_FAV_FAMILY_ROOM_SUCCESS, roomId), ModuleID.FAMILY);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.ADD_FAV_FAMILY_ROOM_FAIL, roomId), ModuleID.FAMILY);
            }
        });
    }

    /**
     * Mirrors addFollow, and also shows a toast on success.
     */
    public void delFollow(final Long roomId) {
        if (!UserUtils.hasAccessToken()) {
            return;
        }

        FamilyAPI.removeFollowing(UserUtils.getAccessToken(), roomId.longValue()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // As in addFollow, the cache refresh completes after the SUCCESS command below.
                requestMyFavFamilyRoomList();
                PromptUtils.showToast(R.string.unfocus_star_success);
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.DEL_FAV_FAMILY_ROOM_SUCCESS, roomId), ModuleID.FAMILY);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                CommandCenter.getInstance().sendCommandFrom(new Command(CommandID.DEL_FAV_FAMILY_ROOM_FAIL, roomId), ModuleID.FAMILY);
            }
        });
    }
}
