/*
 * Robolectric tests of the 我的 page: log out, version update offers, and the single-vehicle cost
 * page. setUp waits until the app's own start-up version check has written its flag, so no test
 * races with it. openMyPage logs in and opens the page. logOut confirms the logout dialog and
 * checks that the session preferences are cleared. get fetches a stub URL. restartApp reruns the
 * application's onCreate against a chosen server version and waits for the update flag, and offers
 * counts the update dialogs shown so far. Each test combines these helpers and checks the screens,
 * intents, files or stub replies that follow.
 */
package com.brinevan.bgjxh.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.activity.LogisticsSteel;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.activity.web.AdActivity;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我的 page: log out, version update, single-vehicle cost. */
@RunWith(RobolectricTestRunner.class)
public class UserMatrixFragmentTest {
	/**
	 * The PrefsUtils singleton, fetched once the start-up check has answered.
	 */
	private PrefsUtils prefs;
	private MainActivity main;

	@Before
	public void setUp() {
		StubServer.reset();
		// The app's own version check at start has answered.
		TestSupport.await(() -> RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.USER_SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.contains(Constants.PREFERENCES_ISUPDATED));
		prefs = PrefsUtils.getInstance();
	}

	private void openMyPage() {
		TestSupport.login("driver01", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linear_order).performClick();
		// The logout button appears after the tab switch, so tests wait for it before tapping.
		TestSupport.await(() -> main.findViewById(R.id.bt_logout) != null);
	}

	/** Taps 退出登录 and 确定; returns the login screen's intent. */
	private Intent logOut() {
		main.findViewById(R.id.bt_logout).performClick();
		// The confirmation is the latest dialog shown after the logout tap.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定退出登录吗", ((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
		ask.findViewById(R.id.tv_button_right).performClick();
		// The login screen is started asynchronously after the confirm, so the test waits for the
		// started intent.
		TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(main.isFinishing());
		// Token and user id are cleared to empty strings, and isLogin becomes false.
		assertEquals("", prefs.getValueFromKey("com.brinevan.logistics.token"));
		assertEquals("", prefs.getValueFromKey("com.brinevan.logistics.driveruserId"));
		assertFalse(prefs.getBoolVFromKey("com.brinevan.logistics.isLogin"));
		// getNextStartedActivity consumes the intent that peek only looked at.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is read as UTF-8, and try-with-resources closes the stream.
			return new String(Tools.readStream(in), "UTF-8");
		}
	}

	@Test
	public void logOutEndsTheSessionAndOpensLogin() throws Exception {
		openMyPage();
		// With remember-password ticked, logout keeps the password, as the assert after logOut
		// shows.
		prefs.setValue("com.brinevan.logistics.savepassword", true);
		prefs.setValue("com.brinevan.logistics.password", "123456");
		// The token is read before logging out, because logout clears it.
		String token = prefs.getValueFromKey("com.brinevan.logistics.token");
		assertEquals(DriverLoginActivity.class.getName(), logOut().getComponent().getClassName());
		assertEquals("123456", prefs.getValueFromKey("com.brinevan.logistics.password"));
		// The old token is refused with a timeout result, so the session also ended on the stub.
		String reply = get("http://bgapp.logisoft.example/logisoft-bgjxhv2/app?requestid=PersonalInfo&userId=1001&token=" + token);
		assertTrue(reply, reply.contains("\"result\":\"timeout\""));
	}

	@Test
	public void logOutAfterAServerErrorStillLogsOut() {
		openMyPage();
		prefs.setValue("com.brinevan.logistics.password", "123456");
		// The server now fails every request with HTTP 500.
		StubServer.data().remove("drivers");
		// Logout still finishes locally although the request failed.
		assertEquals(DriverLoginActivity.class.getName(), logOut().getComponent().getClassName());
		// Remember was not ticked: the password goes too.
		assertEquals("", prefs.getValueFromKey("com.brinevan.logistics.password"));
		// The failed request is still reported with the DATA_ERR toast.
		assertEquals(Constants.DATA_ERR, ShadowToast.getTextOfLatestToast());
	}

	/** A new start of the app (LogisticsSteel.onCreate) with the server's version. */
	private void restartApp(String serverVersion) {
		// curVer is the version the stub reports to update checks.
		StubServer.data().addProperty("curVer", serverVersion);
		((LogisticsSteel) RuntimeEnvironment.getApplication()).onCreate();
		// The login screen shows 版本:1.0, so any other server version is expected to set the update
		// flag to true.
		final boolean expected = !"1.0".equals(serverVersion);
		TestSupport.await(() -> prefs.getBoolVFromKey(Constants.PREFERENCES_ISUPDATED) == expected);
	}

	/** Lets the screens' update checks (worker threads) finish. */
	private static void settle() throws InterruptedException {
		// A fixed 300 ms lets the worker threads answer, then idling runs what they posted to the
		// main thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many update offers have been shown. */
	private static int offers() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs titled 发现新版本 count; String.valueOf turns a null title into "null"
			// instead of failing.
			if (d instanceof AlertDialog && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void newVersionIsOfferedOncePerStartAndTheVersionRowInstallsIt() throws Exception {
		restartApp("2.0");
		// The login screen's update check shows the first offer.
		Robolectric.buildActivity(DriverLoginActivity.class).setup();
		TestSupport.await(() -> offers() == 1);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
		assertTrue(offer.isShowing());
		openMyPage();
		settle();
		// Still one offer after the main screen opens, so each start offers the update once.
		assertEquals(1, offers());
		assertEquals(View.VISIBLE, main.findViewById(R.id.updated_textview).getVisibility());

		main.findViewById(R.id.ly_version_update).performClick();
		TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Progress 100 and a closed dialog show the download finished before the install intent.
		assertEquals(100, download.getProgress());
		assertFalse(download.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file holds exactly the UTF-8 bytes of the stub's "apk" string.
		assertArrayEquals(StubServer.data().get("apk").getAsString().getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
		// The file is saved under the app's external files directory.
		assertTrue(apk.getPath().startsWith(main.getExternalFilesDir(null).getPath()));

		// The next start offers it again.
		restartApp("2.0");
		Robolectric.buildActivity(DriverLoginActivity.class).setup();
		TestSupport.await(() -> offers() == 2);
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		restartApp("1.0");
		openMyPage();
		settle();
		assertEquals(0, offers());
		// Without a newer version, the update marker is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.updated_textview).getVisibility());
		main.findViewById(R.id.ly_version_update).performClick();
		assertEquals("已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The version row shows a dialog instead of starting a download or install.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void singleVehicleCostOpensTheCostPage() throws Exception {
		openMyPage();
		main.findViewById(R.id.ly_dccb).performClick();
		// The cost row starts AdActivity; the intent is then used to build that activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		// Building AdActivity with the same intent hands it the extras the main screen set.
		AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.head).getVisibility());
		assertEquals("单车成本", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());
		String url = "http://bgapp.logisoft.example/logisoft-bgjxhv2/zbCostMonthRPT_list.htm?userId=1001";
		// The web view loads the cost page URL with the driver's userId.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(get(url).contains("单车成本"));
		page.findViewById(R.id.rlayout_back).performClick();
		// The back area finishes the page.
		assertTrue(page.isFinishing());
	}
}
