package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.MemerApplyStatus;
import java.io.Serializable;

/**
 * One of the current user's requests to join a family.
 */
public class FamilyMemberApplyRecord implements Serializable {

    private static final long serialVersionUID = 352847448568304997L;

    @SerializedName("apply_status")
    private int mApplyStatus;

    @SerializedName("apply_id")
    private String mApplyId;

    @SerializedName("family_id")
    private long mFamilyId;

    @SerializedName("family_name")
    private String mFamilyName;

    public MemerApplyStatus getApplyStatus() {
        for (MemerApplyStatus v : MemerApplyStatus.values()) {
            if (v.getValue() == mApplyStatus) {
                return v;
            }
        }
        return MemerApplyStatus.NONE;
    }

    public void setApplyStatus(MemerApplyStatus applyStatus) {
        this.mApplyStatus = applyStatus.getValue();
    }

    public String getApplyId() {
        return mApplyId;
    }

    public void setApplyId(String applyId) {
        this.mApplyId = applyId;
    }

    public long getFamilyId() {
        return mFamilyId;
    }

    public void setFamilyId(long familyId) {
        this.mFamilyId = familyId;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public void setFamilyName(String familyName) {
        this.mFamilyName = familyName;
    }
}
