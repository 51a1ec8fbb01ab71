package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.DataListResult;
import java.io.Serializable;

/**
 * The help (FAQ) entries.
 */
public class HelpListResult extends DataListResult<HelpListResult.HelpBean> {

    private static final long serialVersionUID = 140806611254271716L;

    public static class HelpBean implements Serializable {

        private static final long serialVersionUID = 98650055611539878L;

        @SerializedName("url")
        private String mUrl;

        @SerializedName("title")
        private String mTitle;

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }
    }
}
