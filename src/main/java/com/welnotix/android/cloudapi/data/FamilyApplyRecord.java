package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One of the current user's requests to create a family.
 */
public class FamilyApplyRecord implements Serializable {

    private static final long serialVersionUID = 937305390610487153L;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("record_id")
    private String mRecordId;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        this.mRecordId = recordId;
    }
}
