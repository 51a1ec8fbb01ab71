/*
 * Maps the plaza response: six room lists under separate JSON keys, yesterday's special gift, tag
 * lists, family rooms and matches. Most list getters return a new empty list when their key was
 * absent, so callers can loop without null checks. getFamilyRoomList and getYesterdayWonderData
 * return the raw field instead. The full room list has no SerializedName key and is attached
 * afterwards through setAllRoomList.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.WonderGiftResult;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlazaData extends BaseResult implements Serializable {

    private static final long serialVersionUID = 4756360590877172727L;
    @SerializedName("top_rooms")
    private List<RoomListResult.Data> mTopRoomList;
    @SerializedName("room_found_latest")
    private List<RoomListResult.Data> mRecommandRoomList;
    @SerializedName("new_recomm_list")
    private List<RoomListResult.Data> mNewStarRecommandList;
    @SerializedName("app_room_list")
    private List<RoomListResult.Data> mMobileRoomList;
    @SerializedName("user_recomm_list")
    private List<RoomListResult.Data> mUserRecommList;
    @SerializedName("free_gift_recomm_list")
    private List<RoomListResult.Data> mFreeGiftRoomList;
    @SerializedName("yesterday_special_gift")
    private WonderGiftResult.Data mYesterdaySpecialGift;
    /**
     * Keeps the whole RoomListResult rather than only its list, so getAllRoomListResult can return
     * the wrapper as well as the rows.
     */
    private RoomListResult mAllRoomListResult;
    @SerializedName("tags")
    private List<String> mTagNameList;
    @SerializedName("tag_list")
    private List<String> mTagMoreList;
    @SerializedName("family_room_list")
    private List<FamilyRoom> mFamilyRoomList;
    @SerializedName("match_list")
    private List<MatchData> mMatchDataList;

    public List<RoomListResult.Data> getTopRoomList() {
        // The empty fallback list is created on every call and never stored, so items added to it
        // are lost; use setTopRoomList to keep a list.
        return mTopRoomList == null ? new ArrayList<RoomListResult.Data>() : mTopRoomList;
    }

    public void setTopRoomList(List<RoomListResult.Data> topRoomList) {
        mTopRoomList = topRoomList;
    }

    public List<RoomListResult.Data> getRecommandRoomList() {
        return mRecommandRoomList == null ? new ArrayList<RoomListResult.Data>() : mRecommandRoomList;
    }

    public void setRecommandRoomList(List<RoomListResult.Data> recommandRoomList) {
        mRecommandRoomList = recommandRoomList;
    }

    public List<RoomListResult.Data> getNewStarRecommandRoomList() {
        return mNewStarRecommandList == null ? new ArrayList<RoomListResult.Data>()
                : mNewStarRecommandList;
    }

    public List<RoomListResult.Data> getMobileRoomList() {
        return mMobileRoomList == null ? new ArrayList<RoomListResult.Data>() : mMobileRoomList;
    }

    public List<RoomListResult.Data> getUserRecommList() {
        return mUserRecommList == null ? new ArrayList<RoomListResult.Data>() : mUserRecommList;
    }

    public List<RoomListResult.Data> getFreeGiftRoomList() {
        return mFreeGiftRoomList == null ? new ArrayList<RoomListResult.Data>() : mFreeGiftRoomList;
    }

    public void setAllRoomList(RoomListResult result) {
        mAllRoomListResult = result;
    }

    public List<RoomListResult.Data> getAllRoomList() {
        // With no result set, this method and getAllRoomListResult both return fresh empty
        // objects. Once a result is set, the list comes straight from its getDataList.
        return mAllRoomListResult != null ? mAllRoomListResult.getDataList() : new ArrayList<RoomListResult.Data>();
    }

    public RoomListResult getAllRoomListResult() {
        return mAllRoomListResult != null ? mAllRoomListResult : new RoomListResult();
    }

    /**
     * No fallback here: the result is null when "yesterday_special_gift" was absent from the
     * response.
     */
    public WonderGiftResult.Data getYesterdayWonderData() {
        return mYesterdaySpecialGift;
    }

    public List<String> getTagMoreList() {
        return mTagMoreList == null ? new ArrayList<String>() : mTagMoreList;
    }

    /**
     * Can return null when "family_room_list" is absent.
     */
    public List<FamilyRoom> getFamilyRoomList() {
        return mFamilyRoomList;
    }

    public List<MatchData> getMatchDataList() {
        return mMatchDataList == null ? new ArrayList<MatchData>() : mMatchDataList;
    }

}
