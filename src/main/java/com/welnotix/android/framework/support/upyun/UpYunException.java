package com.welnotix.android.framework.support.upyun;

/**
 * An UpYun upload that failed: the HTTP or UpYun code and its message.
 */
public class UpYunException extends Exception {

    private final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
