/*
 * A DefaultHttpClient whose executeSafely sets a 15 second connect timeout and a 30 second read
 * timeout on its parameters before running a request.
 */
package com.brinevan.logistics.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * DefaultHttpClient with connect and read timeouts.
 */
public class ProxyHttpClient extends DefaultHttpClient {
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public ProxyHttpClient(Context context) {
		super();
	}

	public HttpResponse executeSafely(HttpUriRequest request) throws IOException {
		// The timeouts are written into the client's own params, so they also hold for later plain
		// execute calls on this client.
		HttpConnectionParams.setConnectionTimeout(getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(getParams(), READ_TIMEOUT);
		return execute(request);
	}
}
