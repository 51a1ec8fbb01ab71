package com.welnotix.android.sdk.lib.request;

/**
 * Failure uses the same result type, carrying the error information inside it.
 */
public interface RequestCallback<R extends BaseResult>
{
    /**
     * 请求成功，返回对象
     *
     * @param result
     */
    void onRequestSuccess(R result);

    /**
     * 请求失败，返回错误信息
     *
     * @param result
     */
    void onRequestFailure(R result);
}
