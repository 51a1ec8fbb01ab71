/*
 * Serializable earnings record mapped by Gson from id, user, timestamp, exchange amount, status
 * and type keys. Callers set the year label and may overwrite the timestamp. hashCode depends only
 * on mId.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * APP收益记录数据类
 */
public class CashRecordData implements Serializable{

	private static final long serialVersionUID = -6580773925667817610L;

	@SerializedName("_id")
	private long mId;

	@SerializedName("user_id")
	private long userId;

	@SerializedName("timestamp")
	private long timeStamp;

	@SerializedName("exchange")
	private long exchange;

	@SerializedName("status")
	private int status;

	@SerializedName("type")
	private int type;




	/**
	 * Not annotated, so Gson fills it only from a JSON key literally named "year"; otherwise it
	 * stays null until setYear is called.
	 */
	private String year;

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getUserId() {
		return userId;
	}

	public long getExchange() {
		return exchange;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}


	/**
	 * XORs the high and low 32 bits of mId. For example, mId=1 gives 1, and mId=0x100000001 gives
	 * 1^1=0. Two records with equal ids always hash alike.
	 */
	@Override
	public int hashCode(){
	return  (int)(mId ^ (mId >>> 32));
	}
}
