/*
 * Holds one show entry: the show id, its room id, a live flag, the show picture, the user's icon
 * and name, and a timestamp. The constructor fixes all of them and getters read them back.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class MobileShowData implements Serializable {
    private long id;
    private long roomId;
    private long timeStamp;
    private String showPic;
    private String userIcon;
    private String userName;
    private boolean isLive;

    /**
     * The arguments are not in field order: isLive comes third and timeStamp last, so a positional
     * call must follow this signature and not the field list.
     */
    public MobileShowData(long id, long roomId, boolean isLive, String showPic, String userIcon, String userName,
                          long timeStamp) {
        this.id = id;
        this.roomId = roomId;
        this.isLive = isLive;
        this.showPic = showPic;
        this.userIcon = userIcon;
        this.userName = userName;
        this.timeStamp = timeStamp;
    }

    public long getId() {
        return this.id;
    }

    public long getRoomId() {
        return this.roomId;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public String getShowPic() {
        return showPic;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLive() {
        return isLive;
    }
}
