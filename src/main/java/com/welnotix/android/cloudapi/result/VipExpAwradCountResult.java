/*
 * Maps a response with an integer "exec" and a "data" object holding a "count". Gson binds both by
 * field name because no SerializedName is used, and every field has a public setter as well as a
 * getter.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class VipExpAwradCountResult extends BaseResult{


    /**
     * exec : 0
     * data : {"count":0}
     */

    private static final long serialVersionUID = -7028011277499440190L;

    /**
     * Null when the response has no "data" object, because getData adds no default.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getExec() {
        return exec;
    }

    public void setExec(int exec) {
        this.exec = exec;
    }

    private int exec;

    public static class DataBean implements Serializable{
        /**
         * count : 0
         */


        private static final long serialVersionUID = -5316916299631268602L;
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
