package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts the stored JSON object as an application/json body and ignores both parameter maps.
 */
public class PostJsonRequest<R extends BaseResult> extends PostMethodRequest<R> {

    private JSONObject jsonBody;

    public PostJsonRequest(Class<R> responseClass, String rootPath, JSONObject jsonBody) {
        super(responseClass, rootPath);
        this.jsonBody = jsonBody;
    }

    @Override
    protected final HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers,
            HashMap<String, Object> getParams, HashMap<String, Object> postParams) {
        return HttpRequest.postJson(urlString, headers, jsonBody);
    }

    @Override
    protected final String buildPath() {
        // When the method name is non-empty, it is appended to the parent's path with "/" as the
        // separator; otherwise the parent path is used unchanged.
        String method = getMethod();
        String path = super.buildPath();
        return !StringUtils.isEmpty(method) ? StringUtils.join("/", path, method) : path;
    }
}
