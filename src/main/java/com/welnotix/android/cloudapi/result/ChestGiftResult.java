/*
 * Parses a "list" array of chests, each with a string id, description, image and integer rank; the
 * key is "list", not the "data" key used by the paged results. Setters let callers change entries
 * after parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChestGiftResult extends BaseResult {

    private static final long serialVersionUID = 4573979875788654907L;

    @SerializedName("list")
    private List<ChestGift> chestList;

    /**
     * Creates and keeps an empty list when "list" was absent, so callers can iterate without a
     * null check.
     */
    public List<ChestGift> getChestList() {
        if(chestList == null) {
            chestList = new ArrayList<ChestGift>();
        }
        return chestList;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to its enclosing
     * ChestGiftResult.
     */
    public class ChestGift implements Serializable {

        private static final long serialVersionUID = 2701075518651238841L;

        /**
         * JSON keys "id", "desc" and "img" map to chestId, chestInfo and chestImg.
         */
        @SerializedName("id")
        private String chestId;
        @SerializedName("desc")
        private String chestInfo;
        @SerializedName("img")
        private String chestImg;

        @SerializedName("rank")
        private int rank;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getChestId() {
            return chestId;
        }

        public void setChestId(String chestId) {
            this.chestId = chestId;
        }

        public String getChestInfo() {
            return chestInfo;
        }

        public void setChestInfo(String chestInfo) {
            this.chestInfo = chestInfo;
        }

        public String getChestImg() {
            return chestImg;
        }

        public void setChestImg(String chestImg) {
            this.chestImg = chestImg;
        }
    }
}
