/*
 * Holds one user's profile as Gson fills it from the JSON keys named in each @SerializedName, with
 * getters and setters for reading or overriding values. Some getters reshape the raw field on the
 * way out: the nick name is unescaped when it holds a semicolon, the numeric vip code becomes a
 * VipType, and finance goes through ReflectUtils. The copy constructor carries over only the nick
 * name, id and private flag.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class To implements Serializable {

    public int[] getMedalList() {
        return mMedalList;
    }

    public boolean isGuard() {
        return mIsGuard;
    }

    public long getGuardCardId() {
        return mGuardCardId;
    }

    public void setMedalList(int[] medalList) {
        this.mMedalList = medalList;
    }

    public void setIsGuard(boolean isGuard) {
        this.mIsGuard = isGuard;
    }

    public void setGuardCardId(long guardCardId) {
        this.mGuardCardId = guardCardId;
    }

	@SerializedName("nick_name")
	private String mNickName;

	@SerializedName("_id")
	private long mId;

	@SerializedName("private")
	private boolean mPrivate;

	@SerializedName("vip")
	private int mVip;

	/**
	 * Filled from the JSON key "priv", so getType and setType work on that privilege code.
	 */
	@SerializedName("priv")
	private int mType;

	@SerializedName("level")
	private long mLevel;

	@SerializedName("finance")
	private Finance mFinance;

	/**
	 * 萌号
	 */
	@SerializedName("mm_no")
	private long mCuteNum;

	@SerializedName("pinyin_name")
	private String pinyinName;
	
	@SerializedName("pic")
	private String pic;
	
	/**
	 * VIP等级
	 */
	@SerializedName("m_vip")
	private int mMVip;

	@SerializedName("family")
	private Family mFamily;

	@SerializedName("medal_list")
	private int[] mMedalList;

	@SerializedName("is_guard")
	private boolean mIsGuard;

	@SerializedName("guard_car")
	private long mGuardCardId;

	@SerializedName("m_vip_icon_id")
	private int mMvipIconId;

	public To() {
		super();
	}

	/**
	 * 拷贝构造函数;
	 */
	public To(To to) {
		super();
		// Copies through getNickName, so the new object stores the already unescaped name; all
		// other fields keep their defaults.
		this.mNickName = to.getNickName() == null ? null : new String(
				to.getNickName());
		this.mId = to.getId();
		this.mPrivate = to.getPrivate();
	}

	public String getNickName() {
		// Unescapes only when the first ';' sits after index 0: "a&amp;b" has it at index 6 and is
		// unescaped, while null, or a name whose first ';' is at index 0, is returned as stored.
		return mNickName != null && mNickName.indexOf(";") > 0 ? StringUtils.unescape(mNickName) : mNickName;
	}

	public void setNickName(final String nickname) {
		this.mNickName = nickname;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public boolean getPrivate() {
		return mPrivate;
	}

	public void setPrivate(final boolean bPrivate) {
		this.mPrivate = bPrivate;
	}

	public VipType getVipType() {
		// Linear scan of the VipType constants, matching getValue against the raw code; a code no
		// constant carries yields NONE rather than null.
		for (VipType v : VipType.values()) {
			if (v.getValue() == mVip) {
				return v;
			}
		}
		return VipType.NONE;
	}

	public void setVipType(final VipType vip) {
		// A null argument leaves the current code unchanged instead of clearing it.
		this.mVip = vip == null ? mVip : vip.getValue();
	}

	public int getMVip() {
		return mMVip;
	}

	public int getType() {
		return mType;
	}

	public void setType(final int iType) {
		this.mType = iType;
	}

	public long getLevel() {
		return mLevel;
	}

	public void setLevel(long level) {
		this.mLevel = level;
	}

	public Finance getFinance() {
		// Hands the null case of mFinance to ReflectUtils.instantiateOrDefault; whatever it
		// returns is not written back to the field.
		return ReflectUtils.instantiateOrDefault(mFinance, Finance.class);
	}

	public void setFinance(Finance finance) {
		this.mFinance = finance;
	}

	public long getCuteNum() {
		return mCuteNum;
	}

	public void setCuteNum(long mCuteNum) {
		this.mCuteNum = mCuteNum;
	}

	public Family getFamily() {
		return mFamily;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getMvipIconId() {
		return mMvipIconId;
	}
}
