package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SearchHistoryRecordResult extends DataListResult<SearchHistoryRecordResult.Data> {

    private static final long serialVersionUID = 197039716135721294L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 83586236412477187L;

        @SerializedName("key")
        private String mKey;

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            this.mKey = key;
        }
    }
}
