/*
 * Routes users from room data to the live, mobile-live or star-zone screens, builds the room-list
 * request for each list type, and holds small helpers for service contact, feedback setup, the
 * game list and the real-name prompt. Callers holding a list item or family-star record turn it
 * into a StarRoomInfo. openRoomOrZone then sends offline stars to the zone screen and live ones
 * through a debounced showLiveOrPrompt. Every caller shares two static fields: the time of the
 * last live-open attempt, and whether feedback setup has succeeded. requestRoomList also reads,
 * and for some types creates, a persisted client id that several list types share.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ShowUtils {

    /**
     * Time in ms of the last attempt to open a live room. It is written on every attempt,
     * including skipped ones, so in a run of taps each less than 500 ms apart only the first opens
     * a room.
     */
    private static long lastLiveOpenTime;

    /**
     * Set only after the feedback SDK call returns without throwing, so a failed setup is tried
     * again on the next initFeedback call.
     */
    private static boolean feedbackInitialized = false;

    public static void openRoom(Context context, StarRoomInfo data) {
        Class<?> live = LiveActivity.class;
        // The mobile screen is chosen when either the current room is a mobile room or the
        // target's live type equals the mobile value; otherwise the desktop live screen is used.
        if (LiveCommonData.isMobileRoom() || data.getLiveType() == RoomType.MOBILE.getValue()) {
            live = MobileLiveActivity.class;
        }
        openRoomOrZone(context, data, live, StarZoneActivity.class);
    }

    private static void openRoomOrZone(Context context, StarRoomInfo data, Class<?> live, Class<?> zone) {
        // Offline stars go straight to the zone class with no debounce. Live ones reach
        // showLiveOrPrompt only if more than 500 ms have passed since the last attempt. Example:
        // attempts at t=1000 and t=1400 differ by 400, so the second is dropped and
        // lastLiveOpenTime becomes 1400.
        if (data.getIsLive()) {
            if (System.currentTimeMillis() - lastLiveOpenTime > 500) {
                showLiveOrPrompt(context, data, live);
            }
            lastLiveOpenTime = System.currentTimeMillis();
        } else {
            startLiveActivity(context, data, zone);
        }
    }

    /**
     * Turns a room-list item into a StarRoomInfo, picks the screen the same way openRoom does, and
     * logs an analytics event that carries mTitle as the list category.
     */
    public static void openRoomFromList(Context context, RoomListResult.Data mData, String mTitle) {
        Class<?> live = LiveActivity.class;
        if (LiveCommonData.isMobileRoom()) {
            live = MobileLiveActivity.class;
        } else if (mData.getLiveType() == RoomType.MOBILE.getValue()) {
            live = MobileLiveActivity.class;
        }
        if (mData != null) {
            // Three positional fields get fixed values 0, 0 and an empty string instead of values
            // read from the item.
            StarRoomInfo starRoomInfo = new StarRoomInfo(mData.getIsLive(), mData.getId(), mData.getXyStarId(), mData.getPicUrl(), mData
                    .getCoverUrl(), mData.getNickName(), 0, 0, "", mData.getRealVisitorCount(), mData.getL(), mData.getFollowers(), mData.getVtype(), mData.getLiveType(), mData.getFinance());
            // The near-entry flag is copied over so that startLiveActivity and showLiveOrPrompt
            // can put it into the intent.
            if (mData.isShowNearEntry()) {
                starRoomInfo.setShowNearEntry(true);
            }
            ShowUtils.openRoomOrZone(context, starRoomInfo, live, StarZoneActivity.class);
            // The analytics event is sent after the open call, whether or not the debounce skipped
            // the open.
            HashMap<String, String> map = new HashMap<>();
            map.put("进入直播间主播类型", mTitle);
            MobclickAgent.onEvent(context, "进入直播间主播分类类型", map);
        }
    }

    public static void openFamilyStarRoom(Context context, FamilyStar star) {
        StarRoomInfo data = new StarRoomInfo(star.isLive(), star.getId(), star.getXyStarId(), star.getPicUrl(), star.getCoverUrl(),
                star.getNickName(), 0, 0, "", star.getRealVisitorCount(), star.getLevel(), star.getFollowers(), star.getVtype(), star
                .getLiveType(), star.getFinance());
        // Going through openRoom rather than openRoomOrZone lets the star's own live type choose
        // between the mobile and desktop screens.
        openRoom(context, data);
    }

    /**
     * Starts the given screen with no extra flags, so a new instance is pushed onto the task; the
     * offline zone path uses this. It writes the same room extras as showLiveOrPrompt, so both
     * screens read the same keys.
     */
    public static void startLiveActivity(Context context, StarRoomInfo data, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        LiveIntentBuilder liveIntentBuilder = new LiveIntentBuilder(intent);
        liveIntentBuilder.putRoomExtras(data.getIsLive(), data.getRoomId(), data.getStarId(),
                data.getNickName(), data.getStarLevel(), data.getPicUrl(),
                data.getCoverUrl(), data.getRealVisiterCount(), data.getConstellation(),
                data.getSex(), data.getLocation(), data.getVtype(), data.getLiveType(), data.getmFollowers());
        liveIntentBuilder.putNearEntry(data.getShowNearEntry());
        context.startActivity(intent);
    }

    /**
     * While the user is on a show of their own, only a notice dialog is shown and nothing is started.
     * Otherwise the live screen starts with CLEAR_TOP, so an existing instance in the task has the
     * activities above it removed and receives the new room.
     */
    public static void showLiveOrPrompt(final Context context, StarRoomInfo data, Class clazz) {
        if (LiveCommonData.isLiveShowMode()) {
            // No click listener is passed, so the dialog only informs the user; the intent in the
            // other branch is never built in this mode.
            StandardPromptDialog dialog = new StandardPromptDialog(context, null);
            dialog.disablePrompt();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setBuyingPrompt(context.getResources().getString(R.string.hint_is_on_line_now));
            dialog.setSureButtonText(context.getResources().getString(
                    R.string.just_know_about_text));
            dialog.show();
        } else {
            Intent intent = new Intent(context, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LiveIntentBuilder liveIntentBuilder = new LiveIntentBuilder(intent);
            liveIntentBuilder.putRoomExtras(data.getIsLive(), data.getRoomId(), data.getStarId(),
                    data.getNickName(), data.getStarLevel(), data.getPicUrl(),
                    data.getCoverUrl(), data.getRealVisiterCount(), data.getConstellation(),
                    data.getSex(), data.getLocation(), data.getVtype(), data.getLiveType(), data.getmFollowers());
            liveIntentBuilder.putNearEntry(data.getShowNearEntry());
            context.startActivity(intent);
        }
    }

    /**
     * Refreshes the live flag and visitor count of cached recently-viewed stars from a freshly
     * loaded room list, matching each user's star id against each room item's id. The objects
     * returned by Cache.getRecentlyViewStarList are changed in place, and nothing is written back
     * here. Every cached user with a matching id is updated, and a later room item with the same
     * id overwrites an earlier one.
     */
    public static void updateRecentlyViewStatus(RoomListResult mRoomListResult) {
        // 初始化近期观看明星的状态
        RecentlyViewStarListResult recentlyViewStarListResult = Cache.getRecentlyViewStarList();
        // Returns with no change if the cache has no list or no result was loaded.
        if (recentlyViewStarListResult == null || mRoomListResult == null) {
            return;
        }
        List<RoomListResult.Data> list = mRoomListResult.getDataList();
        for (RoomListResult.Data starBean : list) {
            List<RecentlyViewStarListResult.User> recentlyViewStarList = recentlyViewStarListResult.getUsers();
            for (RecentlyViewStarListResult.User recentlyViewStar : recentlyViewStarList) {
                if (recentlyViewStar.getStarId() == starBean.getId()) {
                    recentlyViewStar.setIsLive(starBean.getIsLive());
                    recentlyViewStar.setVisitorCount(starBean.getRealVisitorCount());
                }
            }
        }
    }

    /**
     * Maps a list type to its API request. mPageTag and mPageSize pass through to the paged
     * endpoints; NEW_STAR_RECOMMEND uses only the size, and RECOMMEND_STAR uses neither. optionStr
     * is the type's sub-type array. The filtered cases use its first four slots, with slot 0 as
     * the sort code, and fall back to the plain live list when the array is null.
     */
    public static Request<RoomListResult> requestRoomList(RoomListType roomListType, int mPageTag,
            int mPageSize) {
        Request<RoomListResult> mRequest;
        String[] optionStr = roomListType.getSubTypes();
        switch (roomListType) {
            case NEW_STAR_RECOMMEND: {
                mRequest = PublicAPI.getNewRecommList(mPageSize);
            }
            break;
            case RECOMMEND_STAR: {
                mRequest = PublicAPI.getUserRecommList();

            }
            break;
            case HOT: {
                mRequest = PublicAPI.getDefaultNewRoomList(mPageTag, mPageSize);
            }
            break;
            case LATEST: {
                mRequest = PublicAPI.getLiveLatestRooms(mPageTag, mPageSize);
            }
            break;
            case NEW: {
                // NEW and RED_STAR send the same request.
                mRequest = PublicAPI.getRoomListBeanBelow106000(mPageTag, mPageSize);
            }
            break;
            // ALL and the default branch build the same plain live-room request.
            case ALL:
                mRequest = PublicAPI.getLiveRoomList(mPageTag, mPageSize);
                break;
            // The filtered cases from here on write a fixed sort code into optionStr[0] of the
            // array that getSubTypes returned. They also pass an order argument: empty here, "1"
            // for ascending rank and "-1" for descending rank.
            case INTER_SORT: {
                if (optionStr != null) {
                    optionStr[0] = "0";
                    mRequest = PublicAPI.getFilteredRoomList("", optionStr[0], optionStr[1],
                            optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getLiveRoomList(mPageTag, mPageSize);
                }
            }
            break;
            case STAR_RANK_ASC: {
                if (optionStr != null) {
                    optionStr[0] = "3";
                    mRequest = PublicAPI.getFilteredRoomList("1", optionStr[0], optionStr[1],
                            optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getLiveRoomList(mPageTag, mPageSize);
                }

            }
            break;
            case STAR_RANK_DESC: {
                if (optionStr != null) {
                    optionStr[0] = "3";
                    mRequest = PublicAPI.getFilteredRoomList("-1", optionStr[0], optionStr[1],
                            optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getLiveRoomList(mPageTag, mPageSize);
                }
            }
            break;
            case FAV_STAR_FOCUS: {
                if (optionStr != null) {
                    optionStr[0] = "5";
                    mRequest = PublicAPI.getFilteredRoomList("", optionStr[0], optionStr[1],
                            optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getLiveRoomList(mPageTag, mPageSize);
                }
            }
            break;
            case LATEST_JOIN_SORT: {
                if (optionStr != null) {
                    optionStr[0] = "4";
                    mRequest = PublicAPI.getFilteredRoomList("", optionStr[0], optionStr[1],
                            optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getLiveRoomList(mPageTag, mPageSize);
                }

            }
            break;
            case FAST_FAV_STAR_SORT: {
                // Reads the shared client id but never creates it, so the id is 0 until MIX or
                // RECOMMEND has stored one.
                long cid = Preferences.getLongPref("first_user_no_login_cid", 0L);
                long userId = UserUtils.getUserId();
                if (optionStr != null) {
                    optionStr[0] = "1";
                    mRequest = PublicAPI.getNewFilteredRoomList(userId, cid, "", optionStr[0], optionStr[1],
                            optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getDataGrandRoomList(userId, cid, mPageTag, mPageSize, 1);
                }
            }
            break;
            case SELECT_TYPE: {
                if (optionStr != null) {
                    String optionsort = "";
                    // The sort code is mapped into a local, so the next page reads the user's choice again.
                    String sort = optionStr[0];
                    // Translates the user's choice into the codes that the fixed cases use. "1"
                    // becomes sort 3 with order "1", as in STAR_RANK_ASC, and "2" becomes sort 3
                    // with order "-1", as in STAR_RANK_DESC. "3" becomes 5, as in FAV_STAR_FOCUS.
                    // "0", "4" and any other value pass through unchanged with an empty order.
                    if (sort.equals("1")) {
                        optionsort = "1";
                        sort = "3";
                    } else if (sort.equals("2")) {
                        optionsort = "-1";
                        sort = "3";
                    } else if (sort.equals("0")) {
                        sort = "0";
                    } else if (sort.equals("3")) {
                        sort = "5";
                    } else if (sort.equals("4")) {
                        sort = "4";
                    }
                    mRequest = PublicAPI.getFilteredRoomList(optionsort, sort,
                            optionStr[1], optionStr[2], optionStr[3], mPageTag, mPageSize);
                } else {
                    mRequest = PublicAPI
                            .getLiveRoomList(mPageTag, mPageSize);
                }

            }
            break;
            case MOBILE_STAR: {
                mRequest = MobileLiveAPI.getRoomList(mPageTag, mPageSize);
            }
            break;
            case OUTDOOR_STAR: {
                mRequest = MobileLiveAPI.getCategoryRoomList(mPageTag, mPageSize);
            }
            break;
            case GIANT_STAR:
                mRequest = PublicAPI.getRoomListBean561000To1616000(mPageTag, mPageSize);
                break;
            case MIX: {
                long cid = Preferences.getLongPref("first_user_no_login_cid", 0L);
                // A client id is created only when none is stored: the current time in ms plus a
                // random 0 to 9999, so a time of 5000 and a draw of 123 give 5123. It is saved
                // under first_user_no_login_cid and reused on later calls by MIX, RECOMMEND and
                // FAST_FAV_STAR_SORT.
                if (cid <= 0) {
                    cid = System.currentTimeMillis() + new Random().nextInt(10000);
                    Preferences.edit().putLong("first_user_no_login_cid", cid).apply();
                }
                mRequest = PublicAPI
                        .getNewRoomList(UserUtils.getUserId(), cid, mPageTag, mPageSize);
            }
            break;
            case ALL_RANK_STAR: {
                mRequest = PublicAPI.getRankedRoomList(mPageTag, mPageSize);
            }
            break;
            case SUPER_STAR:
                mRequest = PublicAPI.getRoomListAboveBean1616000(mPageTag, mPageSize);
                break;
            case BRIGHT_STAR:
                mRequest = PublicAPI.getRoomListBean106000To561000(mPageTag, mPageSize);
                break;
            case RED_STAR:
                mRequest = PublicAPI.getRoomListBeanBelow106000(mPageTag, mPageSize);
                break;
            case RECOMMEND: {
                long cid = Preferences.getLongPref("first_user_no_login_cid", 0L);
                // The user id stays 0 unless the user is logged in, so a logged-out user is
                // identified to the endpoint only by the client id.
                long id = 0;
                if (UserUtils.isLoggedIn()) {
                    id = UserUtils.getUserId();
                }
                // A candidate id is computed on every call, but it is stored and used only when no
                // client id exists yet.
                long recommCid = System.currentTimeMillis() + new Random().nextInt(10000);

                if (cid <= 0) {
                    cid = recommCid;
                    Preferences.edit().putLong("first_user_no_login_cid", cid).apply();
                }
                mRequest = PublicAPI.getFoundLatestRooms(id, cid, mPageTag, mPageSize);
            }

            break;
            case ROOM_LIST_NEW_FILTER: {
                // This case has no null check, unlike the other filtered cases, so this type needs
                // a sub-type array with at least two entries. Slots 0 and 1 are sent together with
                // the fixed arguments "true" and "1".
                mRequest = PublicAPI.getRoomListWithFilter(optionStr[0],"true",optionStr[1],"1",mPageTag,mPageSize);
            }
            break;
            default:
                mRequest = PublicAPI.getLiveRoomList(mPageTag, mPageSize);
                break;
        }
        return mRequest;
    }

    /**
     * Opens a chat with the service account through a custom URI. When no installed app handles
     * the URI, startActivity throws, and the catch shows a dialog with the account number instead.
     * Both outcomes are logged as the same analytics event with a success or failure label.
     */
    public static void contactQqService(Activity activity){
        try {
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", "100000001");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            MobclickAgent.onEvent(activity, "联系么么QQ客服", "操作成功");
        } catch (Exception e) {
            StandardDialog dialog = new StandardDialog(activity);
            dialog.setMainContentText(activity.getString(R.string.qq_not_install));
            dialog.setViceContentText(String.format(activity.getString(R.string.qq_add_meme_service), "100000001"));
            dialog.setConfirmText(activity.getString(R.string.just_know_about_text));
            dialog.setCancelButtonVisible(false);
            dialog.show();
            MobclickAgent.onEvent(activity, "联系么么QQ客服", "操作失败");
        }
    }

    public static void initFeedback() {
        if (!feedbackInitialized) {
            try {
                FeedbackAPI.initAnnoy(Application.getInstance(), "YOUR_FEEDBACK_APP_KEY");
                feedbackInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts from the top activity tracked by ActivityManager, so callers need no context, and
     * returns without doing anything when no activity is tracked. Because an activity starts it,
     * the new screen joins that activity's task, even though the intent is built from the
     * application context.
     */
    public static void openGameGridList(final String startType){
        final Activity topActivity = ActivityManager.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        Intent intent = new Intent(Application.getInstance(), GameGridListActivity.class);
        intent.putExtra("start_type", startType);
        topActivity.startActivity(intent);
    }

    /**
     * Shows a prompt whose confirm button opens the mobile site's real-name page in BannerActivity
     * with sharing hidden.
     */
    public static void showRealNameAuthDialog(final Context context){
        StandardPromptDialog dialog = new StandardPromptDialog(context, new StandardPromptDialog.OnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                Intent intent = new Intent(context, BannerActivity.class);
                intent.putExtra("title", context.getResources().getString(R.string.real_name_auth));
                // The URL is the mobile site base from APIConfig with the real-name path and app=1
                // appended.
                intent.putExtra("click_url", APIConfig.getMobileSiteUrl() + "/center/realname?app=1");
                intent.putExtra("hide_share", true);
                context.startActivity(intent);
            }
        });

        String message = context.getResources().getString(R.string.real_name_auth_tips);
        String btnMessage = context.getResources().getString(R.string.enter_real_name_auth_tips);
        dialog.setBuyingPrompt(message);
        dialog.setSureButtonText(btnMessage);
        dialog.show();
    }
}
