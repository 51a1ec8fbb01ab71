/*
 * Follow button in the live room title, showing and toggling whether the user follows the current
 * star or family room. Star rooms read state from a local followed-star cache. Family rooms ask
 * through CommandCenter, and the answer arrives in a handler registered on attach. Clicks either
 * send an add command or open a removal dialog. Every outcome passes through updateFollowState,
 * which may toast, broadcasts the new state, and hides the button once a logged-in user follows.
 */
package com.welnotix.android.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FocusStarView extends RoundTextView implements View.OnClickListener, OnDataChangeObserver {
    /**
     * Last applied follow state; the family-room click branch and the toast check read it.
     */
    private boolean following;
    /**
     * Set only by the two-argument constructor; toasts, analytics and the login dialog use it.
     */
    private Context context;
    // While set, follow-state updates come from loading, not from a user click, so no toast is shown
    private boolean initFlag = true;
    public FocusStarView(Context context) {
        super(context, null);
    }
    public FocusStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
        // A star room's state is known at once from the cache, while a family room's state arrives
        // later in onRequestIsFollowingSuccess.
        if (LiveCommonData.isStarRoom()) {
            updateFollowState(FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId()));
        } else {
            CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_IS_FOLLOWING_FAMILY_ROOM, LiveCommonData.getRoomId()));
        }
    }

    public void setInitFlag(){
        initFlag = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FOCUS_STAR_BUTTON, this);
        // Handlers are bound by method name, so renaming those public methods silently stops their
        // dispatch. Everything registered here is removed on detach, so replies that arrive while
        // detached are not seen; detaching therefore lets go of a click still waiting for one.
        CommandMapBuilder.of(this)
                .register(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess")
                .register(CommandID.REQUEST_IS_FOLLOWING_FAMILY_ROOM_SUCCESS, "onRequestIsFollowingSuccess")
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.ADD_FAV_STAR_FAIL, "onAddFavFail")
                .register(CommandID.ADD_FAV_FAMILY_ROOM_FAIL, "onAddFavFail")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .register(CommandID.ADD_FAV_FAMILY_ROOM_SUCCESS, "onAddFavFamilySuccess")
                .register(CommandID.DEL_FAV_FAMILY_ROOM_SUCCESS, "onDelFavFamilySuccess")
                .bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
        // Re-enables the button, since a reply that would have unlocked it is no longer received.
        setClickable(true);
    }

    public void onRequestIsFollowingSuccess(Long roomId, Boolean isFollowing) {
        // Replies for a room other than the current one are ignored, so a late answer after
        // switching rooms changes nothing.
        if (LiveCommonData.getRoomId() == roomId) {
            setClickable(true);
            updateFollowState(isFollowing);
        }
    }

    public void onRequestUserInfoSuccess(){
        // Loading user info may change the followed-star cache, so the state is re-read with
        // initFlag set to avoid a toast.
        if(LiveCommonData.isStarRoom()) {
            setInitFlag();
            updateFollowState(FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId()));
        }
    }

    public void onAddFavStarSuccess(Long roomId) {
        if (LiveCommonData.getRoomId() == roomId) {
            setClickable(true);
            updateFollowState(true);
            // The analytics event is logged only when the view sits in a LiveActivity.
            if (context instanceof LiveActivity){
                MobclickAgent.onEvent(context, "传统直播间_关注主播");
            }
        }
    }

    public void onDelFavStarSuccess(Long roomId) {
        if (LiveCommonData.getRoomId() == roomId) {
            setClickable(true);
            updateFollowState(false);
        }
    }

    /**
     * Registered for both star and family-room add failures; it only unlocks the button and leaves
     * the follow state as it was.
     */
    public void onAddFavFail(Long roomId) {
        if (LiveCommonData.getRoomId() == roomId) {
            setClickable(true);
        }
    }

    public void onAddFavFamilySuccess(Long roomId) {
        if (LiveCommonData.getRoomId() == roomId) {
            setClickable(true);
            updateFollowState(true);
        }
    }

    public void onDelFavFamilySuccess(Long roomId) {
        if (LiveCommonData.getRoomId() == roomId) {
            setClickable(true);
            updateFollowState(false);
        }
    }

    private void updateFollowState(boolean isFollowing) {
        // A toast needs the previous state to be not-following, the new state following, and
        // initFlag cleared by a click. It is checked before following is overwritten.
        if (following == false && isFollowing && !initFlag) {
            if (!LiveCommonData.isStarRoom()) {
                PromptUtils.showToast(R.string.focus_family_room_success);
            } else {
                String space = context.getString(R.string.space);
                // Prefixes seven copies of the space resource to the star success message.
                String start = space + space + space + space + space + space + space;
                PromptUtils.showToast(start + context.getString(R.string.focus_star_success));
            }
        }

        following = isFollowing;
        // Broadcast on every call, not only on change, so observers of ISSUE_FOCUS_STAR_STATE stay
        // in step after reloads too.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FOCUS_STAR_STATE, isFollowing);
        // Logged-out users always see the button; a logged-in follower sees an invisible one that
        // still keeps its layout space.
        setVisibility(isFollowing && UserUtils.isLoggedIn() ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clearing the flag lets the next change from not-following to following show a success
        // toast.
        initFlag = false;
        if(UserUtils.isLoggedIn()) {
            if (LiveCommonData.isStarRoom()) {
                // Star rooms decide from the followed-star cache rather than the following field,
                // unlike the family branch below.
                if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
                    RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(getContext(), LiveCommonData.getStarNickName(), LiveCommonData.getStarId(), RoomType.STAR);
                } else {
                    // Blocks repeat clicks until the follow's success or failure re-enables the button.
                    setClickable(false);
                    CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_STAR, getContext(), LiveCommonData.getStarId(),
                            LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getRoomPicUrl(), LiveCommonData.getVisitorCount(),
                            LiveCommonData.getFollowersCount(), LiveCommonData.isLive(),
                            new Finance()));

                    // The follow command is already sent, so an exception from building or
                    // tracking the analytics event is only printed and cannot block the follow.
                    try {
                        if (ActivityManager.getInstance().getResumedActivity() instanceof LiveActivity) {
                            JSONObject properties = new JSONObject();
                            properties.put("type", SensorsConfig.LiveRoomType.FOLLOW.getLabel());
                            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", properties);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Already following opens the removal dialog, otherwise the button locks and
                // requests the add.
                if (following) {
                    RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(getContext(), LiveCommonData.getStarNickName(), LiveCommonData.getRoomId(), RoomType.FAMILY);
                } else {
                    setClickable(false);
                    CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_FAMILY_ROOM, LiveCommonData.getRoomId()));
                }
            }
        } else{
            // A logged-out click only opens the login dialog, but initFlag has already been
            // cleared above.
            LoginUtils.showLoginDialog(context);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            update();
        } else if (IssueKey.ISSUE_FOCUS_STAR_BUTTON.equals(key)){
            // Lets other components trigger this button's follow flow as if it had been tapped.
            performClick();
        }
    }

    /**
     * Resyncs after a star switch; setting initFlag first keeps the refresh from showing a success
     * toast.
     */
    public void update() {
        if (LiveCommonData.isStarRoom()) {
            setInitFlag();
            updateFollowState(FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId()));
        } else {
            CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_IS_FOLLOWING_FAMILY_ROOM, LiveCommonData.getRoomId()));
        }
    }

}
