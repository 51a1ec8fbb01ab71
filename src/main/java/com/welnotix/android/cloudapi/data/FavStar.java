/*
 * Holds a user list and a room list read by Gson from the "users" and "rooms" keys, and pairs them
 * into StarInfo entries. sort() must run before getStarInfoList has any content. It indexes users
 * by id, then walks the rooms and keeps a pair only when a room's star id matches a user.
 * sort(List) orders such a list in place. The nested User, Room and StarInfo types carry the
 * parsed fields, and some getters substitute a new object or decoded text for the stored value.
 */
package com.welnotix.android.cloudapi.data;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavStar implements Serializable, Cloneable
{
    private static final long serialVersionUID = -1774959006426685309L;

	@SerializedName(value = "users")
	private CopyOnWriteArrayList<User> mUserList;
	@SerializedName(value = "rooms")
	private CopyOnWriteArrayList<Room> mRoomList;
	

    
	/**
	 * Has no JSON key of its own and stays null until sort() builds it. After that sort() leaves
	 * it unchanged, so later edits to the user or room lists are not reflected here.
	 */
	private CopyOnWriteArrayList<StarInfo> mStarInfoList;
    
	/**
	 * A null field yields a new empty list that is not stored, so adding to that result does not
	 * change this object.
	 */
	public CopyOnWriteArrayList<Room> getRoomList() {
		return mRoomList == null ? new CopyOnWriteArrayList<Room>() : mRoomList;
	}
	
	/**
	 * Before sort() has run, this is a fresh empty list that is not kept on the object.
	 */
	public CopyOnWriteArrayList<StarInfo> getStarInfoList() {
		return mStarInfoList == null ? new CopyOnWriteArrayList<StarInfo>() : mStarInfoList;
	}
	
	@Override
    public FavStar clone() {
    	FavStar o = null;
        try {
            o = (FavStar) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

	public void sort() {
		
		// Only used to time the method for the log line at the end.
		final long start = System.currentTimeMillis();

		// Pairs are built only on the first call. Once the list exists, later calls only log the
		// timing.
		if(mStarInfoList == null) {
			mStarInfoList = new CopyOnWriteArrayList<StarInfo>();
			// If either source list is null, the result stays an empty list rather than null.
			if (mRoomList != null && mUserList != null) {

				// Users are keyed by id so each room is matched by one lookup instead of a scan of
				// the user list. If two users share an id, put keeps the later one.
				LongSparseArray<User> map = new LongSparseArray<User>();
				for(int i = 0; i < mUserList.size(); i++) {
					if(mUserList.get(i) == null || !(mUserList.get(i) instanceof User)) {
						continue;
					}
					User user = mUserList.get(i);
					map.put(user.getId(), user);
				}

				// Example: users with ids 7 and 9 and rooms with star ids 7 and 12 yield a single
				// StarInfo, for the room with star id 7. The room with star id 12 is dropped, and
				// user 9 is left unused.
				for (int i = 0; i < mRoomList.size(); i++) {
					if(mRoomList.get(i) == null || !(mRoomList.get(i) instanceof Room)) {
						continue;
					}
					Room room = mRoomList.get(i);
					StarInfo item = new StarInfo();
					item.mRoom = room;
					User user = map.get(room.getStarId());
					if(user != null) {
						item.mUser = user;
						mStarInfoList.add(item);
					}
				}
			}
		}

		final long elapsed = System.currentTimeMillis() - start;
		// Logs the elapsed milliseconds at error level under the tag "FavStar" on every call,
		// including calls that build nothing.
		Log.e("FavStar", "Time:" + elapsed);
	}
	
	/**
	 * Sorts the given list in place and does nothing for null. It reads each entry through getUser
	 * and getRoom rather than the raw fields.
	 */
	public void sort(List<StarInfo> data) {
		// 开播的在前，其余按昵称排序
		if (data != null) {
			java.util.Collections.sort(data, new Comparator<StarInfo>() {
				public int compare(StarInfo lhs, StarInfo rhs) {
					if (lhs.getRoom().isLive() == rhs.getRoom().isLive()) {
						// A Chinese-locale Collator compares the names returned by
						// User.getNickName, which are already passed through StringUtils.decode.
						return Collator.getInstance(Locale.CHINESE).compare(lhs.getUser().getNickName(), rhs.getUser().getNickName());
					} else {
						// Reached only when exactly one side is live. -1 puts lhs first when it is
						// the live one and 1 puts rhs first, so the two answers stay symmetric for
						// Collections.sort.
						return lhs.getRoom().isLive() ? -1 : 1;
					}

				}
			});
		}
	}

    
    /**
     * Its id is the key that sort() matches against Room.getStarId.
     */
    public static class User implements Serializable {
		private static final long serialVersionUID = -8560308434265971223L;

		@SerializedName(value = "_id")
		private long mId;
		@SerializedName(value = "nick_name")
		private String mNickName;
		@SerializedName(value = "pic")
		private String mPicUrl;
		
		@SerializedName(value = "finance")
		private Finance mFinance;

        @SerializedName(value = "star")
        private Star mStar;
        
		public long getId() {
			return mId;
		}
		public void setId(long id) {
			this.mId = id;
		}
		public String getNickName() {
		    // Runs StringUtils.decode on each read, while setNickName stores its argument
		    // unchanged.
		    return StringUtils.decode(mNickName);
		}

		public String getPicUrl() {
		    return mPicUrl;
		}

		public void setNickName(String nickName) {
			this.mNickName = nickName;
		}

		public void setPicUrl(String picUrl) {
			this.mPicUrl = picUrl;
		}
		public Finance getFinance() {
		    // A missing finance yields a new Finance on each call that is never stored, so changes
		    // made to it are lost.
		    return this.mFinance == null ? new Finance() : this.mFinance;
		}
		public void setFinance(Finance mFinance) {
			this.mFinance = mFinance;
		}
		
        /**
         * getGiftWeek returns the list as parsed, which is null when "gift_week" is absent.
         */
        public static class Star implements Serializable {

            private static final long serialVersionUID = -9009173957235745373L;

            @SerializedName(value = "gift_week")
            private List<Integer> mGiftWeek;

            public List<Integer> getGiftWeek() {
                return mGiftWeek;
            }
            
        }

        public Star getStar() {
            // As with getFinance, a missing value becomes a fresh Star that is not stored.
            return this.mStar == null ? new Star() : this.mStar;
        }
        
	}

	/**
	 * Its "xy_star_id" value, read through getStarId, links it to a User in sort().
	 */
	public static class Room implements Serializable {
		private static final long serialVersionUID = -4449303656921093542L;
		@SerializedName(value = "live_type")
		private int liveType;
		
		@SerializedName(value = "_id")
		private long mId;
		@SerializedName(value = "nick_name")
		private String mNickName;
		@SerializedName(value = "live")
		private boolean mIsLive;
		@SerializedName(value = "pic_url")
		private String mPicUrl;
		@SerializedName(value = "pic")
		private String mPic;
		@SerializedName(value = "found_time")
		private long mFoundTime;

		@SerializedName(value = "visiter_count")
		private int mVisitorCount;
		@SerializedName(value = "timestamp")
		private long mTimeStamp;
		@SerializedName(value = "xy_star_id")
		private long mXyStarId;
		@SerializedName(value = "followers")
		private int mFollowers;

		@SerializedName(value = "finance")
		private Finance mFinance;
		@SerializedName(value = "live_start_time")
		private long mLiveStartTime;
		@SerializedName(value = "live_end_time")
		private long mLiveEndTime;
		private boolean mShowEndLiveReview;

		public long getId() {
			return mId;
		}
		public void setId(long id) {
			this.mId = id;
		}
		public String getNickName() {
			return mNickName;
		}
		public void setNickName(String nickName) {
			this.mNickName = nickName;
		}

		public void setIsLive(boolean isLive) {
			this.mIsLive = isLive;
		}

		public boolean isLive() {
			return mIsLive;
		}
		public void setPicUrl(String picUrl) {
			this.mPicUrl = picUrl;
		}
		public String getPicUrl() {
			return mPicUrl;
		}
		public String getPic() {
			return mPic;
		}
		public void setPic(String pic) {
			this.mPic = pic;
		}

		public void setVisitorCount(int visitorCount) {
			this.mVisitorCount = visitorCount;
		}
		
		public int getFakeVisitorCount() {
		    // Passes the stored count through APIConfig.getJitteredValue. getRealVisitorCount
		    // returns the unchanged value.
		    return APIConfig.getJitteredValue(mVisitorCount);
		}
		public int getRealVisitorCount() {
		    return mVisitorCount;
		}

		public long getTimeStamp() {
		    return mTimeStamp;
		}

		public long getStarId() {
			return mXyStarId;
		}
		public void setStarId(long starId) {
			this.mXyStarId = starId;
		}
		public int getFollowers() {
			return mFollowers;
		}
		public void setFollowers(int followers) {
			this.mFollowers = followers;
		}

		public long getFoundTime() {
			return mFoundTime;
		}
		public int getLiveType() {
			return liveType;
		}
		public void setLiveType(int liveType) {
			this.liveType = liveType;
		}
		public Finance getFinance() {
			// Unlike User.getFinance, this returns the field as is, so it may be null.
			return mFinance;
		}
		public void setFinance(Finance mFinance) {
			this.mFinance = mFinance;
		}

		/**
		 * Start of the last live, or null when "live_start_time" is absent.
		 */
		public Date getLiveStartTime() {
			// Treats 0 and any negative value as absent. Otherwise the value is read as epoch
			// milliseconds.
			return mLiveStartTime > 0 ? new Date(mLiveStartTime) : null;
		}

		/**
		 * End of the last live, or null when "live_end_time" is absent.
		 */
		public Date getLiveEndTime() {
			return mLiveEndTime > 0 ? new Date(mLiveEndTime) : null;
		}

		public boolean isShowEndLiveReview() {
			return mShowEndLiveReview;
		}

		public void setShowEndLiveReview(boolean showEndLiveReview) {
			this.mShowEndLiveReview = showEndLiveReview;
		}

	}

	/**
	 * A room paired with the user whose id equals the room's star id. sort() builds these and
	 * sort(List) orders them.
	 */
	public static class StarInfo implements Serializable {
		private static final long serialVersionUID = -6590457090510543914L;

		private User mUser;

		private Room mRoom;

		public User getUser() {
			return ReflectUtils.instantiateOrDefault(mUser, User.class);
		}

		public Room getRoom() {
			return ReflectUtils.instantiateOrDefault(mRoom, Room.class);
		}

		public void setUser(User mUser) {
			this.mUser = mUser;
		}

		public void setRoom(Room mRoom) {
			this.mRoom = mRoom;
		}

	}

}
