/*
 * Gson-mapped paging information. Equality and hashCode use only allPage, currPage and size and
 * ignore isUpdate; for example, 2, 1 and 10 give ((2*31)+1)*31+10 = 1963.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Extra implements Serializable {

    @SerializedName("is_update")
    private String isUpdate = "";

    @SerializedName("all_page")
    private int allPage;

    @SerializedName("curr_page")
    private int currPage;

    @SerializedName("size")
    private int size;

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        Extra extra = (Extra) object;

        if (allPage != extra.allPage) return false;
        return currPage == extra.currPage && size == extra.size;

    }

    @Override
    public int hashCode() {
        int result = allPage;
        result = 31 * result + currPage;
        result = 31 * result + size;
        return result;
    }
}
