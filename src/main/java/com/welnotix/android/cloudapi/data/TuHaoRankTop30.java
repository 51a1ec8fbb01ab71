/*
 * Carries two ranking numbers that Gson reads from the JSON keys "ranking" and "yd_ranking", each
 * with a plain getter and setter.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 是否到达土豪榜前30
 */
public class TuHaoRankTop30 implements Serializable {

	private static final long serialVersionUID = -3961886085111548554L;

	/**
	 * Stays 0 when the key is absent from the JSON.
	 */
	@SerializedName("ranking")
    private int mRanking;
	
	@SerializedName("yd_ranking")
    private int mydRanking;
	
	// getter
	public int getmRanking() {
		return mRanking;
	}
	// setter
	public void setmRanking(int mRanking) {
		this.mRanking = mRanking;
	}
	
	
	public int getMydRanking() {
		return mydRanking;
	}
	public void setMydRanking(int mydRanking) {
		this.mydRanking = mydRanking;
	}
	
}
