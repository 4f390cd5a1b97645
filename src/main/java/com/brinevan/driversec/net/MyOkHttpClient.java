/*
 * All requests share one static OkHttpClient. startPostRequest builds a POST of the body to url
 * and enqueues it, so the callback runs off the calling thread.
 */
package com.brinevan.driversec.net;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One shared OkHttpClient for the fuel-station requests.
 */
public class MyOkHttpClient {
	private static final OkHttpClient sClient = new OkHttpClient();

	public static void startPostRequest(String url, Callback callback, RequestBody requestBody) {
		Request request = new Request.Builder().url(url).post(requestBody).build();
		sClient.newCall(request).enqueue(callback);
	}
}
