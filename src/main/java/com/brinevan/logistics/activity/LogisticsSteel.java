/*
 * Application object that sets up PrefsUtils, records the app version in Config and requests
 * version.json from the download domain on start. The reply comes back to mHandler, and
 * processData compares the server version with the installed versionName, storing isUpdated and,
 * when an update is needed, the new version and its URL in preferences. It also holds location
 * values, with defaults, and an address string that the rest of the app reads and sets.
 */
package com.brinevan.logistics.activity;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brinevan.logistics.data.VersionData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;
import com.brinevan.logistics.util.UpdateManager;

public class LogisticsSteel extends Application
{
	private GetDataThread mThread;// 获取数据

	private PrefsUtils prefsUtils;

	private VersionData mData = new VersionData();// 版本更新对象

	public double dzwl_longitude;
	
	public double dzwl_latitude;

	/**
	 * 版本更新数据获取
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case Constants.HAND_GET_DATA_SUCCESS:
					// A successful reply replaces mData and is checked at once.
					mData = (VersionData) msg.obj;
					processData(mData);
					break;
				case Constants.HAND_GET_DATA_FAIL:
					PrefsUtils.getInstance().setValue(
							"com.brinevan.logistics.isUpdated", false);
					break;
				default:
					PrefsUtils.getInstance().setValue(
							"com.brinevan.logistics.isUpdated", false);
					break;
			}
		}

	};
	
	/**
	 * 判断程序是否需要更新
	 * @{# processData
	 */
	private void processData(VersionData data)
	{
		// A missing reply is treated as no update.
		if (data == null)
		{
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.isUpdated", false);
			return;
		}
		String updateVersion = data.getCurVer();
		String updateVerUrl = data.getCurVerUrl();
		String deviceVer = "";
		PackageInfo info;
		try
		{
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			deviceVer = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// If any of the three values is empty, the method returns without writing isUpdated, so
		// the previous stored value stays.
		if (TextUtils.isEmpty(updateVersion)
				|| TextUtils.isEmpty(updateVerUrl)
				|| TextUtils.isEmpty(deviceVer))
		{
			return;
		}
		// Plain string inequality, so any difference, such as "1.2" against "1.10", marks an
		// update, whether the server version is newer or older.
		if (!deviceVer.equals(updateVersion)) // 需要更新
		{
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.isUpdated", true);
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.updateVersion",
					data.getCurVer());
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.updateVersionUrl",
					data.getCurVerUrl());
		}
		else // 不需要更新
		{
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.isUpdated", false);
		}

	}

	public static final boolean GLOBAL_DEBUG = true;
	/**
	 * DEBUG is true only while GLOBAL_DEBUG is.
	 */
	public static final boolean DEBUG = GLOBAL_DEBUG && true;

	@Override
	public void onCreate()
	{
		// Must come first, since every later PrefsUtils.getInstance call, including those in the
		// handler, relies on it.
		PrefsUtils.initializeInstance(getApplicationContext());
		
		PrefsUtils.getInstance().setValue("com.brinevan.logistics.showUpdated", true);
		
		String version = UpdateManager.getVersionName(this);
		Config.setVersion(version);
		loadData(Config.DOWNLOAD_DOMAIN + "version.json");
	}

	/**
	 * 获取服务端新版本
	 * @{# loadData
	 */
	private void loadData(String url)
	{
		if (Tools.isNetworkConnected(this)) // 网络已经连接
		{
			// A previous thread that is still running is interrupted before the new one replaces
			// it.
			if (mThread != null && mThread.isRunning())
			{
				mThread.interrupt();
			}
			mThread = new GetDataThread(this, mHandler, url, mData);
			mThread.start();

		}
		else
		// 网络没有连接
		{
			// This message falls into the handler's default branch, which sets isUpdated to false.
			Message msg = Message.obtain();
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			mHandler.sendMessage(msg);
		}

	}

	public String getSessionId()
	{
		return null;
	}

	/**
	 * These defaults are returned until setLatitude or setLongitude is called.
	 */
	private double latitude = 31.339376;// 纬度 默认值
	private double longitude = 121.489812;// 经度

	/**
	 * 返回经度
	 * 
	 * @{# getLongitude
	 * @return:longitude
	 * 
	 */
	public double getLongitude()
	{
		return this.longitude;
	}

	/**
	 * 设置经度
	 * @{# setLongitude  
	 * 
	 */
	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * 返回纬度
	 * 
	 * @{# getLatitude
	 * @return:latitude
	 * 
	 */
	public  double getLatitude()
	{
		return this.latitude;
	}

	/**
	 * 设置纬度
	 * @{# setLatitude 
	 * 
	 */
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	
	private String add = "";

	public String getAdd()
	{
		return add;
	}

	public void setAdd(String add)
	{
		this.add = add;
	}
	
	public static boolean isFirst = false;
	
	public boolean dzwl_used = false;
}
