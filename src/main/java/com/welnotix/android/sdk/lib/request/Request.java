package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call of the app's HTTP API: a root path, path segments added after it, query/form
 * parameters and headers. The answer's JSON is parsed with gson into the result class R.
 * execute/enqueue run it on a background thread and report to a RequestCallback on the main
 * thread; executeSync runs it on the calling thread.
 */
public abstract class Request<R extends BaseResult> {

    private static final String TAG = "Request";

    /** Shared, so an equal request sent again replaces the one still running. */
    private static final AsyncRequestTask asyncRequestTask = new AsyncRequestTask();

    private final Class<R> resultClass;
    private final String rootPath;
    private final List<Object> paths = new ArrayList<Object>();
    private final HashMap<String, Object> headers = new HashMap<String, Object>();
    private final HashMap<String, Object> getParams = new HashMap<String, Object>();
    private final HashMap<String, Object> postParams = new HashMap<String, Object>();
    private Class<?> resultHandlerClass;

    public Request(Class<R> resultClass, String rootPath) {
        this.resultClass = resultClass;
        this.rootPath = rootPath;
    }

    // ---------------------------------------------------------------- building

    /**
     * A parameter sent with the request (the query of a GET, the form of a POST). A null value is
     * left out when sending.
     */
    public Request<R> addParam(String key, Object value) {
        getParams.put(key, value);
        return this;
    }

    public Request<R> addQueryParam(String key, Object value) {
        return addParam(key, value);
    }

    public Request<R> addParams(Map<String, ?> params) {
        if (params != null) {
            getParams.putAll(params);
        }
        return this;
    }

    /**
     * A parameter for the body of a POST; GET requests don't send these.
     */
    public Request<R> addPostParam(String key, Object value) {
        postParams.put(key, value);
        return this;
    }

    /**
     * Adds one path segment after the ones already added: root/a/b.
     */
    public Request<R> addPath(Object segment) {
        paths.add(segment);
        return this;
    }

    public Request<R> appendPath(Object segment) {
        return addPath(segment);
    }

    public Request<R> addPathParam(Object segment) {
        return addPath(segment);
    }

    public Request<R> addId(Object id) {
        return addPath(id);
    }

    public Request<R> addHeader(String name, Object value) {
        headers.put(name, value);
        return this;
    }

    /**
     * A class whose first static method taking one BaseResult sees every successful result
     * before the callback does.
     */
    public Request<R> setResultHandlerClass(Class<?> handlerClass) {
        this.resultHandlerClass = handlerClass;
        return this;
    }

    public final Class<?> getResultHandlerClass() {
        return resultHandlerClass;
    }

    public Class<R> getResultClass() {
        return resultClass;
    }

    protected final String getRootPath() {
        return rootPath;
    }

    protected final List<Object> getPaths() {
        return paths;
    }

    protected final HashMap<String, Object> getParams() {
        return getParams;
    }

    /**
     * The root followed by the added segments, joined with "/"; a segment's slashes at either
     * end are dropped, so "host" + "/user/x" gives "host/user/x".
     */
    protected String buildPath() {
        return joinPath(rootPath, paths);
    }

    protected static String joinPath(String root, List<?> segments) {
        StringBuilder builder = new StringBuilder(root == null ? "" : root);
        for (Object segment : segments) {
            if (segment == null) {
                continue;
            }
            String s = String.valueOf(segment);
            while (s.startsWith("/")) {
                s = s.substring(1);
            }
            while (s.endsWith("/")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.length() == 0) {
                continue;
            }
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
                builder.append('/');
            }
            builder.append(s);
        }
        return builder.toString();
    }

    public String getUrl() {
        return buildPath();
    }

    /**
     * Sends the request; returns null when nothing came back.
     */
    protected abstract HttpRequest.HttpRequestResult executeRequest(String urlString, HashMap<String, Object> headers,
            HashMap<String, Object> getParams, HashMap<String, Object> postParams);

    // ---------------------------------------------------------------- running

    /**
     * A new, empty result of the result class, or null if it can't be made.
     */
    public R newResult() {
        try {
            return resultClass.newInstance();
        } catch (Exception e) {
            LogUtils.error(TAG, "cannot create %s: %s", String.valueOf(resultClass), e.toString());
            return null;
        }
    }

    /**
     * Runs the request on this thread. Never null when the result class can be made: a failed
     * connection or an HTTP error gives code -1 (UNABLE_CONNECT_TO_SERVER), an answer that can't
     * be parsed code -2 (UNABLE_PARSE_DATA).
     */
    public R executeSync() {
        String url = buildPath();
        HttpRequest.HttpRequestResult response = executeRequest(url, headers, getParams, postParams);
        if (response == null) {
            return failure(ResultCode.UNABLE_CONNECT_TO_SERVER);
        }
        try {
            if (response.getCode() != 200) {
                LogUtils.warn(TAG, "%s answered %d", url, response.getCode());
                return failure(ResultCode.UNABLE_CONNECT_TO_SERVER);
            }
            String body = StringUtils.readString(response.getStream());
            if (body == null) {
                return failure(ResultCode.UNABLE_CONNECT_TO_SERVER);
            }
            R result = JSONUtils.fromJson(body, resultClass);
            if (result == null) {
                return failure(ResultCode.UNABLE_PARSE_DATA);
            }
            return result;
        } finally {
            response.close();
        }
    }

    private R failure(ResultCode code) {
        R result = newResult();
        if (result != null) {
            result.setCode(code.getCode());
            result.setMessage(code.getMessage());
        }
        return result;
    }

    /**
     * Runs the request in the background; the callback hears of it on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void execute(RequestCallback<? super R> callback) {
        asyncRequestTask.execute(this, (RequestCallback<R>) callback);
    }

    public void enqueue(RequestCallback<? super R> callback) {
        execute(callback);
    }

    // ---------------------------------------------------------------- identity

    /**
     * Requests to the same URL with the same parameters are equal, so a new one replaces an
     * earlier one still running.
     */
    @Override
    public int hashCode() {
        int result = getClass().hashCode();
        result = 31 * result + buildPath().hashCode();
        result = 31 * result + getParams.hashCode();
        result = 31 * result + postParams.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Request<?> other = (Request<?>) o;
        return buildPath().equals(other.buildPath()) && getParams.equals(other.getParams)
                && postParams.equals(other.postParams);
    }
}
