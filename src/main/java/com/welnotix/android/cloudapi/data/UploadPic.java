/*
 * Holds the picture URL that Gson reads from the "pic_url" key; there is no setter.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 上传头像
 */
public class UploadPic implements Serializable{
	
	private static final long serialVersionUID = -5705125268555264720L;

	@SerializedName("pic_url")
    private String mPicUrl;


	public String getPicUrl() {
		return mPicUrl;
	}
	
}
