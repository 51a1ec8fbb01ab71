package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;

public class RecommendStatusResult extends BaseResult {

    private static final long serialVersionUID = 937074628620226906L;

    @SerializedName("high_unused_count")
    private int mHighUnusedCount;

    @SerializedName("unused_count")
    private int mUnusedCount;

    @SerializedName("hot_info")
    private RecommendStatusResult.Info mHotInfo;

    @SerializedName("new_info")
    private RecommendStatusResult.Info mNewInfo;

    public int getHighUnusedCount() {
        return mHighUnusedCount;
    }

    public void setHighUnusedCount(int highUnusedCount) {
        this.mHighUnusedCount = highUnusedCount;
    }

    public int getUnusedCount() {
        return mUnusedCount;
    }

    public void setUnusedCount(int unusedCount) {
        this.mUnusedCount = unusedCount;
    }

    public RecommendStatusResult.Info getHotInfo() {
        return mHotInfo;
    }

    public void setHotInfo(RecommendStatusResult.Info hotInfo) {
        this.mHotInfo = hotInfo;
    }

    public RecommendStatusResult.Info getNewInfo() {
        return mNewInfo;
    }

    public void setNewInfo(RecommendStatusResult.Info newInfo) {
        this.mNewInfo = newInfo;
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 987186699864071435L;

        @SerializedName("queue_size")
        private int mQueueSize;

        @SerializedName("high_queue_size")
        private int mHighQueueSize;

        @SerializedName("wait_minutes")
        private int mWaitMinutes;

        @SerializedName("high_wait_minutes")
        private int mHighWaitMinutes;

        public int getQueueSize() {
            return mQueueSize;
        }

        public void setQueueSize(int queueSize) {
            this.mQueueSize = queueSize;
        }

        public int getHighQueueSize() {
            return mHighQueueSize;
        }

        public void setHighQueueSize(int highQueueSize) {
            this.mHighQueueSize = highQueueSize;
        }

        public int getWaitMinutes() {
            return mWaitMinutes;
        }

        public void setWaitMinutes(int waitMinutes) {
            this.mWaitMinutes = waitMinutes;
        }

        public int getHighWaitMinutes() {
            return mHighWaitMinutes;
        }

        public void setHighWaitMinutes(int highWaitMinutes) {
            this.mHighWaitMinutes = highWaitMinutes;
        }
    }
}
