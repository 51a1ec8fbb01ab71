package com.welnotix.android.cloudapi.data;

import com.a.a.a.c_2;

import java.io.Serializable;

/**
 * Read-only holder: fields have no setters here and are filled from outside this class's own
 * methods.
 */
public class MatchData implements Serializable {

    /**
     * Keep this fixed while the fields stay compatible, or previously serialized copies will fail
     * to load.
     */
    private static final long serialVersionUID = 7599833328439664040L;

    @c_2(a = "_id")
    long matchId;

    @c_2(a = "title")
    String title;

    @c_2(a = "order")
    int order;

    @c_2(a = "link_url")
    String linkUrl;

    @c_2(a = "pic_url")
    String picUrl;

    @c_2(a = "status")
    boolean status;

    @c_2(a = "process")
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
