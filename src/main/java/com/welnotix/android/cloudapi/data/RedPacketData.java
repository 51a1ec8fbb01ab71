/*
 * Maps one red packet record: a string "_id", nest and user ids, the user's UserInfo, amount,
 * coins, count, award and steal coins, a status code, the draw log entries and a timestamp. It
 * holds plain getters and setters with no defaults or checks. A missing key therefore leaves an
 * object or list field null and a numeric field 0, and callers must guard getUserInfo and
 * getDrawData.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RedPacketData implements Serializable {

    private static final long serialVersionUID = -6590775925667819610L;

    /**
     * Unlike the other ids, this one is a String, so compare it with equals and not with ==.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("nest_id")
    private long nestId;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("user")
    private UserInfo userInfo;

    @SerializedName("amount")
    private long amount;

    @SerializedName("coins")
    private long coins;

    @SerializedName("count")
    private long count;

    @SerializedName("award_coins")
    private long awardCoins;

    @SerializedName("steal_coins")
    private long stealCoins;

    /**
     * Stored as a raw long code; nothing in this class gives its values a meaning or limits their
     * range.
     */
    @SerializedName("status")
    private long status;

    /**
     * Each entry maps through RedPacketDrawData. The getter returns this list itself, so changes
     * made by callers show up in this object.
     */
    @SerializedName("draw_logs")
    private List<RedPacketDrawData> drawData;

    @SerializedName("timestamp")
    private long timeStamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getNestId() {
        return nestId;
    }

    public void setNestId(long nestId) {
        this.nestId = nestId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getAwardCoins() {
        return awardCoins;
    }

    public void setAwardCoins(long awardCoins) {
        this.awardCoins = awardCoins;
    }

    public long getStealCoins() {
        return stealCoins;
    }

    public void setStealCoins(long stealCoins) {
        this.stealCoins = stealCoins;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<RedPacketDrawData> getDrawData() {
        return drawData;
    }

    public void setDrawData(List<RedPacketDrawData> drawData) {
        this.drawData = drawData;
    }

}
