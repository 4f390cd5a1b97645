package com.brinevan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brinevan.logistics.data.DriverLoginData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.PrefsUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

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

	/** Waits until the app's request with this requestid has its reply, then runs the main looper. */
	public static void awaitReply(String requestid) {
		await(() -> ShadowLog.getLogsForTag("GetDataThread").stream()
				.anyMatch(l -> l.msg.contains("requestid=" + requestid + "&")));
		try {
			joinRequests();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's requests still running, so their replies are dropped with this test's looper. */
	public static void joinRequests() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GetDataThread) {
				t.join(10000);
			}
		}
	}

	/** How many broadcasts with this action the app has sent. */
	public static int broadcasts(String action) {
		int n = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(sent.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Starts the thread that work makes around a main-looper handler and returns the one message it sends. */
	public static Message reply(Function<Handler, Thread> work) {
		final Message[] reply = new Message[1];
		work.apply(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		}).start();
		await(() -> reply[0] != null);
		return reply[0];
	}

	/** Logs in through the real Login request and stores the session as DriverLoginActivity does. */
	public static void login(String user, String password) {
		final String url = Config.getInstance().getURL_login(user, password, "test");
		Message reply = reply(h -> new GetDataThread(null, h, url, new DriverLoginData()));
		if (reply.what != 1001) {
			throw new AssertionError("login failed: " + reply.obj);
		}
		DriverLoginData data = (DriverLoginData) reply.obj;
		PrefsUtils prefs = PrefsUtils.getInstance();
		prefs.setValue("com.brinevan.logistics.isLogin", true);
		prefs.setValue("com.brinevan.logistics.user.name", user);
		prefs.setValue("com.brinevan.logistics.driveruserId", data.getUserId());
		prefs.setValue("com.brinevan.logistics.driverusername", data.getUserName());
		prefs.setValue("com.brinevan.logistics.isPush", data.getIsPush());
		prefs.setValue("com.brinevan.logistics.token", data.getToken());
		prefs.setValue("com.brinevan.logistics.user.mobile", data.getUserMobile());
		if (data.getTransName() == null && data.getTransId() == null) {
			data.setTransId("11");
			data.setTransName("示例运输集团");
		}
		prefs.setValue("com.brinevan.logistics.transId", data.getTransId());
		prefs.setValue("com.brinevan.logistics.transName", data.getTransName());
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id in the activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
