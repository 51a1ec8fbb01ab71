/*
 * Wraps a payment response whose "data" object holds a single "msg" string. Both getters delegate
 * to ReflectUtils.instantiateOrDefault, passing the field together with its class, rather than
 * returning the raw field.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SZFPayResult extends BaseResult {

    private static final long serialVersionUID = -6633369914451682593L;

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return ReflectUtils.instantiateOrDefault(mData, Data.class);
    }

    public static class Data {
        @SerializedName("msg")
        private String mMsg;

        public String getMsg() {
            return ReflectUtils.instantiateOrDefault(mMsg, String.class);
        }
    }

}
