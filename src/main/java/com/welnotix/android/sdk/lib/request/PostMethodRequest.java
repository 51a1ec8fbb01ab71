package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A POST to the built path. The added parameters go into the query, post parameters into a form
 * body; with files added the body is multipart/form-data holding the post parameters and the
 * files.
 */
public class PostMethodRequest<R extends BaseResult> extends MethodRequest<R> {

    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public PostMethodRequest(Class<R> responseClass, String rootPath) {
        super(responseClass, rootPath, "");
    }

    public PostMethodRequest(Class<R> responseClass, String rootPath, String method) {
        super(responseClass, rootPath, method);
    }

    /**
     * Adds a file part under name; sending it makes the body multipart.
     */
    public PostMethodRequest<R> addFile(String name, File file) {
        files.put(name, file);
        return this;
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers,
            HashMap<String, Object> getParams, HashMap<String, Object> postParams) {
        String url = UrlUtils.buildUrl(urlString, getParams);
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : postParams.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : postParams.entrySet()) {
                if (entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = multipart.build();
        }
        return HttpRequest.doPost(url, headers, body);
    }
}
