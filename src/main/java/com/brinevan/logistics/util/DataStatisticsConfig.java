/*
 * Reports a usage event to a statistics endpoint with an HTTP GET that is sent on a new background
 * thread. The URL is built from the endpoint chosen by environment, fixed OS type and version
 * fields, a millisecond timestamp, the stored driver name and id, and then the caller's operation
 * type and encoded parameter. The helpers read the preferences and clock again on each call.
 * Failures are only printed, and no response reaches the caller.
 */
package com.brinevan.logistics.util;

import android.content.Context;
import android.util.Log;

import com.brinevan.logistics.net.ProxyHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class DataStatisticsConfig {
	
	/**
	 * A Config.environmentFlag of 1 selects the first URL and any other value selects the second;
	 * the choice is fixed when the class initializes.
	 */
	public static final String DOMAIN = (Config.environmentFlag == 1 ? "http://api.logistics.example/lpapi/appDataStatistics.htm"
			: "http://www.devserver.example/ttlp/appDataStatistics.htm");
	
	private static String getURL_header() {
		// The timestamp makes each request URL distinct, even for repeated identical events.
		return DOMAIN+"?ostype=1"+"&version=2"+"&timestamp="+System.currentTimeMillis()+getURL_MemberUserIds() ;
	}
	public static String getURL_MemberUserIds(){
		String name = null;
		try {
			// Only the name is UTF-8 URL-encoded, so spaces or non-ASCII characters cannot split
			// the query; the id is appended as stored.
			name = URLEncoder.encode(PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.driverusername"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "&userName=" +name +"&userId="+PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.driveruserId");
	}
	public static void request(String operationType,String parameter,final Context mContext){
		try {
			// If encoding throws, the parameter is appended unchanged.
			parameter = URLEncoder.encode(parameter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String mUrl = DataStatisticsConfig.getURL_header()+"&operationType="+operationType+"&parameter="+parameter;
		final ProxyHttpClient httpClient = new ProxyHttpClient(mContext);
		final HttpGet getRequest = new HttpGet(mUrl);
		Log.e("test", mUrl+"888888888888888");
		// Network I/O stays off the caller's thread, since on Android's main thread it would raise
		// NetworkOnMainThreadException.
		Runnable networkTask = new Runnable() {

			@Override
			public void run() {
				try {
					// The response is ignored.
					httpClient.executeSafely(getRequest);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(networkTask).start();
	}
}
