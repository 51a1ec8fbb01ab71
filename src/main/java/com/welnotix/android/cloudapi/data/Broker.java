/*
 * Serializable broker record with an id and a nickname. The nickname getter turns null into "".
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 经济人数据类
 *
 */
public class Broker implements Serializable{

    private static final long serialVersionUID = 1187516897744943150L;
    
    @SerializedName("_id")
    private long mBrokerId;
    
    @SerializedName("nick_name")
    private String mBrokerName;

    public long getBrokerId() {
        return mBrokerId;
    }

    /**
     * StringUtils.nullToEmpty means a missing "nick_name" gives "" rather than null.
     */
    public String getBrokerName() {
        return StringUtils.nullToEmpty(mBrokerName);
    }

}
