/*
 * Reports whether a chest is available, using the "chest" flag under "data" as read by Gson. When
 * the key is missing, getData() creates and keeps an empty Data, so isChest() then reads false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SignStatusResult extends BaseResult {

    private static final long serialVersionUID = 4990085966423103363L;

    @SerializedName("data")
    private Data data;

    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 3017031185197362654L;

        /**
         * Unlike the other fields in these classes, this one is package-private, so code in this
         * package can read or write it directly.
         */
        @SerializedName("chest")
        boolean isChest;

        public boolean isChest() {
            return isChest;
        }

        public void setChest(boolean isChest) {
            this.isChest = isChest;
        }
    }
}
