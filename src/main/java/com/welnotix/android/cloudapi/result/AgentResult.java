/*
 * Parses a response whose "data" array holds agents, each with an id, a nick name and a nested
 * broker record of bank details. Callers read the list through getListData, then each Agent, then
 * its Broker through getBroker.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = 9020746562688583552L;

    @SerializedName("data")
    private List<Agent> mData;

    /**
     * Creates and keeps an empty list when "data" was absent, so the result is never null and
     * later calls return that same list.
     */
    public List<Agent> getListData() {
        if (mData == null) {
            mData = new ArrayList<Agent>();
        }
        return mData;
    }

    public static class Agent implements Serializable {
        private static final long serialVersionUID = 4237785562463431472L;

        @SerializedName("_id")
        private long mID;

        @SerializedName("nick_name")
        private String mName;

        @SerializedName("broker")
        private Broker mBroker;

        public long getID() {
            return mID;
        }

        public String getName() {
            return mName;
        }

        /**
         * Passes the parsed broker and its class to ReflectUtils.instantiateOrDefault and returns
         * whatever that helper gives, rather than the raw field.
         */
        public Broker getBroker() {
            return ReflectUtils.instantiateOrDefault(mBroker, Broker.class);
        }

        public static class Broker implements Serializable {
            private static final long serialVersionUID = 7746703018353258293L;

            @SerializedName("bank_acc_name")
            private String mAccName;
            @SerializedName("bank_deposit_name")
            private String mDepositName;
            @SerializedName("bank_card_num")
            private String mCardNum;
            @SerializedName("bank_sub_branch")
            private String mBranchLocation;

            /**
             * Getter names differ from the JSON keys: this returns "bank_acc_name", and
             * getCardLocation returns "bank_sub_branch".
             */
            public String getCardUserName() {
                return mAccName;
            }

            public String getDepositName() {
                return mDepositName;
            }
            public String getCardNum() {
                return mCardNum;
            }
            public String getCardLocation() {
                return mBranchLocation;
            }
        }
    }
}
