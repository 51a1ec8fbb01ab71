package com.welnotix.android.sdk.lib.request;

/**
 * Builds a GET request to root/method/segments... in place, for callers that don't go through a
 * cloudapi class.
 */
public class RequestBuilder<R extends BaseResult> extends GetMethodRequest<R> {

    public RequestBuilder(Class<R> responseClass, String rootPath, String method) {
        super(responseClass, rootPath, method);
    }
}
