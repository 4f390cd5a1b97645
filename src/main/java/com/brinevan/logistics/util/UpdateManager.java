/*
 * Offers and installs an app update using flags and values kept in PrefsUtils. checkUpdate shows
 * its offer only when both the isUpdated and showUpdated flags are set, and it clears showUpdated
 * first. Accepting the offer calls update, which reads the download URL and shows a progress
 * dialog. update then downloads the APK on a new thread and hands the file to the package
 * installer. Every UI step is posted through a Handler on the main looper, so both methods may be
 * called from a worker thread. mProgressDialog is shared by the runnables posted in one update
 * call.
 */
package com.brinevan.logistics.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示新版本，下载APK并启动安装
 */
public class UpdateManager {

    private Context mContext;
    /**
     * Bound to the main looper, so runnables posted from any thread touch views only on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned by the first runnable posted in update. Progress and dismiss runnables are posted
     * later to the same queue, so they run after it is set.
     */
    private ProgressDialog mProgressDialog;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /** 当前安装的版本名 */
    public static String getVersionName(Context context) {
        // Returns "" when the version cannot be read.
        return Tools.getCurrentVersion(context);
    }

    /**
     * Runs on the caller's worker thread. When a newer version is known and this start has not
     * offered it yet, clears showUpdated and offers the update on the UI thread.
     */
    public void checkUpdate() {
        PrefsUtils prefs = PrefsUtils.getInstance();
        // Unset flags read as false, so a missing key means no prompt.
        if (prefs.getBoolVFromKey(Constants.PREFERENCES_ISUPDATED)
                && prefs.getBoolVFromKey(Constants.PREFERENCES_SHOWUPDATED)) {
            // Cleared before the dialog is posted, so a second call finds the flag false and
            // offers nothing until it is set again.
            prefs.setValue(Constants.PREFERENCES_SHOWUPDATED, false);
            // Read on the caller's thread and captured as final for the posted runnable.
            final String version = prefs.getValueFromKey(Constants.PREFERENCES_UPDATE_VERSION);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The negative button has a null listener, so "later" only closes the dialog.
                    new AlertDialog.Builder(mContext)
                            .setTitle("发现新版本")
                            .setMessage("新版本: v" + version + "，是否现在更新？")
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // update posts its own UI work, so calling it from this click
                                    // handler needs no thread switch.
                                    update();
                                }
                            })
                            .setNegativeButton("以后再说", null)
                            .show();
                }
            });
        }
    }

    /**
     * Downloads the APK at the updateVersionUrl pref into the app's download folder, showing the
     * progress, then starts the installer. May be called from any thread.
     */
    public void update() {
        // Read before any work starts. If the key is unset, the URL is "", new URL throws
        // MalformedURLException, and that is an IOException handled by the catch below.
        final String url = PrefsUtils.getInstance().getValueFromKey(Constants.PREFERENCES_UPDATE_VERSION_URL);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setTitle("正在下载新版本");
                mProgressDialog.setMax(100);
                // Not cancelable, so the user cannot close the progress dialog while the download
                // runs.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
        // The network I/O must run off the main thread, which only receives posted updates.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Waits 10 s to connect and 30 s per read; a timeout is an IOException and
                    // ends in the failure toast.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // getContentLength is -1 when the server sends no length, and progress then
                    // stays at 0.
                    final int length = conn.getContentLength();
                    // FileOutputStream truncates an existing update.apk, so each download replaces
                    // the previous file.
                    final File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int count = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        count += n;
                        // The 100L makes the product a long, so large downloads do not overflow
                        // int. Example: 500,000 of 2,000,000 bytes gives 500000*100/2000000 = 25.
                        final int progress = length > 0 ? (int) (count * 100L / length) : 0;
                        // One runnable is posted per chunk of up to 4096 bytes.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setProgress(progress);
                            }
                        });
                    }
                    // The file is closed before the installer is started, so the installer reads
                    // the complete file.
                    out.close();
                    in.close();
                    conn.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is needed when mContext is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    // Any I/O failure dismisses the progress dialog and shows a "download failed,
                    // try later" toast.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Tools.showToast(mContext, "下载失败，请稍后再试");
                        }
                    });
                }
            }
        }.start();
    }
}
