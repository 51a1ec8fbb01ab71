/*
 * Maps one row of a star ranking: the rank, user id, nick name, two image URLs, a nested Star
 * holding the room id, finance data, live state, live and verification types, priv and a count.
 * getStar and getFinance put a new default object in place of a missing one, so
 * getStar().getRoomId() gives 0 when "star" is absent.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class StarRank implements Serializable {

    private static final long serialVersionUID = 118194238705234055L;

    public static class Star implements Serializable {
        private static final long serialVersionUID = -1196149723697096052L;
        @SerializedName("room_id")
        private long mRoomId;

        public long getRoomId() {
            return mRoomId;
        }
    }

    @SerializedName("rank")
    private long mRank;

    @SerializedName("_id")
    private long mId;

    @SerializedName("nick_name")
    private String mNickName;

    /**
     * The key "pic" fills mPicUrl and "pic_url" fills mCoverUrl, not the other way round; the two
     * keys are easy to mix up.
     */
    @SerializedName("pic")
    private String mPicUrl;

    @SerializedName("pic_url")
    private String mCoverUrl;

    /**
     * Nested so that the room id sits under "star.room_id" in the JSON, not at the top level of
     * the row.
     */
    @SerializedName("star")
    private Star mStar;

    @SerializedName("finance")
    private Finance mFinance;

    @SerializedName("live")
    private boolean mIsLive;

    @SerializedName("live_type")
    private int mLiveType;

    @SerializedName("v_type")
    private int mVtype;

    @SerializedName("priv")
    private int mPriv;

    @SerializedName("num")
    private long mNum;

    public long getRank() {
        return mRank;
    }

    public long getId() {
        return mId;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getNickName() {
        return StringUtils.nullToEmpty(mNickName);
    }

    public Star getStar() {
        // The default Star is made on each call and never stored, so two calls on a row with no
        // "star" return different objects.
        return mStar == null ? new Star() : mStar;
    }

    public Finance getFinance() {
        return mFinance == null ? new Finance() : mFinance;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public long getNum() {
        return mNum;
    }

    /**
     * 直播类型
     */
    public int getLiveType() {
        return mLiveType;
    }

    /**
     * 认证类型
     */
    public int getVtype() {
        return mVtype;
    }

    public int getPriv() {
        return mPriv;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

}
