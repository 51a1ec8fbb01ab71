/*
 * Carries what a push should make the app do. Gson fills an integer action type, an activity page
 * URL and title, and two room ids from the snake_case keys. The setters let code build or adjust
 * one by hand.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class PushActionResult extends BaseResult {
    private static final long serialVersionUID = -7143834037258436342L;

    /**
     * As a primitive int this is 0 when action_type is absent, so a missing type cannot be told
     * apart from an explicit 0.
     */
    @SerializedName("action_type")
    private int mActionType;

    @SerializedName("activity_url")
    private String mActivityUrl;

    @SerializedName("activity_title")
    private String mActivityTitle;

    /**
     * Both room ids likewise default to 0 when their keys are missing.
     */
    @SerializedName("live_room_id")
    private long mLiveRoomId;

    @SerializedName("star_room_id")
    private long mStarRoomId;

    public String getActivityUrl() {
        return mActivityUrl;
    }

    public void setActivityUrl(String mActivityUrl) {
        this.mActivityUrl = mActivityUrl;
    }

    public String getActivityTitle() {
        return mActivityTitle;
    }

    public void setActivityTitle(String mActivityTitle) {
        this.mActivityTitle = mActivityTitle;
    }

    public long getLiveRoomId() {
        return mLiveRoomId;
    }

    public void setLiveRoomId(long mLiveRoomId) {
        this.mLiveRoomId = mLiveRoomId;
    }

    public long getStarRoomId() {
        return mStarRoomId;
    }

    public void setStarRoomId(long mStarRoomId) {
        this.mStarRoomId = mStarRoomId;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int mActionType) {
        this.mActionType = mActionType;
    }

}
