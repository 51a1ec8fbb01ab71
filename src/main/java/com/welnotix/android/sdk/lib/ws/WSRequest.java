/*
 * Sends one request over a shared WebSocket connection rather than over HTTP. Callers collect
 * parameters with addParam and start the request with execute, which hands it to WSRequestManager.
 * The manager turns it into text with buildJson and files it under its random request_id. When the
 * reply arrives, the manager reads back the result class and the callback to deliver it. The
 * inherited synchronous and HTTP execution paths throw UnsupportedOperationException.
 */
package com.welnotix.android.sdk.lib.ws;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;

import java.net.URI;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRequest<R extends BaseResult> extends Request<R> {

    private String url;
    private String accessToken;
    private RequestCallback<R> callback;
    private HashMap<String, Object> params;
    /**
     * A fresh UUID for each instance; it is the key the manager uses to match a reply, and the
     * only field equals and hashCode look at.
     */
    private String requestId;
    private Class<R> resultClass;

    /**
     * Sent as the "method" field of the JSON body, while the URL contributes only the "path"
     * field.
     */
    private String method;

    public WSRequest(Class<R> resultClass, String url, String method, String accessToken) {
        super(resultClass, url);
        this.resultClass = resultClass;
        this.url = url;
        this.method = method;
        this.accessToken = accessToken;
        this.params = new HashMap<String, Object>();
        this.requestId = UUID.randomUUID().toString();
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    protected final HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers, HashMap<String, Object> getParams, HashMap<String, Object> postParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Request<R> addParam(String key, Object value) {
        // The keys path and method are refused because buildJson writes those fields after the
        // params, so a caller's value would be overwritten; a repeated key simply replaces the
        // earlier value in the map.
        if (key == null) {
            throw new IllegalArgumentException("key不能为null");
        }

        if (key.equals("path")) {
            throw new IllegalArgumentException("key不能为path, 如需设置path,请用setPath()方法");
        }

        if (key.equals("method")) {
            throw new IllegalArgumentException("key不能为method, 如需设置method,请用setMethod()方法");
        }

        // The keys access_token and request_id are not checked, but buildJson writes them after
        // the params, so they too end up holding this request's own values.
        params.put(key, value);
        return this;
    }

    @Override
    public final R executeSync() {
        throw new UnsupportedOperationException();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void execute(RequestCallback<? super R> callback) {
        // The callback must be set before sending, because send may report a failure through
        // getCallback before it returns.
        this.callback = (RequestCallback<R>) callback;
        try {
            WSRequestManager.getInstance().send(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final String buildJson() throws JSONException {
        JSONObject jso = new JSONObject();
        for (String key : params.keySet()) {
            jso.put(key, params.get(key));
        }
        jso.put("access_token", accessToken);
        jso.put("request_id", requestId);
        jso.put("method", method);

        try {
            jso.put("path", new URI(url).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    /**
     * Falls back to the bare request id when the JSON cannot be built, so logging a request never
     * throws.
     */
    public String toString() {
        try {
            return buildJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestId;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final Class<R> getResultClass() {
        return resultClass;
    }

    public final RequestCallback<R> getCallback() {
        return callback;
    }

    /**
     * Hash and equality depend only on requestId, so two instances are equal only when they share
     * an id.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (requestId == null ? 0 : requestId.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        WSRequest other = (WSRequest) obj;

        if (requestId == null) {
            if (other.requestId != null) {
                return false;
            }
        } else if (!requestId.equals(other.requestId)) {
            return false;
        }
        return true;
    }
}
