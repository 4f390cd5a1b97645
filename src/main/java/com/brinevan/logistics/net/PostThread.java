/*
 * Posts one form field, "transportList", holding mContent as UTF-8 to mUrl on its own thread, and
 * parses the JSON reply into the class of the BaseData passed in. The result goes to the caller
 * only as a message on the given handler. isRunning reports true only while run is executing, and
 * the HTTP client is shut down at the end of every run.
 */
package com.brinevan.logistics.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Runs one form POST off the main thread and reports only through the handler. It sends
 * HAND_GET_DATA_SUCCESS with the parsed data when the result is "true", and HAND_GET_DATA_FAIL with
 * the server's error text otherwise. It sends MSG_EXCEPTION with a message on a non-200 status or
 * any exception.
 */
public class PostThread extends Thread {
	private static final String TAG = "PostDataThread";
	private static final boolean DEBUG = true;
	private String mUrl;
	private Handler mHandler;
	private BaseData mData;
	/**
	 * Set true at the start of run and back to false in the finally block, so it stays false both
	 * before start and after any outcome.
	 */
	private Boolean isRun;
	private String mGPSUrl = Config.DOMAIN + "/steel56GPS";
	private String mContent;

	public PostThread(String content, String url, Handler handler,
			BaseData data) {
		mContent = content;
		mHandler = handler;
		mUrl = url;
		isRun = false;
		mData = data;
	}

	public boolean isRunning() {
		return isRun;
	}

	@Override
	public void run() {
		super.run();
		isRun = true;
		HttpPost httpRequest = new HttpPost(mUrl);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The whole payload travels as one URL-encoded form parameter, so the server must read it
		// under this exact key.
		params.add(new BasicNameValuePair("transportList", mContent));
		Message message = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = client
					.execute(httpRequest);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code != 200) {
				message = Message.obtain();
				message.what = Constants.MSG_EXCEPTION;
				message.obj = "服务器错误:" + code;
				mHandler.sendMessage(message);

			} else {

				byte[] bData = Tools.readStream(httpResponse.getEntity()
						.getContent());
				String result = new String(bData, "UTF-8");
				Log.d(TAG, result);
				Log.i("test","testHttpPost ... onResponse() response=" + mUrl);
				Log.i("test","testHttpPost ... onResponse() response=" + result);
				Gson gson = new Gson();
				// The given instance serves only as a type token: Gson builds a new object of the
				// same runtime class and replaces mData with it, so a subclass passed in yields a
				// parsed subclass.
				mData = gson.fromJson(result, mData.getClass());

				message = Message.obtain();
				if ("true".equals(mData.getResult())) {
					message.what = Constants.HAND_GET_DATA_SUCCESS;
					message.obj = mData;
					mHandler.sendMessage(message);

				} else {
					message.what = Constants.HAND_GET_DATA_FAIL;
					message.obj = mData.getErrorstr();
					mHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {

			 // Every exception sends the same CONN_TIMEOUT text, whatever the cause, including a
			 // parse failure or a null result from Gson.
			 message = Message.obtain();
			 message.what = Constants.MSG_EXCEPTION;
			 message.obj = Constants.CONN_TIMEOUT;
			 mHandler.sendMessage(message);
		} finally {
			// Runs after any of the three messages has been sent, so a handler that checks
			// isRunning straight away may still see true.
			isRun = false;
			client.getConnectionManager().shutdown();
		}
	}

}
