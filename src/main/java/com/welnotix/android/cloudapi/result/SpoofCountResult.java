/*
 * Reads one integer from the top-level "count" key, alongside BaseResult's fields; a missing key
 * leaves it at 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class SpoofCountResult extends BaseResult {

    private static final long serialVersionUID = 4675489871309947937L;

    @SerializedName("count")
    private int mCount;

    public int getCount() {
        return mCount;
    }


}
