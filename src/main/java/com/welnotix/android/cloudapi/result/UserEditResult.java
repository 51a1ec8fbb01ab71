/*
 * Parses the reply to a profile edit. It holds an optional "data" object with a picture URL, plus
 * two integer flags, one for the nickname and one for the picture. The flags are meant to be
 * compared with the four constants declared below.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class UserEditResult extends BaseResult {

	public static final int UNLIMITED = 0;// 头像/昵称不受管控
	public static final int NEED_MOBILE_BIND = 1;// 需要绑定手机
	public static final int LIMITED = 2;// 需要机器审核
	public static final int NEED_MANUNAL_REVIEWED = 3;// 需要人工审核

	public static final long serialVersionUID = -1;
	@SerializedName(value = "data")
	private Data mData;
	@SerializedName(value = "nickname_flag")
	private int nickname_flag = -1;
	@SerializedName(value = "pic_flag")
	private int pic_flag = -1;

	public Data getmData() {
		return mData;
	}

	public void setmData(Data mData) {
		this.mData = mData;
	}

	public int getNicknameFlag() {
		return nickname_flag;
	}

	public int getPicFlag() {
		return pic_flag;
	}

	/**
	 * Carries only the "pic_url" string, which the setter can overwrite after parsing.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = -1L;
		@SerializedName(value = "pic_url")
		private String pic_url;

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

	}
}
