/*
 * Fetches a text page on a background thread and uses it to pick the fastest stream host.
 * fetchServerAddress downloads a host list through getWebContentAsyncTask, whose onPostExecute
 * passes the body to a WebContentDownload callback on the main thread. That callback then starts a
 * second AsyncTask that times a TCP connect to each host on port 1935 and stores the quickest one
 * with Cache.setRtmpBackupIp.
 */
package com.welnotix.android.framework.utils;

import android.os.AsyncTask;

import com.welnotix.android.framework.storage.cache.Cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

public class WebContentGetUtil {

	/**
	 * Runs downloadContent off the main thread and delivers its string to the optional callback;
	 * with a null callback the result is dropped.
	 */
	private static class getWebContentAsyncTask extends
			AsyncTask<String, Void, String> {
		private WebContentDownload callback;

		public getWebContentAsyncTask(WebContentDownload callback) {
			super();
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... params) {
			return downloadContent(params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (callback != null) {
				callback.onResult(result);
			}
			super.onPostExecute(result);
		}

		private static String downloadContent(String... params) {
			HttpURLConnection connection = null;
			BufferedReader reader = null;
			// Only the first argument is used. A null URL yields an empty string, as do a non-200
			// response and any I/O error, so callers cannot tell these cases apart.
			String url = params[0];
			if (null == url) {
				return "";
			}
			String line = "";
			String result = "";

			try {
				URL urlObj = new URL(url);
				connection = (HttpURLConnection) urlObj.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				// Sets JVM-wide default timeouts in addition to this connection's own 30-second
				// limits.
				System.setProperty("sun.net.client.defaultConnectTimeout",
						"30000");
				System.setProperty("sun.net.client.defaultReadTimeout",
						"30000");

				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream input = connection.getInputStream();
					// The body is decoded as GB2312, and lines are joined with their line breaks
					// dropped.
					reader = new BufferedReader(new InputStreamReader(input,
							"GB2312"));

					while ((line = reader.readLine()) != null) {
						result += line;
					}
					return result;
				} else {
					return "";
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return "";
		}
	}

	/**
	 * 获取服务器地址，测速后缓存延迟最小的地址。
	 */
	public static void fetchServerAddress() {
		String roomId = "10000";
		final String url = String.format("http://pull.stream.example/%s?ws_getip=0", roomId);

		WebContentDownload callback = new WebContentDownload() {
			@Override
			public void onResult(String result) {
				String defaultUrl = "/live.stream.example";

				if (result.length() > 6)
					result += defaultUrl;
				if(result.length() <= 6 || result.length() >= 150) {
					return;
				}
				// Hosts are separated by "/", and the appended default host always ends the list.
				final String[] hosts = result.split("/");
				if(hosts.length <= 0) {
					return;
				}
				// Probing runs in a second AsyncTask because socket connects cannot run on the
				// main thread, where this callback is delivered.
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... voids) {
						String validHost = null;
						try {		
							validHost = null;
							long delay = 0;
							for(int i=0; i<hosts.length;i++) {
								try {
								long startTime = System.currentTimeMillis();							
								Socket s = new Socket();
								// Connect time in milliseconds decides, and a host that fails to
								// connect is skipped by the inner catch. Example: 40 ms then 25 ms
								// keeps the second host, since only a strictly smaller delay
								// replaces the current one.
								s.connect(new InetSocketAddress(hosts[i],1935));
								long endTime = System.currentTimeMillis();
								s.close();
								if(validHost == null){
									delay = endTime - startTime;
									validHost = hosts[i];
								}
								if((endTime - startTime) < delay) {
									delay = endTime - startTime;
									validHost = hosts[i];
								}
								} catch (Exception e) {
								}
							}	
						} catch (Exception e) {
							validHost = null;
						}		
						return validHost;
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Stores the winner on the main thread; when every host failed, null is
						// stored.
						Cache.setRtmpBackupIp(result);
					}
					
				}.execute();
			}
		};
		new getWebContentAsyncTask(callback).execute(url);
	}

	/**
	 * 如果需要等到结果返回后执行代码，可以实现它，比如保存下载内容
	 */
	public interface WebContentDownload {
		void onResult(String result);
	}
}
