package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A topic of a family's board.
 */
public class FamilyTopic implements Serializable {

    private static final long serialVersionUID = 712047404512143937L;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("finance")
    private Finance mFinance;

    @SerializedName("nick_name")
    private String mNickName;

    @SerializedName("reply_time")
    private long mReplyTime;

    @SerializedName("reply_count")
    private int mReplyCount;

    @SerializedName("_id")
    private String mId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public Finance getFinance() {
        return mFinance;
    }

    public void setFinance(Finance finance) {
        this.mFinance = finance;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public long getReplyTime() {
        return mReplyTime;
    }

    public void setReplyTime(long replyTime) {
        this.mReplyTime = replyTime;
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public void setReplyCount(int replyCount) {
        this.mReplyCount = replyCount;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
}
