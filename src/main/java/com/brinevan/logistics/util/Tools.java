/*
 * Static helpers shared by the app's screens. They cover GBK URL-encoding, draining an InputStream
 * into a byte array, a network check, reading the installed version name, and short UI actions: a
 * toast, a progress dialog, a one-button alert and opening the dialer.
 */
package com.brinevan.logistics.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Tools {

	/**
	 * URL-encodes the text in GBK (the servers decode queries as GBK).
	 */
	public static String EncodetoGBK(String text) {
		try {
			// URLEncoder turns each non-ASCII character into its GBK bytes as %XX escapes and
			// turns spaces into '+'.
			return URLEncoder.encode(text, "GBK");
		} catch (UnsupportedEncodingException e) {
			// If the JVM lacks the GBK charset, the text is returned unencoded rather than
			// failing.
			return text;
		}
	}

	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies 1024-byte chunks until read returns -1, so the whole stream ends up in memory.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// The caller's stream is closed here, so callers must not read from it afterwards.
		inStream.close();
		return outStream.toByteArray();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The app's versionName, "" when it cannot be read.
	 */
	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		// The dialog is only built, not shown; the caller decides when to show and dismiss it.
		dialog.setMessage("请稍候...");
		return dialog;
	}

	public static void commonDialogOneBtn(Context context, String title, String message, String button) {
		// A null listener gives a button that only dismisses the dialog.
		commonDialogOneBtn(context, title, message, button, null);
	}

	public static void commonDialogOneBtn(Context context, String title, String message, String button,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).show();
	}

	public static void makeCall(Context context, String phone) {
		// ACTION_DIAL fills the dialer with the number but places no call. The phone string is
		// appended after "tel:" as given.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
