/*
 * Runs an HttpRequest GET or form POST off the main thread and reports the body text to a
 * callback. Only a status of 200 counts as success, so other 2xx codes, null results and failures
 * all end in onFailure.
 */
package com.welnotix.android.sdk.lib.http;

import android.os.AsyncTask;

import com.welnotix.android.sdk.lib.http.HttpRequest.HttpRequestResult;
import com.welnotix.android.sdk.lib.http.HttpRequest.RequestMode;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class HttpRequestAsyncTask extends AsyncTask<Object, Object, Object> {

	public interface Callback {
		void onSuccess(String result);

		void onFailure();
	}

	/**
	 * In GET mode params is sent as request headers and bodyParams as query parameters. In POST
	 * mode params is again the headers and bodyParams the form fields.
	 */
	private Callback callback;
	private HashMap<String, Object> params;
	private String url;
	private RequestMode requestMode;
	private HashMap<String, Object> bodyParams;

	public HttpRequestAsyncTask(String url, RequestMode requestMode, HashMap<String, Object> params,
			HashMap<String, Object> bodyParams, Callback callback) {
		this.url = url;
		this.requestMode = requestMode;
		this.params = params;
		this.bodyParams = bodyParams;
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			if (result != null) {
				callback.onSuccess((String) result);
			} else {
				callback.onFailure();
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpRequestResult result = null;
		
		if(requestMode == RequestMode.REQUEST_MODE_GET) {
			result = HttpRequest.doGet(url, this.params, this.bodyParams);
		}else {
			result = HttpRequest.doPostForm(url, this.params, this.bodyParams);
		}
		if (result != null) {
			if (result.getCode() == 200) {
				return StringUtils.readString(result.getStream());
			}else {
				// Non-200 responses are closed here because no caller will read their stream.
				result.close();
			}
		}

		return null;
	}
}
