/*
 * A POST request variant that sends getParams, not postParams, as the form-encoded body through
 * HttpRequest.doPostForm.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class PostMethodRequestV2<R extends BaseResult> extends PostMethodRequest<R> {

    public PostMethodRequestV2(Class<R> responseClass, String rootPath, String method) {
        super(responseClass, rootPath, method);
    }

    @Override
    protected final HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers,
            HashMap<String, Object> getParams, HashMap<String, Object> postParams) {
        HttpRequest.HttpRequestResult result = null;
        try {
            // doPostForm already catches its own exceptions and returns null, so a failure usually
            // reaches the caller as a null result without reaching this catch.
            result = HttpRequest.doPostForm(urlString, headers, getParams);
        } catch(Exception ex) {
            LogUtils.error("PostMethodRequestV2", "%s create arguments error, cause by %s", ex.getMessage());
        }
        return result;
    }

    @Override
    protected final String buildPath() {
        // When the method name is non-empty, it is appended to the parent path with "/" as the
        // separator, so every method shares one root path.
        String method = getMethod();
        String path = super.buildPath();
        return !StringUtils.isEmpty(method) ? StringUtils.join("/", path, method) : path;
    }
}
