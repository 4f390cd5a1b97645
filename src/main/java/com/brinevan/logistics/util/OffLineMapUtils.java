/*
 * Returns the amapsdk/offlineMap directory under external storage, with a trailing slash, and
 * creates each missing level on the way. It returns an empty string when external storage is not
 * mounted.
 */
package com.brinevan.logistics.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {


	public static String getSdCacheDir(Context context) {
		String fileName = "";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();
			// 获取SdCard下AMapSdk的目录，如果不存在，则以此建立
			File baseDirectory = new File(sdDir, "amapsdk");
			if (!baseDirectory.exists()) {
				// mkdir creates a single level, so the parent must exist before offlineMap is made
				// inside it.
				baseDirectory.mkdir();
			}
			File offlineDirectory = new File(baseDirectory, "offlineMap");
			if (!offlineDirectory.exists()) {
				offlineDirectory.mkdir();
			}
			fileName = offlineDirectory.toString() + "/";
		}
		return fileName;
	}
}
