/*
 * Posts a fixed text body given at construction. It ignores both the GET and POST parameter maps
 * and passes only the URL and headers to HttpRequest.postString.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;

import java.util.HashMap;

public class PostContentRequest<R extends BaseResult> extends Request<R> {

    private String content;

    public PostContentRequest(Class<R> responseClass, String rootPath, String content) {
        super(responseClass, rootPath);
        this.content = content;
    }

    @Override
    protected final HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers,
            HashMap<String, Object> getParams, HashMap<String, Object> postParams) {
        return HttpRequest.postString(urlString, headers, content);
    }
}
