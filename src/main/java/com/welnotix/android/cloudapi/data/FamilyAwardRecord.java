/*
 * Read-only record of one award, mapped by Gson. It holds a string record id, the receiver's id
 * and nickname (uid, nick_name), the sender's id (fid), a count and a numeric timestamp. There are
 * no setters, so the values come from deserialization.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

public class FamilyAwardRecord {

    @SerializedName("_id")
    private String mRecordId;

    @SerializedName("uid")
    private long mReceiverId;

    @SerializedName("nick_name")
    private String mReceiverName;

    @SerializedName("fid")
    private long mSenderId;

    @SerializedName("count")
    private int mCount;

    @SerializedName("timestamp")
    private long mTime;

    public String getRecordId() {
        return mRecordId;
    }

    public long getReceiverId() {
        return mReceiverId;
    }

    public long getSenderId() {
        return mSenderId;
    }

    public int getCount() {
        return mCount;
    }

    public long getTime() {
        return mTime;
    }

    public String getReceiverName() {
        return mReceiverName;
    }
}
