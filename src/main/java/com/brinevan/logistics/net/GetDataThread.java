package com.brinevan.logistics.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.Tools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Runs one GET off the main thread and reports only through the handler: HAND_GET_DATA_SUCCESS
 * with the parsed data when the result is "true", HAND_TOCKEN_TIMEOUT with the error text when it
 * is "timeout" (the token is no longer valid), HAND_GET_DATA_FAIL with the error text otherwise,
 * and MSG_EXCEPTION with a message on a non-200 status or any exception. A thread interrupted by
 * its caller before the reply reports nothing.
 */
public class GetDataThread extends Thread {
	private static final String TAG = "GetDataThread";
	private Context mContext;
	private Handler mHandler;
	private String mUrl;
	private BaseData mData;
	private volatile boolean isRun;

	public GetDataThread(Context context, Handler handler, String url, BaseData data) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
		mData = data;
		isRun = false;
	}

	public boolean isRunning() {
		return isRun;
	}

	@Override
	public void run() {
		super.run();
		isRun = true;
		Message message = Message.obtain();
		ProxyHttpClient client = new ProxyHttpClient(mContext);
		try {
			HttpResponse httpResponse = client.executeSafely(new HttpGet(mUrl));
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code != 200) {
				message.what = Constants.MSG_EXCEPTION;
				message.obj = Constants.DATA_ERR;
			} else {
				String result = new String(Tools.readStream(httpResponse.getEntity().getContent()), "UTF-8");
				Log.d(TAG, mUrl + " -> " + result);
				// The reply is parsed into the runtime class of the object passed in.
				mData = new Gson().fromJson(result, mData.getClass());
				if ("true".equals(mData.getResult())) {
					message.what = Constants.HAND_GET_DATA_SUCCESS;
					message.obj = mData;
				} else if ("timeout".equals(mData.getResult())) {
					message.what = Constants.HAND_TOCKEN_TIMEOUT;
					message.obj = mData.getErrorstr();
				} else {
					message.what = Constants.HAND_GET_DATA_FAIL;
					message.obj = mData.getErrorstr();
				}
			}
		} catch (ConnectTimeoutException | SocketTimeoutException e) {
			message.what = Constants.MSG_EXCEPTION;
			message.obj = Constants.CONN_TIMEOUT;
		} catch (UnknownHostException e) {
			message.what = Constants.MSG_EXCEPTION;
			message.obj = Constants.UNKNOWN_HOST;
		} catch (IOException e) {
			message.what = Constants.MSG_EXCEPTION;
			message.obj = Constants.IO_ERR;
		} catch (JsonParseException e) {
			message.what = Constants.MSG_EXCEPTION;
			message.obj = Constants.DATA_ERR;
		} catch (Exception e) {
			message.what = Constants.MSG_EXCEPTION;
			message.obj = Constants.EXCEPTION_ERR;
		}
		client.getConnectionManager().shutdown();
		isRun = false;
		if (!isInterrupted()) {
			mHandler.sendMessage(message);
		}
	}
}
