package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A GET to root/method/segments..., with the parameters as the query.
 */
public class GetMethodRequest<R extends BaseResult> extends MethodRequest<R> {

    /**
     * A GET to the given address itself.
     */
    public GetMethodRequest(Class<R> responseClass, String url) {
        super(responseClass, url, "");
    }

    public GetMethodRequest(Class<R> responseClass, String rootPath, String method) {
        super(responseClass, rootPath, method);
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers,
            HashMap<String, Object> getParams, HashMap<String, Object> postParams) {
        return HttpRequest.doGet(urlString, headers, getParams);
    }

    /**
     * The method comes right after the root, before the added segments.
     */
    @Override
    protected String buildPath() {
        List<Object> segments = new ArrayList<Object>();
        segments.add(getMethod());
        segments.addAll(getPaths());
        return joinPath(getRootPath(), segments);
    }
}
