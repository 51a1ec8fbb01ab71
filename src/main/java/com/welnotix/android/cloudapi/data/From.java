/*
 * Holds one user's profile fields as Gson reads them, and converts a few of them on read.
 * getNickName decodes only when it finds a semicolon after the first character. getVipType maps
 * the stored int onto VipType. isHidden and setHidden translate between a boolean and the int
 * stored under "is_hidding". The three-argument constructor fills only id, nickname and picture.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class From implements Serializable{
	@SerializedName(value = "_id")
	private long mId;

	@SerializedName(value = "nick_name")
	private String mNickName;
	@SerializedName(value = "priv")
	private int mType;
	@SerializedName(value = "vip")
	private int mVip;
	@SerializedName(value = "m_vip")
	private int mMVip;

	@SerializedName(value = "mm_no")
	private long mCuteNum;

	@SerializedName(value = "finance")
	private Finance mFinance;

	@SerializedName(value = "medal_list")
	private int[] mMedalList;

	@SerializedName(value = "isStar")
	private boolean mIsStar;

	@SerializedName(value = "is_curr_room_star")
	private boolean misCurrRoomStar;

	@SerializedName(value = "is_guard")
	private boolean mIsGuard;

	@SerializedName(value = "guard_car")
	private long mGuardCardId;
	
	@SerializedName(value = "love_group_level")
	private String love_group_level;

	@SerializedName(value = "family")
	private Family mFamily;
	@SerializedName(value = "pinyin_name")
	private String pinyinName;
	@SerializedName(value = "pic")
	private String pic;
	@SerializedName(value = "spend")
	private long spendCoin;
	
	@SerializedName(value = "m_vip_icon_id")
	private int mMvipIconId;
	@SerializedName(value = "is_hidding")
	private int mHidden;
	
	public From() {

	}

	/**
	 * Leaves every other field at its default, for example vip 0, finance null and medal list
	 * null.
	 */
	public From(long id, String nikeName, String picUrl) {
		super();
		this.mId = id;
		this.mNickName = nikeName;
		this.pic = picUrl;
	}
	
	public String getLove_group_level() {
		return love_group_level;
	}

	public void setLove_group_level(String love_group_level) {
		this.love_group_level = love_group_level;
	}

	public int[] getMedalList() {
		// Returns the array itself, so edits to it change this object.
		return mMedalList;

	}

	public boolean isGuard() {
		return mIsGuard;
	}

	public boolean isStar() {
		return mIsStar;
	}

	public boolean isCurrRoomStar() {
		return misCurrRoomStar;
	}

	public long getGuardCardId() {
		return mGuardCardId;
	}

	public void setMedalList(int[] mMedalList) {
		this.mMedalList = mMedalList;
	}

	public void setIsGuard(boolean mIsGuard) {
		this.mIsGuard = mIsGuard;
	}

	public void setGuardCardId(long mGuardCardId) {
		this.mGuardCardId = mGuardCardId;
	}

	public String getNickName() {
		// Decodes only when a ';' appears after index 0: "a;b" is decoded, while ";ab" and "ab"
		// come back raw. mNickName must be non-null here, since indexOf is called on it.
		return mNickName.indexOf(";") > 0 ? StringUtils.decode(mNickName) : mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public VipType getVipType() {
		// Returns the first VipType whose getValue equals mVip. A stored value that matches none,
		// such as one never listed in VipType, falls back to VipType.NONE.
		for (VipType type : VipType.values()) {
			if (type.getValue() == mVip) {
				return type;
			}
		}
		return VipType.NONE;
	}

	public void setVipType(VipType type) {
		// Stores only the int, so the enum is recovered later by getVipType's search.
		mVip = type.getValue();
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getMVip() {
		return mMVip;
	}

	public void setMVip(int MVip) {
		this.mMVip = MVip;
	}

	public Finance getFinance() {
		// The stored field is passed with Finance.class to ReflectUtils.instantiateOrDefault
		// instead of being returned directly.
		return ReflectUtils.instantiateOrDefault(mFinance, Finance.class);
	}

	public void setFinance(Finance finance) {
		this.mFinance = finance;
	}

	public long getCuteNum() {
		return mCuteNum;
	}

	public Family getFamily() {
		return mFamily;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public void setCuteNum(long cuteNum) {
		this.mCuteNum = cuteNum;
	}

	public long getSpendCoin() {
		return spendCoin;
	}

	public void setSpendCoin(long spendCoin) {
		this.spendCoin = spendCoin;
	}

    public int getMvipIconId() {
        return mMvipIconId;
    }

    public void setMvipIconId(int mMvipIconId) {
        this.mMvipIconId = mMvipIconId;
    }
    
    public boolean isHidden() {
        // Any stored value other than 1, such as 0 or 2, reads as not hidden.
        return mHidden == 1;
    }
    
    public void setHidden(boolean isHidden) {
        // Writes back 1 or 0, so the field keeps the same int encoding that comes from JSON.
        mHidden = isHidden ? 1 : 0;
    }
	
}
