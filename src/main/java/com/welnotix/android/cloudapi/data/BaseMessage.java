/*
 * Generic message envelope: Gson fills mData with the type bound to T and reads the "action" key.
 * Both have setters so a message can also be built in code. getAction passes its value through
 * ReflectUtils.instantiateOrDefault.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

/**
 * 消息基类
 *
 */

public class BaseMessage<T> {

    /**
     * Protected so subclasses can read the payload directly. For Gson to produce a concrete T,
     * parsing has to use a type that binds T.
     */
    @SerializedName("data")
    protected T mData;

    @SerializedName("action")
    protected String mAction;

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public String getAction() {
        return ReflectUtils.instantiateOrDefault(mAction, String.class);
    }

    public void setAction(String action){
    	mAction = action;
    }
}
