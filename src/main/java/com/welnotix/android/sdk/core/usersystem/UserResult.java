package com.welnotix.android.sdk.core.usersystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * Result of the account authorize flow (Authorize / AuthorizeActivity): the tokens of the signed-in
 * user. It travels back from AuthorizeActivity as the parcelable "Authorize_Result_Key" extra.
 */
public class UserResult extends BaseResult implements Parcelable {

    @SerializedName(value = "data")
    private Data data;

    public UserResult() {
    }

    protected UserResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());
        if (in.readInt() != 0) {
            data = new Data();
            data.accessToken = in.readString();
            data.refreshToken = in.readString();
            data.newUser = in.readInt() != 0;
        }
    }

    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeInt(data != null ? 1 : 0);
        if (data != null) {
            dest.writeString(data.accessToken);
            dest.writeString(data.refreshToken);
            dest.writeInt(data.newUser ? 1 : 0);
        }
    }

    public static final Creator<UserResult> CREATOR = new Creator<UserResult>() {
        @Override
        public UserResult createFromParcel(Parcel in) {
            return new UserResult(in);
        }

        @Override
        public UserResult[] newArray(int size) {
            return new UserResult[size];
        }
    };

    public static class Data implements java.io.Serializable {

        @SerializedName(value = "access_token")
        private String accessToken;

        @SerializedName(value = "refresh_token")
        private String refreshToken;

        @SerializedName(value = "new_user")
        private boolean newUser;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public boolean isNewUser() {
            return newUser;
        }
    }
}
