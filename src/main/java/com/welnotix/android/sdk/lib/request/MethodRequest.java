/*
 * Adds a fixed method name to a Request, stored alongside the response class and root path and
 * exposed through getMethod.
 */
package com.welnotix.android.sdk.lib.request;

public abstract class MethodRequest<R extends BaseResult> extends Request<R> {

    private String method;

    public MethodRequest(Class<R> responseClass, String rootPath, String method) {
        super(responseClass, rootPath);
        this.method = method;
    }

    public final String getMethod() {
        return method;
    }
}
