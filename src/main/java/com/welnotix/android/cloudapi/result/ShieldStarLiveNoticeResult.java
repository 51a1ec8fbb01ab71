package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ShieldStarLiveNoticeResult extends DataResult<ShieldStarLiveNoticeResult.Data> {

    private static final long serialVersionUID = 137509749530896825L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 644673340062532505L;

        @SerializedName("status")
        private boolean mStatus;

        public boolean getStatus() {
            return mStatus;
        }

        public void setStatus(boolean status) {
            this.mStatus = status;
        }
    }
}
