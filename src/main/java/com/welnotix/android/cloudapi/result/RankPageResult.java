/*
 * Holds three daily ranking lists, for stars, users and feathers, which Gson reads as StarRank
 * lists from the star_day, user_day and feather_day keys.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.StarRank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankPageResult extends DataResult<RankPageResult.Data> {

    private static final long serialVersionUID = -1541276571745399618L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 4027382216426687110L;

        @SerializedName("star_day")
        private List<StarRank> mStarDays;

        @SerializedName("user_day")
        private List<StarRank> mUserDays;

        @SerializedName("feather_day")
        private List<StarRank> mFeatherDays;

        /**
         * Each getter returns a new empty ArrayList when its key was absent, so callers can loop
         * without null checks, but items added to that substitute are not kept.
         */
        public List<StarRank> getStarDayList() {
            return mStarDays != null ? mStarDays : new ArrayList<StarRank>();
        }

        public List<StarRank> getUserDayList() {
            return mUserDays != null ? mUserDays : new ArrayList<StarRank>();
        }

        public List<StarRank> getFeatherDayList() {
            return mFeatherDays != null ? mFeatherDays : new ArrayList<StarRank>();
        }
    }
}
