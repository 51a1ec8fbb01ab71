/*
 * Handles live-room commands by sending network requests and passing their results on to the rest
 * of the app. loadCommandMap binds each CommandID to a public method of this class by name, and
 * the command center looks those methods up in the map it fills. Several callbacks first check
 * that the user is still in the room that was requested, using LiveCommonData's room id. Only then
 * do they write shared LiveCommonData state and announce the outcome through CommandCenter
 * commands or DataChangeNotification issues. A successful star-info fetch triggers
 * addRecentlyViewStar, and showStarWelcomeMessage reads the star result that the fetch stored.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Context;

import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.FestivalInfoResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.TTLResult;
import com.welnotix.android.cloudapi.result.UsersStatusResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveModule extends BaseModule {
    /**
     * Each string must match a public method name below exactly; renaming a method without
     * updating its string makes map loading fail with the NoSuchMethodException this method
     * declares.
     */
    @Override
    protected final void loadCommandMap(Map<CommandID, Method> outCommands) throws NoSuchMethodException {
        CommandMapBuilder.of(this, outCommands)
                .register(CommandID.REQUEST_STAR_INFO, "requestStarInfo")
                .register(CommandID.REQUEST_LIVE_FREE_GIFT_INFO, "requestFreeGiftInfo")
                .register(CommandID.REQUEST_LIVE_FESTIVAL_INFO, "requestFestivalInfo")
                .register(CommandID.ADD_RECENTLY_VIEW_STAR, "addRecentlyViewStar")
                .register(CommandID.REQUEST_SHUT_UP, "requestShutUpTTL")
                .register(CommandID.REQUEST_KICK, "requestKickTTL")
                .register(CommandID.SHOW_STAR_WELCOME_MSG, "showStarWelcomeMessage")
                .register(CommandID.REQUEST_ROOM_GUARDS,"requestRoomGuards")
                .register(CommandID.REQUEST_ROOM_TYPE,"requestRoomType");
    }

    /**
     * Asks for the room's user status and dispatches REQUEST_ROOM_TYPE_SUCCESS carrying the room
     * id, the room type and the live flag. Unlike the guard and star requests, the reply is not
     * checked against the current room, and a failure is ignored.
     */
    public void requestRoomType(Long starRoomId){
        PublicAPI.requestUsersStatus(starRoomId).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                UsersStatusResult usersStatusResult=(UsersStatusResult) result;
                // An empty data list produces no dispatch at all; when the list has entries, only
                // the first one is read.
                if (usersStatusResult.getDataList().size()>0)
                    CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_ROOM_TYPE_SUCCESS,starRoomId,usersStatusResult.getDataList().get(0).getRoomType(),usersStatusResult.getDataList().get(0).ismIsLive()),ModuleID.LIVE);
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Fetches the room's guard list, and a failure is silently dropped.
     */
    public void requestRoomGuards(final Long starRoomId){
        PublicAPI.getRoomGuards(starRoomId).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                GuardListResult guardListResult = (GuardListResult) result;
                long roomId=LiveCommonData.getRoomId();
                // starRoomId is unboxed here, so this is a numeric comparison; it keeps a late
                // reply for a room the user has already left from overwriting the current guard
                // list.
                if (roomId==starRoomId) {
                    LiveCommonData.setGuardListResult(guardListResult);
                    CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_ROOM_GUARDS_SUCCESS, new CommonResult<>(guardListResult.getCode(), guardListResult)), ModuleID.LIVE);
                }
                }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Fetches the star and room details for starRoomId and spreads them into shared state, other
     * modules and observers.
     */
    public void requestStarInfo(final Long starRoomId) {
        LogUtils.debug("LiveModule", "requestStarInfo==>" + starRoomId);
        // The current room is captured before the request so the callback can tell whether the
        // user switched rooms while the call was in flight.
        final long roomId = LiveCommonData.getRoomId();
        LiveAPI.getRoomStars(starRoomId).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomStarResult roomStarResult = (RoomStarResult) result;
                // The reply is applied only if the star's user id equals the requested starRoomId
                // and the room has not changed since the request; otherwise nothing is updated or
                // announced.
                if (roomStarResult.getData().getUser().getId() == starRoomId && LiveCommonData.getRoomId() == roomId) {
                    LiveCommonData.updateRoomStar(roomStarResult);
                    LiveCommonData.setLive(roomStarResult.getData().getRoom().isLive());
                    if(roomStarResult.getData().getmGroupInfo() != null) {
                        // Fan counts are stored under the current room id, which the check above
                        // has just shown equals the room at request time.
                        LiveCommonData.putRoomFansCounts(LiveCommonData.getRoomId(),roomStarResult.getData().getmGroupInfo().getFans_list());
                    }
                    // If the star also appears in the audience list, its VIP type is refreshed
                    // there from the new star data.
                    To to = AudienceUtils.findTo(LiveCommonData.getAudienceList(), LiveCommonData.getStarId());
                    if(to != null) {
                        to.setVipType(roomStarResult.getData().getUser().getVipType());
                    }
                    // The star's meme total goes to the USER_SYSTEM module rather than LIVE.
                    CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_GET_MEMEDA_SUCCESS, roomStarResult.getData().getUser().getMemeTotal()), ModuleID.USER_SYSTEM);
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS);
                    // This dispatch comes after updateRoomStar and setLive, so addRecentlyViewStar
                    // reads the star fields just stored rather than stale ones.
                    CommandCenter.getInstance().dispatch(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
                    RoomStarResult.ShutUp shutUp = roomStarResult.getData().getShutUp();
                    // A shut-up record is broadcast only when it carries user info.
                    if (shutUp.getUserInfo() != null) {
                        DataChangeNotification.getInstance().notifyIssueWithData(IssueKey.SHUTUP_ROOM_MESSAGE, shutUp);
                    }
                    if (roomStarResult.getData().getMicInfo() != null) {
                        // Any mic info in the reply prompts observers to refresh the videophone
                        // view.
                        DataChangeNotification.getInstance().notifyIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the room is marked not live, yet the same success issue fires.
                // Observers waiting on star info still proceed, so they must read isLive to tell
                // the two outcomes apart.
                LiveCommonData.setLive(false);
                DataChangeNotification.getInstance().notifyIssue(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS);
            }
        });
    }

    /**
     * Puts the current star at the front of the cached recently-viewed list and saves the list
     * back to Cache. All fields come from LiveCommonData, so this should run after star info has
     * been stored.
     */
    public void addRecentlyViewStar() {
        RecentlyViewStarListResult recentlyViewStarListResult = Cache.getRecentlyViewStarList();
        if (recentlyViewStarListResult == null) {
            recentlyViewStarListResult = new RecentlyViewStarListResult();
        }
        List<RecentlyViewStarListResult.User> recentlyViewStarList = recentlyViewStarListResult.getUsers();
        // Removes an existing entry for the same star so it is not listed twice. The break is
        // required, because continuing a for-each loop after removing an element would throw
        // ConcurrentModificationException.
        for (RecentlyViewStarListResult.User recentlyViewStar : recentlyViewStarList) {
            if (recentlyViewStar.getStarId() == LiveCommonData.getStarId()) {
                recentlyViewStarList.remove(recentlyViewStar);
                break;
            }
        }
        // Drops the oldest entry so that adding one keeps the list at 20. For example, 20 entries
        // without the current star become 19, then 20 again after the insert. If the star was
        // already present, its removal leaves 19 and nothing is trimmed. Only a size of exactly 20
        // triggers the trim.
        if (recentlyViewStarList.size() == 20) {
            recentlyViewStarList.remove(19);
        }
        RecentlyViewStarListResult.User addStar = new RecentlyViewStarListResult.User();
        addStar.setStarId(LiveCommonData.getStarId());
        addStar.setRoomId(LiveCommonData.getRoomId());
        addStar.setNickName(LiveCommonData.getStarNickName());
        addStar.setIsLive(LiveCommonData.isLive());
        addStar.setLevel(LiveCommonData.getStarLevel());
        addStar.setVisitorCount(LiveCommonData.getVisitorCount());
        addStar.setPicUrl(LiveCommonData.getStarPicUrl());
        addStar.setCoverUrl(LiveCommonData.getRoomPicUrl());
        addStar.setAppPicUrl(LiveCommonData.getAppPicUrl());
        addStar.setFollowers(LiveCommonData.getFollowersCount());
        addStar.setLiveType(LiveCommonData.getLiveType());
        addStar.setTimestamp(System.currentTimeMillis());
        recentlyViewStarList.add(0, addStar);
        recentlyViewStarListResult.setUsers(recentlyViewStarList);
        Cache.setRecentlyViewStarList(recentlyViewStarListResult);
    }

    /**
     * Does nothing when there is no access token. Otherwise it asks how long the user stays muted
     * in roomId, and the reply is applied only if the user is still in that room.
     * showRecoverPrompt is unboxed at the check below, so it must not be null.
     */
    public void requestShutUpTTL(final Long roomId, final Boolean showRecoverPrompt) {
        String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            LiveAPI.requestShutUpTTL(accessToken, roomId).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    TTLResult ttlResult = (TTLResult) result;
                    if (roomId == LiveCommonData.getRoomId()) {
                        long ttl = ttlResult.getData().getTTL();
                        // A positive TTL sets the shut-up flag and sends the remaining TTL to
                        // SHUT_UP observers.
                        if (ttl > 0) {//禁言状态
                            LiveCommonData.setShutUp(true);
                            DataChangeNotification.getInstance().notifyIssueWithData(IssueKey.SHUT_UP, ttl);
                        } else {//正常
                            if (LiveCommonData.isShutUp() && showRecoverPrompt) {
                                PromptUtils.showLongToast(R.string.recover_prompt);
                                DataChangeNotification.getInstance().notifyIssue(IssueKey.RECOVER_SHUT_UP);
                            }
                            LiveCommonData.setShutUp(false);
                        }
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // When AppUtils.handleResultCode does not handle the failure code, the user
                    // sees a network-error toast, the socket is disconnected and observers are
                    // told to leave the room.
                    if (!AppUtils.handleResultCode(((TTLResult) result).getCode())) {
                        PromptUtils.showToast(R.string.internet_error);
                        CommandCenter.getInstance().dispatch(new Command(CommandID.DISCONNECT_SOCKET));
                        DataChangeNotification.getInstance().notifyIssue(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without an access token. For the current room, a positive kick TTL means the
     * user is still barred: a toast is shown, the socket is disconnected and the user is sent out
     * of the room. A TTL of 0 or less changes nothing.
     */
    public void requestKickTTL(final Long roomId) {
        String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            LiveAPI.requestKickTTL(accessToken, roomId).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    TTLResult ttlResult = (TTLResult) result;
                    if (roomId == LiveCommonData.getRoomId()) {
                        if (ttlResult.getData().getTTL() > 0) {//踢出状态
                            PromptUtils.showToast(R.string.in_kick_up_mode);
                            CommandCenter.getInstance().dispatch(new Command(CommandID.DISCONNECT_SOCKET));
                            DataChangeNotification.getInstance().notifyIssue(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
                        }
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // Failures are handled the same way as in requestShutUpTTL: an unhandled
                    // result code also disconnects and removes the user from the room.
                    if (!AppUtils.handleResultCode(((TTLResult) result).getCode())) {
                        PromptUtils.showToast(R.string.internet_error);
                        CommandCenter.getInstance().dispatch(new Command(CommandID.DISCONNECT_SOCKET));
                        DataChangeNotification.getInstance().notifyIssue(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
                    }
                }
            });
        }
    }

    /**
     * Builds a private message from the star to the viewer out of the room greetings and sends it
     * to the parser used for live messages. This happens only when the stored star result belongs
     * to the current star.
     */
    public void showStarWelcomeMessage(Context context) {
        RoomStarResult starResult = LiveCommonData.getRoomStarResult();
        if (starResult != null && starResult.getData().getUser().getId() == LiveCommonData.getStarId()) {
            Message.ReceiveModel model = new Message.ReceiveModel();
            model.setLevel(LevelUtils.userLevelOf(starResult.getData().getUser().getFinance()).getLevel());
            From from = new From();
            from.setNickName(starResult.getData().getUser().getNickName());
            from.setId(starResult.getData().getUser().getId());
            from.setVipType(starResult.getData().getUser().getVipType());
            from.setCuteNum(starResult.getData().getUser().getCuteNum());
            model.setFrom(from);
            To to = new To();
            to.setNickName(context.getString(R.string.you));
            if (UserUtils.isLoggedIn()) {
                to.setId(UserUtils.getUserInfo().getData().getId());
                to.setCuteNum(UserUtils.getUserInfo().getData().getCuteNum());
                to.setLevel(LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel());
            } else {
                // Guests get recipient id 0, and their level and cute number stay unset.
                to.setId(0L);
            }
            to.setPrivate(true);
            model.setTo(to);

            String content = starResult.getData().getRoom().getGreetings();
            // Splits the greetings at the first "redirectUrl=". For "Hi redirectUrl=abc" the
            // redirect URL is "abc" and the content is "Hi ". For "Hi redirectUrl=" no URL is set,
            // because nothing follows the marker, and the content is still "Hi ".
            int redirectUrlIndex = content.indexOf("redirectUrl=");
            if (redirectUrlIndex >= 0) {
                if (content.length() > redirectUrlIndex + "redirectUrl=".length()) {
                    model.setRedirectUrl(content.substring(redirectUrlIndex + "redirectUrl=".length()));
                }
                content = content.substring(0, redirectUrlIndex);
            }
            model.setContent(content);
            model.setRoomId(starResult.getData().getUser().getStar().getRoomId());
            try {
                // The model goes through JSON so that the welcome message takes the same
                // parse-and-dispatch path as a received live message. A failure here is printed
                // and the message is dropped.
                LiveMessageParseUtils.dispatchLiveMessage(new JSONObject(JSONUtils.toJson(model)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches festival info and dispatches REQUEST_LIVE_FESTIVAL_INFO_RESULT on both success and
     * failure, so the listener gets one command for both outcomes and must inspect the result to
     * tell them apart.
     */
    public void requestFestivalInfo(String accessToken) {
        LiveAPI.getFestivalInfo(accessToken)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        FestivalInfoResult festivalInfoResult = (FestivalInfoResult) result;
                        if(festivalInfoResult != null) {
                            CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, festivalInfoResult), ModuleID.LIVE);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        FestivalInfoResult festivalInfoResult = (FestivalInfoResult) result;
                        CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, festivalInfoResult), ModuleID.LIVE);
                    }
                });
    }

    /**
     * Fetches the user's free-gift info. Only a success dispatches
     * REQUEST_LIVE_FREE_GIFT_INFO_RESULT; a failure sends nothing, so listeners are never told
     * that the request ended.
     */
    public void requestFreeGiftInfo(String accessToken) {
        LiveAPI.requestMyFreeGiftInfo(accessToken)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        final MyFreeGiftInfoResult myFreeGiftInfoResult = (MyFreeGiftInfoResult) result;
                        if (myFreeGiftInfoResult != null) {
                            CommandCenter.getInstance().dispatchWithModule(new Command(CommandID.REQUEST_LIVE_FREE_GIFT_INFO_RESULT, myFreeGiftInfoResult), ModuleID.LIVE);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {

                    }
                });
    }
}
