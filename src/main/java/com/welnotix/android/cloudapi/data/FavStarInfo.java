/*
 * Plain mutable holder for one entry's ids, display text, pictures, live state, counts, finance,
 * timestamps and grouping data. It has no JSON annotations and no logic: each setter stores its
 * argument and each getter returns it unchanged. Unset objects and strings therefore read as null,
 * numbers as 0 and flags as false.
 */
package com.welnotix.android.cloudapi.data;

public class FavStarInfo
{
    private long starId;
    
    private long roomId;
    
    private String nickName;
    
    private String roomPicUrl;

    private String userPicUrl;
    
    private int liveType;
    
    private boolean isLive;
    
    private int visitorCount;
    
    private int followers;

    private Finance finance;
    
    private long timestamp;
    
    /**
     * Kept as a raw long next to timestamp. Nothing here relates the two or checks either one.
     */
    private long expireTime;
    
    /**
     * type and typeName are separate fields, so setting one never updates the other.
     */
    private int type;
    
    private String typeName;
    
    private boolean isRecommend;
    
    /**
     * totalSize and onlineSize are stored independently, and no setter checks one against the
     * other.
     */
    private int totalSize;
    
    private int onlineSize;

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getOnlineSize() {
		return onlineSize;
	}

	public void setOnlineSize(int onlineSize) {
		this.onlineSize = onlineSize;
	}

	public long getStarId() {
		return starId;
	}

	public void setStarId(long starId) {
		this.starId = starId;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public String getRoomPicUrl() {
		return roomPicUrl;
	}

	public void setRoomPicUrl(String roomPicUrl) {
		this.roomPicUrl = roomPicUrl;
	}

	public String getUserPicUrl() {
		return userPicUrl;
	}

	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isLive() {
		return isLive;
	}

	/**
	 * The live flag's setter is named setIsLive, while the recommend flag's setter drops the "Is".
	 */
	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	public int getVisitorCount() {
		return visitorCount;
	}

	public void setVisitorCount(int visitorCount) {
		this.visitorCount = visitorCount;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public Finance getFinance() {
		return finance;
	}

	public void setFinance(Finance finance) {
		this.finance = finance;
	}
    
   
}
