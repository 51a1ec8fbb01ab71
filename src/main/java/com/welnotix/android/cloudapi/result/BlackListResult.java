package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's black list.
 */
public class BlackListResult extends BaseResult {

    private static final long serialVersionUID = 562781624350614500L;

    @SerializedName("data")
    private BlackListResult.Data mData;

    private int mPage;

    private int mSize;

    public BlackListResult.Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public void setData(BlackListResult.Data data) {
        this.mData = data;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    /**
     * True when the last page came back shorter than the page size.
     */
    public boolean isAllDataLoaded() {
        return getData().getUserList().size() < mSize;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 942543402080656073L;

        @SerializedName("users")
        private List<User> mUserList;

        public List<User> getUserList() {
            if (mUserList == null) {
                mUserList = new ArrayList<User>();
            }
            return mUserList;
        }

        public void setUserList(List<User> userList) {
            this.mUserList = userList;
        }
    }

    public static class User implements Serializable {

        private static final long serialVersionUID = 373181226754542531L;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("_id")
        private long mId;

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            this.mPic = pic;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }
    }
}
