/*
 * Maps a debug-room response whose data object carries one extension string, which Gson reads from
 * the JSON key "ext" and getExtra returns unchanged.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 调试房间返回结构
 */
public class DebugRoomResult extends DataResult<DebugRoomResult.Data> {
    private static final long serialVersionUID = 2930520110318255050L;

    public static class Data implements Serializable {

        /**
         * 扩展信息
         */
        @SerializedName("ext")
        private String mExtra;

        public String getExtra() {
            return mExtra;
        }
    }
}
