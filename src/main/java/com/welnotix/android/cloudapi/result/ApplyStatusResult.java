package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ApplyStatusResult extends DataResult<ApplyStatusResult.Data> {

    private static final long serialVersionUID = 491790125648945557L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 907354621330633504L;

        @SerializedName("status")
        private int mStatus;

        @SerializedName("email")
        private String mEmail;

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            this.mStatus = status;
        }

        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String email) {
            this.mEmail = email;
        }
    }
}
