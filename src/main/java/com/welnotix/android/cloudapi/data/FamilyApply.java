package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One request to join a family, as the family leaders see it.
 */
public class FamilyApply implements Serializable {

    private static final long serialVersionUID = 272575017723167493L;

    @SerializedName("applyer_pic")
    private String mApplyerPic;

    @SerializedName("finance")
    private Finance mFinance;

    @SerializedName("nick_name")
    private String mNickName;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("apply_id")
    private String mApplyId;

    @SerializedName("xy_user_id")
    private long mXyUserId;

    public String getApplyerPic() {
        return mApplyerPic;
    }

    public void setApplyerPic(String applyerPic) {
        this.mApplyerPic = applyerPic;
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

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getApplyId() {
        return mApplyId;
    }

    public void setApplyId(String applyId) {
        this.mApplyId = applyId;
    }

    public long getXyUserId() {
        return mXyUserId;
    }

    public void setXyUserId(long xyUserId) {
        this.mXyUserId = xyUserId;
    }
}
