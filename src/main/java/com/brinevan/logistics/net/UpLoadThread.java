/*
 * Builds the form and executes the call synchronously on this thread, so callers on the main
 * thread must use start, not run. The handler then carries the outcome back.
 */
package com.brinevan.logistics.net;

import android.os.Handler;

import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.util.Constants;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the files as one multipart form to url. Sends UPLOAD_IMG_SUCCESS when the reply's result is
 * "true", UPLOAD_IMG_FAIL otherwise (a failure reply, a bad status or a network error).
 */
public class UpLoadThread extends Thread {
	private ArrayList<String> filePaths;
	private String url;
	private Handler mHandler;

	public UpLoadThread(ArrayList<String> filePaths, String url, Handler handler) {
		this.filePaths = filePaths;
		this.url = url;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		try {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			// Every part is named "file" and labelled image/jpeg. An empty list gives a form with
			// no parts, and OkHttp rejects that by throwing, so the thread reports a failure.
			for (String path : filePaths) {
				File file = new File(path);
				builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
			}
			Request request = new Request.Builder().url(url).post(builder.build()).build();
			Response response = new OkHttpClient().newCall(request).execute();
			BaseData data = new Gson().fromJson(response.body().string(), BaseData.class);
			// Gson returns null for an empty body, so that case also falls through to the fail
			// message below.
			if (data != null && "true".equals(data.getResult())) {
				mHandler.sendEmptyMessage(Constants.UPLOAD_IMG_SUCCESS);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessage(Constants.UPLOAD_IMG_FAIL);
	}
}
