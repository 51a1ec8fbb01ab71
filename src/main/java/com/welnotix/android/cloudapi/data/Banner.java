/*
 * Serializable banner model. Most fields come from JSON through Gson: id, order, picture and click
 * URLs, status, timestamp, title, type, goto target, ad type and source, and click/impression URL
 * lists. Two unannotated flags, isNewAd and isClicked, track display state on the client. The id,
 * URLs, title and ad fields can be overwritten after parsing.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * APP banner数据类
 */
public class Banner implements Serializable{

    private static final long serialVersionUID = -3478582375970767151L;

    @SerializedName("_id")
    private long mId;

    @SerializedName("order")
    private int mOrder;

    @SerializedName("pic_url")
    private String mPicUrl;

    @SerializedName("click_url")
    private String mClickUrl;

    @SerializedName("status")
    private boolean mStatus;

    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private int mType;

    /**
     * Stored as a long while most other numeric codes here are ints.
     */
    @SerializedName("goto_type")
    private long gotoType;

    @SerializedName("goto_val")
    private String gotoVal;

    @SerializedName("adtype")
    private String adType;
    @SerializedName("ad_source_mark")
    private String adSourceMark;

    /**
     * The URL lists are returned exactly as stored, so they are null when the JSON omits them and
     * callers must check.
     */
    @SerializedName("ift_click_url")
    private List<String> iftClickUrl;

    @SerializedName("impr_url")
    private List<String> imprUrl;

    private boolean isNewAd = true;
    private boolean isClicked = false;
    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    /**
     * The only getter here that replaces null with "".
     */
    public String getGotoVale() {
        return gotoVal != null ? gotoVal : "";
    }

    public long getGotoType() {
        return gotoType;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adtype) {
        this.adType = adtype;
    }

    public List<String> getIftClickUrl() {
        return iftClickUrl;
    }

    public void setIftClickUrl(List<String> iftClickUrl) {
        this.iftClickUrl = iftClickUrl;
    }

    public List<String> getImprUrl() {
        return imprUrl;
    }

    public void setImprUrl(List<String> imprUrl) {
        this.imprUrl = imprUrl;
    }

    public String getAdSourceMark() {
        return adSourceMark;
    }

    public void setAdSourceMark(String adSourceMark) {
        this.adSourceMark = adSourceMark;
    }

    public boolean isNewAd() {
        return isNewAd;
    }

    public void setNewAd(boolean newAd) {
        isNewAd = newAd;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }
}
