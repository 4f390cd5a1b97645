package com.brinevan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinevan.logistics.data.DriverLoginData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.PrefsUtils;

import java.util.function.BooleanSupplier;

/** Helpers shared by the app's Robolectric tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper (and lets background threads work) until cond holds; fails after 10 s. */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met within 10 s");
	}

	/** Logs in through the real Login request and stores the session as DriverLoginActivity does. */
	public static void login(String user, String password) {
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		new GetDataThread(null, handler, Config.getInstance().getURL_login(user, password, "test"),
				new DriverLoginData()).start();
		await(() -> reply[0] != null);
		if (reply[0].what != 1001) {
			throw new AssertionError("login failed: " + reply[0].obj);
		}
		DriverLoginData data = (DriverLoginData) reply[0].obj;
		PrefsUtils prefs = PrefsUtils.getInstance();
		prefs.setValue("com.brinevan.logistics.isLogin", true);
		prefs.setValue("com.brinevan.logistics.user.name", user);
		prefs.setValue("com.brinevan.logistics.driveruserId", data.getUserId());
		prefs.setValue("com.brinevan.logistics.driverusername", data.getUserName());
		prefs.setValue("com.brinevan.logistics.isPush", data.getIsPush());
		prefs.setValue("com.brinevan.logistics.token", data.getToken());
		prefs.setValue("com.brinevan.logistics.user.mobile", data.getUserMobile());
		if (data.getTransName() == null) {
			data.setTransId("11");
			data.setTransName("示例运输集团");
		}
		prefs.setValue("com.brinevan.logistics.transId", data.getTransId());
		prefs.setValue("com.brinevan.logistics.transName", data.getTransName());
	}
}
