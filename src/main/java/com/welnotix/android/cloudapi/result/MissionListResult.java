package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MissionListResult extends DataResult<MissionListResult.Data> {

    private static final long serialVersionUID = 857907203602915336L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 443726881697424721L;

        @SerializedName("missions")
        private List<MissionListResult.Data.Mission> mMissions;

        @SerializedName("completed_mission")
        private Map<String, Integer> mCompletedMission;

        @SerializedName("uncompleted_count")
        private int mUncompletedCount;

        @SerializedName("available_count")
        private int mAvailableCount;

        @SerializedName("finish_count")
        private int mFinishCount;

        public List<MissionListResult.Data.Mission> getMissions() {
            return mMissions;
        }

        public void setMissions(List<MissionListResult.Data.Mission> missions) {
            this.mMissions = missions;
        }

        public Map<String, Integer> getCompletedMission() {
            return mCompletedMission;
        }

        public void setCompletedMission(Map<String, Integer> completedMission) {
            this.mCompletedMission = completedMission;
        }

        public int getUncompletedCount() {
            return mUncompletedCount;
        }

        public void setUncompletedCount(int uncompletedCount) {
            this.mUncompletedCount = uncompletedCount;
        }

        public int getAvailableCount() {
            return mAvailableCount;
        }

        public void setAvailableCount(int availableCount) {
            this.mAvailableCount = availableCount;
        }

        public int getFinishCount() {
            return mFinishCount;
        }

        public void setFinishCount(int finishCount) {
            this.mFinishCount = finishCount;
        }

        public static class Mission implements Serializable {

            private static final long serialVersionUID = 770252414483310333L;

            @SerializedName("_id")
            private String mId;

            @SerializedName("title")
            private String mTitle;

            @SerializedName("coin")
            private long mCoin;

            public String getId() {
                return mId;
            }

            public void setId(String id) {
                this.mId = id;
            }

            public String getTitle() {
                return mTitle;
            }

            public void setTitle(String title) {
                this.mTitle = title;
            }

            public long getCoin() {
                return mCoin;
            }

            public void setCoin(long coin) {
                this.mCoin = coin;
            }
        }
    }
}
