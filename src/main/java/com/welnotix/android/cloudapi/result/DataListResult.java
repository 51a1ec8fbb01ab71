/*
 * Generic paged response: Gson fills page count, total count, lives, the "data" array and
 * "is_end", while the caller records the requested page and size through setPage and setSize.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class DataListResult<T> extends BaseResult {

    private static final long serialVersionUID = -7112139280586736629L;

    @SerializedName("all_page")
    private int mAllPage;
    @SerializedName("count")
    private int mCount;
    @SerializedName("lives")
    private int mLives;
    @SerializedName("data")
    private List<T> mDataList;
    @SerializedName("is_end")
    private boolean mIsEnd;

    /**
     * These carry no SerializedName key and are filled through setPage and setSize.
     */
    private int mPage;
    private int mSize;

    /**
     * An empty list counts as fully loaded; otherwise fewer items than getSize marks the last
     * page. With size 20, a page of 20 gives false and 7 gives true; if setSize was never called,
     * size 0 makes any non-empty page false.
     */
    public boolean isAllDataLoaded() {
        return this.getDataList().size() == 0 ? true : (this.getDataList().size() < this.getSize());
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public int getPage() {
        return this.mPage;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(final int mSize) {
        this.mSize = mSize;
    }

    public int getLives() {
        return mLives;
    }

    public int getCount() {
        return mCount;
    }

    public int getAllPage() {
        return mAllPage;
    }

    public List<T> getDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList<T>();
        }
        return mDataList;
    }

    public void setDataList(List<T> data) {
        this.mDataList = data;
    }

    public boolean isEnd() {
        return this.mIsEnd;
    }
}
