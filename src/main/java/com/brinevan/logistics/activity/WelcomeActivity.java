/*
 * Shows a splash screen, then decides where to go based on saved credentials. After a short pause
 * on a background thread, missing credentials lead to the login screen. Otherwise a login request
 * carrying username, password and device IMEI is sent through GetDataThread. The reply comes back
 * through mHandler: on success, processData stores the session fields and opens MainActivity. Any
 * failure, offline state or null result sends the user to DriverLoginActivity with the login flag
 * cleared.
 */
package com.brinevan.logistics.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.data.DriverLoginData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {
	private GetDataThread mThread;
	private DriverLoginData mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The pause and the credential check run on a worker thread so the splash layout can draw
		// first.
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(800);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The check sits in finally so it still runs if the 800 ms sleep is
					// interrupted.
					String username = PrefsUtils.getInstance().getValueFromKey(
							"com.brinevan.logistics.user.name");
					String password = PrefsUtils.getInstance().getValueFromKey(
							"com.brinevan.logistics.password");
					// "".equals is null-safe, so either an empty or a null username or password
					// leads to login.
					if ("".equals(username) || username == null
							|| "".equals(password) || password == null) {
						needLogin();
						finish();
					} else {
						TelephonyManager tm = (TelephonyManager) WelcomeActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						// The device id from TelephonyManager goes into the login URL together
						// with the stored credentials.
						String IMEI = tm.getDeviceId();
						String url = Config.getInstance().getURL_login(
								username, password, IMEI);
						loadData(url);
					}
				}
			}
		};
		timer.start();
	}

	/**
	 * 处理数据
	 * 
	 * @param data
	 */
	private void processData(DriverLoginData data) {
		// A null result counts as a failed login.
		if(data==null){
			needLogin();
		}else{
			PrefsUtils.getInstance().setValue(
					"com.brinevan.logistics.isLogin",
					true);
			PrefsUtils.getInstance().setValue(
					"com.brinevan.logistics.driveruserId",
					data.getUserId());
			PrefsUtils.getInstance().setValue(
					"com.brinevan.logistics.driverusername",
					data.getUserName());
			
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.isPush", data.getIsPush());
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.token", data.getToken());
			// The default carrier only when the reply names none; a carrier id it sends is kept.
			if (data.getTransName() == null && data.getTransId() == null) {
				data.setTransId("11");
				data.setTransName("Sample Freight Ltd.");
			}
			// transId is read after the default above is applied, so the stored id and name stay
			// consistent when the reply named no carrier.
			String transId = data.getTransId();
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.user.mobile",
					data.getUserMobile());
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.transId",
					transId);
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.transName",data.getTransName());
			// Opens the main screen, with fromUi set to "welcome", and closes the splash so back
			// does not return to it.
			Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
			mainIntent.putExtra("fromUi", "welcome");
			startActivity(mainIntent);
			finish();
		}
	}

	
	/**
	 * 启动网络请求
	 */
	private void loadData(String Url) {
		if (Tools.isNetworkConnected(this)) {
			// A login thread still running is interrupted before a new one is built. Each request
			// gets a fresh DriverLoginData, and the success branch of mHandler casts msg.obj back
			// to that type.
			if (mThread != null && mThread.isRunning()) {
				mThread.interrupt();
			}
			mData = new DriverLoginData();
			mThread = new GetDataThread(WelcomeActivity.this, mHandler, Url,
					mData);
			mThread.start();
		} else {
			Message msg = Message.obtain();
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only HAND_GET_DATA_SUCCESS continues into processData; every other code, including
			// the offline one, goes to the login screen.
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:
				mData=(DriverLoginData) msg.obj;
				processData(mData);
				break;
			case Constants.HAND_GET_DATA_FAIL:
				needLogin();
				finish();
				break;
			case Constants.MSG_NET_NOT_CONNECTED:
				needLogin();
				finish();
				break;
			default:
				needLogin();
				finish();
				break;
			}
		}
	};
	
	/**
	 * 
	 * 用户登录
	 */
	private void needLogin() {
		// Clears the saved login flag before the login screen opens, so no stale logged-in state
		// remains.
		PrefsUtils.getInstance().setValue("com.brinevan.logistics.isLogin", false);
		Intent loginIntent = new Intent(this, DriverLoginActivity.class);
		startActivity(loginIntent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false without calling the base handler, so key releases such as back do nothing
		// while the splash is shown.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
