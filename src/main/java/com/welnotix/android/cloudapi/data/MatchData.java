/*
 * Read-only data object that Gson fills from JSON, where each @SerializedName maps a JSON key such
 * as _id, link_url or pic_url onto a field, and only getters are exposed. It is Serializable, so
 * instances can be passed along in Java serialization.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MatchData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 7599833328439664040L;

    @SerializedName("_id")
    long matchId;

    @SerializedName("title")
    String title;

    @SerializedName("order")
    int order;

    @SerializedName("link_url")
    String linkUrl;

    @SerializedName("pic_url")
    String picUrl;

    @SerializedName("status")
    boolean status;

    @SerializedName("process")
    int process;

    public long getMatchId() {
        return matchId;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public boolean isStatus() {
        return status;
    }

    public int getProcess() {
        return process;
    }
}
