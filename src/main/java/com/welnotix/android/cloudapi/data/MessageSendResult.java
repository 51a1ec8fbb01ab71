/*
 * Holds the reply to a message send request: besides the BaseResult fields, a nested "data" object
 * carries the "time" value, which callers read through getData().getSendTimeMills().
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class MessageSendResult extends BaseResult {
	private static final long serialVersionUID = -450106504644940436L;

	/**
	 * Data is an inner class, not a static nested one, so code outside this class must create it
	 * from an existing MessageSendResult instance.
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = 6327113441933662305L;
		@SerializedName("time")
		private long mSendTimeMills;
		public long getSendTimeMills() {
			return mSendTimeMills;
		}
		public void setSendTimeMills(long mSendTimeMills) {
			this.mSendTimeMills = mSendTimeMills;
		}
	}

	@SerializedName("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public void setData(Data mData) {
		this.mData = mData;
	}
}
