/*
 * Runs Request objects on AsyncTask and routes each outcome to a RequestCallback. pendingTasks is
 * keyed by request.hashCode(). A new execute with the same key cancels the running task before
 * starting and registering its replacement, and onPostExecute removes the entry when a task
 * completes. On success, an optional handler class receives the result by reflection before the
 * callback fires.
 */
package com.welnotix.android.sdk.lib.request;

import android.os.AsyncTask;

import com.welnotix.android.cloudapi.ResultCode;

import java.lang.reflect.Method;
import java.util.HashMap;

class AsyncRequestTask {

    private HashMap<Integer, RequestAsyncTask> pendingTasks = new HashMap<Integer, RequestAsyncTask>();

    private class RequestAsyncTask <R extends BaseResult> extends AsyncTask {

        private final Request<R> request;
        private final RequestCallback<R> callback;

        @Override
        protected Object doInBackground(Object[] params) {
            // Extra AsyncTask arguments make the task return null, which onPostExecute reports as
            // a general failure.
            if (params == null || params.length <= 0) {
                return request.executeSync();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            R rs = (R) result;
            /* 移除等待中的异步请求 */
            pendingTasks.remove(request.hashCode());
            /* 回调结果 */
            if(callback != null) {
                // The handler method must be declared on the handler class with exactly one
                // parameter of type BaseResult (a subclass type does not match). It is invoked
                // statically, and only the first match is called.
                if (rs != null && rs.getCode() == ResultCode.SUCCESS.getCode()) {
                    Class<?> extraClass = request.getResultHandlerClass();
                    if (extraClass != null) {
                        try {
                            Method[] methods = extraClass.getDeclaredMethods();
                            for (Method method : methods) {
                                Class<?>[] parameterTypes = method.getParameterTypes();
                                if (parameterTypes.length == 1 && parameterTypes[0] == BaseResult.class) {
                                    method.setAccessible(true);
                                    method.invoke(null, rs);
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    callback.onRequestSuccess(rs);
                    return;
                } else {
                    if (rs == null) {
                        // A null result is replaced by an empty result carrying ERROR_GENERAL and
                        // "error". If newResult also gives null, the callback is never called.
                        rs = request.newResult();
                        if (rs == null) {
                            return;
                        } else {
                            rs.setCode(ResultCode.ERROR_GENERAL.getCode());
                            rs.setMessage("error");
                        }
                    }
                    callback.onRequestFailure(rs);
                }
            }
        }

        RequestAsyncTask(Request<R> request, RequestCallback<R> callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    public final <R extends BaseResult> void execute(Request<R> request, RequestCallback<R> callback, Object...params) {
        int hashCode = request.hashCode();
        try {
            RequestAsyncTask<R> asyncTask = new RequestAsyncTask<R>(request, callback);
            /* 控制同时间同接口只能有一个请求在执行 */
            RequestAsyncTask current = pendingTasks.get(hashCode);
            if (current != null) {
                current.cancel(true);
            }
            asyncTask.execute(params);
            pendingTasks.put(hashCode, asyncTask);
        } catch(NoClassDefFoundError ex) {
            if(callback != null) {
                R rs = request.newResult();
                if(rs != null) {
                    rs.setCode(-3);
                    rs.setMessage(ex.toString());
                    callback.onRequestFailure(rs);
                }
            }
        }
    }

}
