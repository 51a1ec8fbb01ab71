/*
 * Parses the mobile gift list. data holds Data, whose gifts key becomes a list of MobileGift
 * entries. Each entry has picture URLs, coin price, two ratios, a status flag, an app swf URL, an
 * id and a name. MobileGift also keeps a bag count that no annotation maps to a response key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 获取手机礼物返回结果类
 * </p>
 * 
 */
public class MobileGiftListResult extends BaseResult {

	private static final long serialVersionUID = 5433160228270483738L;

	public static class MobileGift implements Serializable {

		private static final long serialVersionUID = -3651000352700549890L;
		@SerializedName("pic_pre_url")
		private String picPreUrl;
		@SerializedName("pic_url")
		private String picUrl;
		/**
		 * The JSON key coin_price is stored as giftCoinPrice. setCoinPrice and setGiftCoinPrice
		 * both write this same field, so either setter gives the same result.
		 */
		@SerializedName("coin_price")
		private long giftCoinPrice;
		@SerializedName("boxer_ratio")
		private float boxerRatio;
		@SerializedName("ratio")
		private float ratio;
		@SerializedName("status")
		private boolean status;
		@SerializedName("app_swf_url")
		private String swfUrl;
		@SerializedName("_id")
		private long id;
		@SerializedName("name")
		private String giftName;
		private long numInBag;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getSwfUrl() {
			return swfUrl;
		}

		public void setSwfUrl(String swfUrl) {
			this.swfUrl = swfUrl;
		}

		public float getBoxerRatio() {
			return boxerRatio;
		}

		public void setBoxerRatio(float boxerRatio) {
			this.boxerRatio = boxerRatio;
		}

		public float getRatio() {
			return ratio;
		}

		public void setRatio(float ratio) {
			this.ratio = ratio;
		}

		public boolean isStatus() {
			return status;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}

		public String getGiftName() {
			return giftName;
		}

		public void setGiftName(String giftName) {
			this.giftName = giftName;
		}

		public long getGiftCoinPrice() {
			return giftCoinPrice;
		}

		public void setCoinPrice(long giftCoinPrice) {
			this.giftCoinPrice = giftCoinPrice;
		}

		public void setGiftCoinPrice(long giftCoinPrice) {
			this.giftCoinPrice = giftCoinPrice;
		}

		public String getPicPreUrl() {
			return picPreUrl;
		}

		public void setPicPreUrl(String picPreUrl) {
			this.picPreUrl = picPreUrl;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public long getNumInBag() {
			return numInBag;
		}

		public void setNumInBag(long numInBag) {
			this.numInBag = numInBag;
		}
	}

	public static class Data implements Serializable {
		@SerializedName("gifts")
		private List<MobileGift> mMobileList;

		/**
		 * On the first call, when gifts was absent, this creates an empty list and stores it, so
		 * loops over the result need no null check.
		 */
		public List<MobileGift> getMobileList() {
			if (this.mMobileList == null) {
				this.mMobileList = new ArrayList<MobileGift>();
			}
			return this.mMobileList;
		}
	}

	@SerializedName("data")
	private Data mData;

	/**
	 * Unlike getMobileList, there is no fallback here: it returns null when the response lacks a
	 * data key, so check the result before calling getMobileList on it.
	 */
	public Data getData() {
		return this.mData;
	}

}
