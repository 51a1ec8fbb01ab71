package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * A private message kept on the device; the text is BaseResult's message.
 */
public class LocalMessageResult extends BaseResult {

    private static final long serialVersionUID = 537996385900662193L;

    @SerializedName("uid")
    private long mUid;

    @SerializedName("fid")
    private long mFid;

    @SerializedName("from_name")
    private String mFromName;

    @SerializedName("send_status")
    private int mSendStatus;

    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("other_tag")
    private int mOtherTag;

    @SerializedName("cover")
    private String mCover;

    @SerializedName("link_url")
    private String mLinkUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("tag")
    private int mTag;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("type")
    private int mType;

    @SerializedName("seconds")
    private int mSeconds;

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("_id")
    private long mId;

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public long getFid() {
        return mFid;
    }

    public void setFid(long fid) {
        this.mFid = fid;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String fromName) {
        this.mFromName = fromName;
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.mSendStatus = sendStatus;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public int getOtherTag() {
        return mOtherTag;
    }

    public void setOtherTag(int otherTag) {
        this.mOtherTag = otherTag;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.mLinkUrl = linkUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getSeconds() {
        return mSeconds;
    }

    public void setSeconds(int seconds) {
        this.mSeconds = seconds;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
