/*
 * Sends HTTP GET and POST requests through one shared OkHttp client and wraps each response in an
 * HttpRequestResult. Every public entry point funnels into buildRequest, which sets the default
 * headers, and then into createResult, which decompresses the body, copies header data and calls
 * an optional error hook for unsuccessful statuses. The GET path builds its URL from a parameter
 * map. The POST helpers differ only in how they build the RequestBody (form fields, raw text, JSON
 * or a file) before they all delegate to doPost. Failures are logged and reported as a null result
 * rather than thrown.
 */
package com.welnotix.android.sdk.lib.http;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.InteractionInfoUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.sdk.lib.util.ZIPUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequest {

	public enum RequestMode {
		REQUEST_MODE_GET, REQUEST_MODE_POST,
	}

	/**
	 * The response stream belongs to the caller, who must read it and then call close;
	 * contentType, contentEncoding and acceptRanges are set afterwards by createResult rather than
	 * by the constructor.
	 */
	public final static class HttpRequestResult {

		private int code;
		private Headers headers;
		private InputStream stream;
		private int contentLength;
		private String contentType;
		private String contentEncoding;
		private boolean acceptRanges;

		public HttpRequestResult(int code, Headers headers, InputStream stream,
				int contentLength) {
			this.code = code;
			this.headers = headers;
			this.stream = stream;
			this.contentLength = contentLength;
		}

		public final int getCode() {
			return code;
		}

		public final Headers getHeaders() {
			return headers;
		}

		/**
		 * Returns the value of the first header whose name matches exactly, or null when there are
		 * no headers or no match.
		 */
		public final String getHeader(final String name) {
			String value = null;
			if (headers != null && headers.size() > 0) {
				for (int i = 0; i < headers.size(); i++) {
					if (headers.name(i).equals(name)) {
						value = headers.value(i);
						break;
					}
				}
			}
			return value;
		}

		public final InputStream getStream() {
			return stream;
		}

		public final int getContentLength() {
			return contentLength;
		}

		/**
		 * Closing the stream also releases the underlying OkHttp body. Setting the field to null
		 * makes repeated calls do nothing.
		 */
		public final void close() {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					stream = null;
				}
			}
		}
	}

	/**
	 * Grows only in createResult, and only when trackBytes is true and the response reports a
	 * positive content length.
	 */
	private static long totalBytes = 0;
	private static OkHttpClient httpClient = null;
	private static boolean trackBytes = false;
	private static String hostName = "";
	private static String cookie = "";
	private static String token = "";
	private static int port = 8080;

	/**
	 * Lazily builds a single client shared by all requests, with 60-second connect and read
	 * timeouts. The method is synchronized so concurrent first calls cannot each create their own
	 * client.
	 */
	private static synchronized OkHttpClient getHttpClient() {
		if (httpClient == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder().connectionPool(new ConnectionPool());
			builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
			builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
			httpClient = builder.build();
		}
		return httpClient;
	}


	/**
	 * The params map becomes the query string through UrlUtils.buildUrl, and the resulting full
	 * URL is what gets logged, recorded and requested.
	 */
	public static HttpRequestResult doGet(String urlString,
			HashMap<String, Object> headers, HashMap<String, Object> params) {
		// 获取完整URL
		String fullUrl = UrlUtils.buildUrl(urlString, params);
		// 记录完整URL
		LogUtils.debug("HttpRequest", "doGetRequest1: lookNetProblem fullUrl=%s",
				fullUrl);

		InteractionInfoUtils.record("[url:sdk]", fullUrl);

		return executeGet(fullUrl, headers);
	}

	/**
	 * Executes the call synchronously on the caller's thread. Any exception or error, including a
	 * failed decompression in createResult, is logged and turns into a null result.
	 */
	private static HttpRequestResult executeGet(String url,
			HashMap<String, Object> headers) {
		HttpRequestResult requestResult = null;
		try {
			LogUtils.debug("HttpRequest", "doGetRequest2: in lookNetProblem");
			Request.Builder builder = buildRequest(url, headers);
			builder.get();
			Response response = getHttpClient().newCall(builder.build()).execute();
			requestResult = createResult(response);
			LogUtils.debug("HttpRequest",
					"doGetRequest2: get result lookNetProblem result not null = %b",
					(requestResult != null));
		} catch (Exception ex) {
			LogUtils.warn("HttpRequest", "doGetRequest2 lookNetProblem exception: "
					+ ex.toString());
			ex.printStackTrace();
		}catch (Throwable ex) {
			LogUtils.warn("HttpRequest", "doGetRequest2 occurs error:"+ex.toString());
			ex.printStackTrace();
		}

		return requestResult;
	}


	/**
	 * Returns a non-null result for any HTTP status, including error statuses. Null means the call
	 * itself failed, for example on a network error or timeout.
	 */
	public static HttpRequestResult doPost(String url,
			HashMap<String, Object> headers, RequestBody body) {
		HttpRequestResult requestResult = null;

		InteractionInfoUtils.record("[url:sdk]", url);

		LogUtils.debug("HttpRequest", "doPostRequest: " + url);

		try {
			Request.Builder builder = buildRequest(url, headers);
			builder.post(body);
			Response response = getHttpClient().newCall(builder.build())
					.execute();
			requestResult = createResult(response);
		} catch (Exception ex) {
			LogUtils.warn("HttpRequest", "doPostRequest exception: "
					+ ex.toString());
			ex.printStackTrace();
		}

		return requestResult;
	}

	/**
	 * A null params map throws on the log line, so the method returns null without sending
	 * anything. Otherwise the fields are sent as a form-encoded body.
	 */
	public static HttpRequestResult doPostForm(String url,
			HashMap<String, Object> headers, HashMap<String, Object> params) {
		HttpRequestResult result = null;

		try {
			LogUtils.debug("HttpRequest", "doPostRequest Content: "
					+ params.toString());

			InteractionInfoUtils.record("[url:sdk_content]", params.toString());

			result = HttpRequest.doPost(url, headers, buildFormBody(params));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The body is created with no media type, so the request carries no Content-Type unless one is
	 * passed in the headers map.
	 */
	public static HttpRequestResult postString(String url,
			HashMap<String, Object> headers, String content) {
		HttpRequestResult result = null;

		try {
			LogUtils.debug("HttpRequest", "doPostRequest Content: " + content);

			InteractionInfoUtils.record("[url:sdk_content]", content);

			result = HttpRequest.doPost(url, headers,
					RequestBody.create(null, content));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * A null jsonBody throws before any request is made, so the result is null.
	 */
	public static HttpRequestResult postJson(String url,
			HashMap<String, Object> headers, JSONObject jsonBody) {
		HttpRequestResult result = null;

		try {
			String jsonContent = jsonBody.toString();
			LogUtils.debug("HttpRequest", "doPostRequest JSON Content: "
					+ jsonBody.toString());

			result = HttpRequest.doPost(
					url,
					headers,
					RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
							jsonContent));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Streams the file as the body with the markdown media type and no extra headers.
	 */
	public static HttpRequestResult postFile(String url, String filePath) {
		HttpRequestResult result = null;

		try {
			result = HttpRequest.doPost(
					url,
					null,
					RequestBody.create(
							MediaType.parse("text/x-markdown; charset=utf-8"),
							new File(filePath)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Null values are skipped. Arrays and Collections are turned into JSON array text, and every
	 * other value uses toString. The field order follows HashMap iteration, and a null or empty
	 * map gives an empty form body.
	 */
	private static RequestBody buildFormBody(HashMap<String, Object> params)
	        throws Exception {
	    FormBody.Builder formBodyBuilder = new FormBody.Builder();
	    if (params != null && params.size() > 0) {
	        Set<String> keys = params.keySet();

	        for (String s : keys) {
	            Object obj = params.get(s);
	            if (obj == null) {
	                continue;
	            }
	            if (obj.getClass().isArray() || obj instanceof Collection) {
	                obj = JSONUtils.toJsonArray(obj);
	            }
	            String val = obj.toString();
	            LogUtils.debug("HttpRequest", "POST:key=%s,value=%s", s, val);
	            formBodyBuilder.add(s, val);
	        }
	    }
	    return formBodyBuilder.build();
	}

	private static Request.Builder buildRequest(String url,
	        HashMap<String, Object> headers) {
	    Request.Builder requestBuilder = new Request.Builder();
	    requestBuilder.url(url);
	    // Because this header is set explicitly, OkHttp does not decompress the body
	    // transparently, which is why createResult checks Content-Encoding and decompresses it
	    // itself.
	    requestBuilder.addHeader("Accept-Encoding", "gzip");
	    requestBuilder.addHeader("User-Agent",
	            "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1"
	                    + EnvironmentUtils.getUserAgentSuffix());
	    if (headers != null) {
	        Iterator<String> iterator = headers.keySet().iterator();
	        while (iterator.hasNext()) {
	            String key = iterator.next();
	            // addHeader appends rather than replaces, so a caller-supplied User-Agent or
	            // Accept-Encoding is sent alongside the defaults. A null value is sent as the text
	            // "null".
	            requestBuilder.addHeader(key, String.valueOf(headers.get(key)));
	        }
	    }
	    return requestBuilder;
	}

	/**
	 * Looks up a class named HttpRequestErrorHook in the app's package and calls the first public
	 * method taking (int, String), invoking it statically with a null target. If the class is
	 * absent, the exception is only printed.
	 */
	private static void invokeErrorHook(int statusCode, String urlString) {
	    String pkg = EnvironmentUtils.getPackageName();
	    try {
	        Class<?> c = Class.forName(pkg + ".HttpRequestErrorHook");
	        Method[] methods = c.getMethods();
	        for (Method method : methods) {
	            Class<?>[] parameterTypes = method.getParameterTypes();
	            if (parameterTypes.length == 2
	                    && parameterTypes[0] == int.class
	                    && parameterTypes[1] == String.class) {
	                method.invoke(null, statusCode, urlString);
	                break;
	            }
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}

	/**
	 * Throws only when decompression fails, after closing the body. Otherwise it always returns a
	 * result, even for error statuses.
	 */
	private static HttpRequestResult createResult(Response response)
	        throws Exception {
	    LogUtils.verbose("HttpRequest", "in createResultFromHttpResponse lookNetProblem");
	    Headers headers = response.headers();
	    String enc = null;
	    InputStream httpstream = null;
	    if (headers != null) {
	        enc = headers.get("Content-Encoding");
	    }
	    // The encoding is compared case-insensitively, so values such as "GZIP" are also
	    // decompressed. Any other or absent encoding leaves the raw byte stream.
	    if ("gzip".equalsIgnoreCase(enc) || "deflate".equalsIgnoreCase(enc)) {
	        LogUtils.debug("HttpRequest",
	                "TEST: unzip GZip or Deflate stream... lookNetProblem");
	        try {
	            httpstream = ZIPUtils.decompress(response.body().byteStream());
	        } catch (Exception ex) {
	            response.body().close();
	            throw ex;
	        }
	    } else {
	        LogUtils.verbose("HttpRequest",
	                "createResultFromHttpResponse not zip format lookNetProblem");
	        httpstream = response.body().byteStream();
	    }
	    int statusCode = response.code();
	    // OkHttp reports -1 when the length is unknown. That value is stored as is and is not
	    // counted toward totalBytes.
	    long length = response.body().contentLength();
	    LogUtils.warn("HttpRequest",
	            "createResultFromHttpResponse statusCode=%d lookNetProblem",
	            statusCode);
	    // 获取响应对象
	    HttpRequestResult requestResult = new HttpRequestResult(statusCode,
	            headers, httpstream, (int) length);
	    // 记录统计流量
	    if (trackBytes && length > 0) {
	        totalBytes += length;
	    }
	    // 获取其它请求参数
	    requestResult.acceptRanges = ("bytes".equals(requestResult
	            .getHeader("Accept-Ranges")));
	    requestResult.contentType = headers.get("Content-Type");
	    requestResult.contentEncoding = enc;
	    requestResult.contentLength = (int) length;
	    // isSuccessful covers statuses 200 to 299. Only other statuses reach the hook, and the
	    // result is still returned to the caller.
	    if (!response.isSuccessful()) {
	        String urlString = response.request().url().toString();
	        int index = urlString.indexOf('?');
	        if (index > 0) {
	            urlString = urlString.substring(0, index);
	        }
	        LogUtils.warn("HttpRequest",
	                "createResultFromHttpResponse lookNetProblem status="
	                        + statusCode + " url=" + urlString);
	        invokeErrorHook(statusCode, urlString);
	    }
	    LogUtils.warn("HttpRequest",
	            "createResultFromHttpResponse statusCode=%d exit function lookNetProblem",
	            statusCode);
	    return requestResult;
	}
}
