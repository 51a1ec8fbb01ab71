package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RecommStarResult extends DataResult<RecommStarResult.Data> {

    private static final long serialVersionUID = 925304323568618040L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 5627673763647663L;

        @SerializedName("top_star")
        private TopStar mTopStar;

        @SerializedName("need_count")
        private int mNeedCount;

        public TopStar getTopStar() {
            return mTopStar;
        }

        public void setTopStar(TopStar topStar) {
            this.mTopStar = topStar;
        }

        public int getNeedCount() {
            return mNeedCount;
        }

        public void setNeedCount(int needCount) {
            this.mNeedCount = needCount;
        }

        public static class TopStar implements Serializable {

            private static final long serialVersionUID = 255023405364126991L;

            @SerializedName("_id")
            private long mId;

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }
        }
    }
}
