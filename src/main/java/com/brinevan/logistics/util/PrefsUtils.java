package com.brinevan.logistics.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file named Constants.USER_SHARED_PREFERENCES.
 * LogisticsSteel initialises it once; everyone else uses getInstance().
 */
public class PrefsUtils {
	private static PrefsUtils sInstance;
	private SharedPreferences mPrefs;

	private PrefsUtils(Context context) {
		mPrefs = context.getSharedPreferences(Constants.USER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized void initializeInstance(Context context) {
		sInstance = new PrefsUtils(context);
	}

	public static synchronized PrefsUtils getInstance() {
		return sInstance;
	}

	/**
	 * Returns "" when the key is unset.
	 */
	public String getValueFromKey(String key) {
		return mPrefs.getString(key, "");
	}

	/**
	 * Returns false when the key is unset.
	 */
	public boolean getBoolVFromKey(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void setValue(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
