/*
 * Immutable pair of a share result code and message. The no-argument constructor gives code 0 and
 * an empty message.
 */
package com.welnotix.android.wxapi;

public class ShareResult {

    private int code;

    private String message;

    public ShareResult() {
        code = 0;
        message = "";
    }

    public ShareResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

}
