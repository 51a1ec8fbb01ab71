// Stand-in for the Zego video SDK's com.zego.zegoavkit2.entity.ZegoUser: who joins a live channel.
package com.zego.zegoavkit2.entity;

public class ZegoUser {
    private String userId;
    private String userName;

    public ZegoUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
