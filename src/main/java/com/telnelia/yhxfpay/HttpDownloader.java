/*
 * Fetches text over HTTP on Android. The constructor checks the active network once and sets
 * apnType, which fetch reads on every call to decide whether to route through the WAP proxy. fetch
 * stores each new connection in the public connection field and returns the body or a fixed error
 * string.
 */
package com.telnelia.yhxfpay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private URL url;
	private Context context;
	public HttpURLConnection connection = null;
	/**
	 * Stays CMNET unless the constructor sees a mobile network whose APN extra info is exactly
	 * "cmwap".
	 */
	public String apnType="CMNET";

	public HttpDownloader(Context context) {
		this.context = context;
		// 检测到底是wap还是net连接
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				String typeName = info.getTypeName();
				if (typeName != null)
					typeName = typeName.toLowerCase();
				if (typeName != null && typeName.equals("wifi")) {
					Boolean.valueOf(true);
				} else if (typeName != null && typeName.equals("mobile")) {
					String host=info.getExtraInfo();
					System.out.println("APN="+host);
					if(host!=null && host.equals("cmwap")){
						apnType="CMWAP";
					}
					Boolean.valueOf(true);
				} else {
					Boolean.valueOf(false);
				}
			} else {
				Boolean.valueOf(false);
			}
		} else {
			Boolean.valueOf(false);
		}

	}

	/**
	 * 取文本内容
	 * 若读取中途出错，返回已读取的部分内容
	 */
	final public String fetch(String urlStr,int time) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			url = new URL(urlStr);
			Proxy.getDefaultHost();
			if(apnType.equals("CMWAP")){
				// 通过cmwap网关代理访问
				int f=urlStr.indexOf('/', 7);
				StringBuffer  sbURL=new StringBuffer("http://10.0.0.172:80");
				sbURL.append(urlStr.substring(f));
				connection=(HttpURLConnection)  new URL(sbURL.toString()).openConnection();
				connection.setConnectTimeout(time);
				connection.setReadTimeout(time);
				connection.setRequestProperty("X-Online-Host",urlStr.substring(7, f));
			}else{
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(time);
				connection.setReadTimeout(time);
			}
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Pragma", "No-cache");
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setRequestProperty("connection", "keep-alive");// 使用永久连接的方法之一：
			connection.setRequestProperty("accept-charset", "utf-8");// 使用永久连接的方法之一
			// Any status other than 200 returns the error string, and finally still disconnects
			// because reader is null.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return "网络连接错误." ;
			}
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;
			// Lines are joined without separators, so the body's line breaks are lost.
			while ((inputLine = reader.readLine()) != null)
				sb.append(inputLine);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
					connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// A null reader means the body stream never opened, so this return overrides any
				// earlier result or caught exception.
				if (connection != null)
					connection.disconnect();
				return "网络连接错误." ;
			}
		}
		return sb.toString();
	}
}
