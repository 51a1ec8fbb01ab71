/*
 * Holds a user's full profile as Gson fills it from the JSON keys named in each @SerializedName,
 * including nested gift, star, family, finance and detail objects. Getters for the lists and for
 * finance and detail create an empty instance on first access and store it, so later calls return
 * the same object and changes to it stay on this UserInfo. getStar instead hands out a fresh Star
 * each time without keeping it. Raw vip and priv codes become VipType and UserRole by scanning
 * their constants, and escaped name strings are unescaped on read.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {

	private static final int COMMON_VIP = 1; // 普通用户VIP

	private static final int SUPER_VIP = 2; // 超级用户VIP

	/**
	 * The only mVipHiding value that isVipHiding treats as hidden.
	 */
	private static final int VIP_HIDING = 1;

	private static final long serialVersionUID = -4933488622519862721L;

	@SerializedName("_id")
	private long mId;

	@SerializedName("nick_name")
	private String mNickName;

	@SerializedName("pic")
	private String mPicUrl;

	@SerializedName("vip")
	private int mVip;

	@SerializedName("priv")
	private int mPriv;

	@SerializedName("vip_hiding")
	private int mVipHiding;

	@SerializedName("vip_expires")
	private long mVipExpires;

	@SerializedName("gift_list")
	private List<Gift> mGifts;

	@SerializedName("finance")
	private Finance mFinance;

	@SerializedName("user_name")
	private String mUserName;

	@SerializedName("family")
	private Family mFamily;

	/**
	 * Gson builds the object through the no-argument constructor, so -1 here and the zeros below
	 * stay when the JSON lacks these keys.
	 */
	@SerializedName("constellation")
	private int mConstellation = -1;

	@SerializedName("stature")
	private int mStature = 0;

	@SerializedName("sex")
	private int mSex = 0;

	@SerializedName("address")
	private String mAddress;

	@SerializedName("location")
	private String mLocation;

	@SerializedName("enter_info")
	private String mEnterRoomName;

	@SerializedName("enter_info_bg")
	private int mEnterRoomNameBg;

	@SerializedName("labels")
	private List<String> mLabels;

	@SerializedName("star")
	private Star mStar;

	@SerializedName("coordinate")
	private Coordinate mCoordinate;

	/**
	 * VIP等级
	 */
	@SerializedName("m_vip")
	private int mMVip;

	/**
	 * 是否首次登陆
	 */
	@SerializedName("first_login")
	private Boolean mFirstLogin;

	/**
	 * 是否是土豪
	 */
	@SerializedName("top30_info")
	private Boolean top30Flag;

	/**
	 * 土豪榜名次
	 */
	@SerializedName("bean_rank")
	private String mBeanRank;
	
	/**
	 * 明星榜名次
	 */
	@SerializedName("rank")
	private String mRank;

	/**
	 * 是否是月卡用户 1是月卡用户，0不是月卡用户
	 */
	@SerializedName("pcard")
	private int mPCard;

	/**
	 * 总的萌号列表
	 */
	@SerializedName("mm_nos")
	private List<Long> mCuteIdList;

	/**
	 * 正在使用的萌号
	 */
	@SerializedName("mm_no")
	private long mCuteId;

	@SerializedName("detail_info")
	private UserDetailInfo mDetailInfo;

	public String getmRank() {
		return mRank;
	}

	public String getBeanRank() {
		return mBeanRank;
	}

	public int getmPCard() {
		return mPCard;
	}

	public void setmPCard(int mPCard) {
		this.mPCard = mPCard;
	}

	/**
	 * Boxed, so this is null when the response has no first_login key; unboxing it without a check
	 * throws NullPointerException.
	 */
	public Boolean getmFirstLogin() {
		return mFirstLogin;
	}

	public void setmFirstLogin(Boolean mFirstLogin) {
		this.mFirstLogin = mFirstLogin;
	}

	public long getId() {
		return mId;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public int getConstellation() {
		return mConstellation;
	}

	public void setConstellation(int mConstellation) {
		this.mConstellation = mConstellation;
	}

	public int getStature() {
		return mStature;
	}

	public void setStature(int mStature) {
		this.mStature = mStature;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int mSex) {
		this.mSex = mSex;
	}

	public String getNickName() {
		// Same rule as To.getNickName: unescaped only when the first ';' is past index 0.
		return mNickName != null && mNickName.indexOf(";") > 0 ? StringUtils.unescape(mNickName) : mNickName;
	}

	public void setNickName(final String nickname) {
		this.mNickName = nickname;
	}

	public void setEnterRoomName(String enterRoomName) {
		this.mEnterRoomName = enterRoomName;
	}

	public String getEnterRoomName() {
		// Unlike getNickName, always passes the stored value through StringUtils.unescape, with no
		// semicolon check first.
		return StringUtils.unescape(mEnterRoomName);
	}

	public int getEnterRoomNameBg() {
		return mEnterRoomNameBg;
	}

	public void setEnterRoomNameBg(int enterRoomNameBg) {
		this.mEnterRoomNameBg = enterRoomNameBg;
	}

	public Star getStar() {
		// A missing star gives a new empty Star on each call that is never stored, so two calls
		// return different objects.
		return mStar == null ? new Star() : mStar;
	}

	public List<String> getLabels() {
		if (mLabels == null) {
			// Stored on first access, so a caller adding to the returned list changes this
			// object's labels.
			mLabels = new ArrayList<String>();
		}
		return mLabels;
	}

	public Finance getFinance() {
		if (mFinance == null) {
			// Created and kept, so getFinance never returns null and repeated calls share one
			// Finance.
			mFinance = new Finance();
		}
		return mFinance;
	}

	public void setFinance(Finance finance) {
		this.mFinance = finance;
	}

	public List<Gift> getGifts() {
		if (mGifts == null) {
			mGifts = new ArrayList<Gift>();
		}
		return mGifts;
	}

	public String getPicUrl() {
		// Hands the null case of the picture URL to ReflectUtils.instantiateOrDefault with
		// String.class.
		return ReflectUtils.instantiateOrDefault(mPicUrl, String.class);
	}

	public void setPicUrl(final String imgUrl) {
		this.mPicUrl = imgUrl;
	}

	public String getUserName() {
		return mUserName;
	}

	public long getVipExpires() {
		return mVipExpires;
	}

	public void setVipExpires(long vipExpires) {
		this.mVipExpires = vipExpires;
	}

	public VipType getVipType() {
		// Scans the VipType constants by code; an unmatched code gives NONE.
		for (VipType v : VipType.values()) {
			if (v.getValue() == mVip) {
				return v;
			}
		}
		return VipType.NONE;
	}

	public UserRole getPrivType() {
		// Same scan over UserRole against the raw priv code; unmatched codes give UserRole.NONE,
		// while getPriv still returns the raw number.
		for (UserRole v : UserRole.values()) {
			if (v.getValue() == mPriv) {
				return v;
			}
		}
		return UserRole.NONE;
	}

	public int getPriv() {
		return mPriv;
	}

	public void setVipType(final VipType vip) {
		// vip must be non-null, because getValue is called on it directly.
		this.mVip = vip.getValue();
	}

	/**
	 * 获取靓号隐藏设置
	 */
	public boolean isVipHiding() {
		// A stored 1 gives true; 0 or any other value, such as 2, gives false.
		return mVipHiding == VIP_HIDING;
	}

	/**
	 * 设置靓号隐藏
	 */
	public void setVipHiding(boolean hiding) {
		// Writes only 1 or 0, so afterwards isVipHiding returns exactly the argument.
		this.mVipHiding = hiding ? VIP_HIDING : 0;
	}

	public Family getFamily() {
		// No lazy default here: this is null after exitFamily or when the JSON has no family key.
		return mFamily;
	}

	/**
	 * 退出当前家族
	 */
	public void exitFamily() {
		mFamily = null;
	}

	/**
	 * 更新家族信息
	 */
	public void setFamily(Family family) {
		mFamily = family;
	}

	/**
	 * One entry of gift_list, with getters only once Gson fills it.
	 */
	public static class Gift implements Serializable {

		private static final long serialVersionUID = -6729099607387904546L;

		@SerializedName("_id")
		private long mId;

		@SerializedName("category_id")
		private long mCategoryId;

		@SerializedName("name")
		private String mName;

		@SerializedName("coin_price")
		private long mCoinPrice;

		@SerializedName("count")
		private long mCount;

		@SerializedName("pic_url")
		private String mPicUrl;

		public long getId() {
			return mId;
		}

		public long getCategoryId() {
			return mCategoryId;
		}

		public String getName() {
			return mName;
		}

		public long getCoinPrice() {
			return mCoinPrice;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public long getCount() {
			return mCount;
		}
		
	}

	/**
	 * Record from the star key holding a timestamp and room id, with no setters.
	 */
	public static class Star implements Serializable {

		private static final long serialVersionUID = -3201959233846225464L;

		@SerializedName("timestamp")
		private long mTimeStamp;

		@SerializedName("room_id")
		private long mRoomId;


		public long getRoomId() {
			return mRoomId;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}

	}

	public Coordinate getCoordinate() {
		return mCoordinate;
	}

	public String getAddress() {
		return mAddress;
	}

	public int getMVip() {
		return mMVip;
	}

	public Boolean getTop30Flag() {
		// Boxed like mFirstLogin, so this is null when top30_info is absent.
		return top30Flag;
	}

	public void setTop30Flag(Boolean top30Flag) {
		this.top30Flag = top30Flag;
	}

	public List<Long> getCuteNumList() {
		if (mCuteIdList == null) {
			// Kept on first access like the labels, so it never returns null.
			mCuteIdList = new ArrayList<Long>();
		}
		return mCuteIdList;
	}

	public void setCuteNumList(List<Long> cuteIdList) {
		this.mCuteIdList = cuteIdList;
	}

	public long getCuteNum() {
		return mCuteId;
	}

	public void setCuteNum(long cuteId) {
		this.mCuteId = cuteId;
	}

	public UserDetailInfo getDetailInfo() {
		if (mDetailInfo == null) {
			// Kept like the lists, so this never returns null; a created one has a null mobile and
			// a false bound flag.
			mDetailInfo = new UserDetailInfo();
		}
		return mDetailInfo;
	}

	@SerializedName("real_authed")
	private int real_authed;

	public int getRealAuthed() {
		return real_authed;
	}

	public void setRealAuthed(int realAuthed) {
		this.real_authed = realAuthed;
	}
	
	@SerializedName("chat_frame")
	private int mChatFrame;
	public int getChatFrame() {
		return mChatFrame;
	}

}
