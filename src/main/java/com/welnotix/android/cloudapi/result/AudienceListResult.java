/*
 * Holds one Audience parsed from the room audience call.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Audience;

/**
 * <p>
 * 获取房间观众列表返回的数据
 * </p>
 */
public class AudienceListResult extends DataResult<Audience> {
    private static final long serialVersionUID = -7121490784328817017L;

    /**
     * Overrides DataResult.getData to create and keep an empty Audience when "data" was absent, so
     * callers never get null.
     */
    @Override
    public Audience getData() {
        if (mData == null) {
            mData = new Audience();
        }
        return mData;
    }
}
