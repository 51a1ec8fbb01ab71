package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.ResultCode;

import java.io.Serializable;

/**
 * Common head of every API answer: {"code": 1, "msg": "..."}. Code 1 is success (see
 * ResultCode); the client uses 0 for a general error, -1 when the server can't be reached and -2
 * when the answer can't be parsed.
 */
public class BaseResult implements Serializable {

    @SerializedName(value = "code")
    private int code;

    @SerializedName(value = "msg", alternate = {"message"})
    private String message;

    /**
     * For a frozen account (code FREEZE_USER): when it is freed, in milliseconds; 0 when the
     * server gives no time.
     */
    @SerializedName(value = "freeze_time")
    private long freezeTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getFreezeTime() {
        return freezeTime;
    }

    /**
     * The code as a ResultCode; codes it doesn't know give ERROR_GENERAL.
     */
    public ResultCode getResultCode() {
        return ResultCode.fromCode(code);
    }

    public boolean isSuccess() {
        return code == ResultCode.SUCCESS.getCode();
    }

    /**
     * The server answered with its general error (code 0).
     */
    public boolean isError() {
        return code == ResultCode.ERROR_GENERAL.getCode();
    }

    /**
     * The request never reached the server or got no usable answer (code -1).
     */
    public boolean isUnableConnectServer() {
        return code == ResultCode.UNABLE_CONNECT_TO_SERVER.getCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
