/*
 * Robolectric tests of the launch path through WelcomeActivity. start() builds it, waits for the
 * next activity it starts, checks that it finishes itself and returns that intent. With a saved
 * account and password, the welcome screen logs in through the stub and opens MainActivity; with
 * nothing saved or a refused password, it opens the login screen. The tests then check the session
 * preferences the login wrote.
 */
package com.brinevan.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app at its launcher activity, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private PrefsUtils prefs;

	@Before
	public void setUp() {
		StubServer.reset();
		prefs = PrefsUtils.getInstance();
	}

	private Intent start() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ShadowActivity welcome = shadowOf(activity);
		// The choice of next screen follows an asynchronous login, so start polls for it.
		TestSupport.await(() -> welcome.peekNextStartedActivity() != null);
		assertTrue(activity.isFinishing());
		return welcome.getNextStartedActivity();
	}

	@Test
	public void savedAccountLogsInAndOpensMain() {
		// The saved account and password are what the welcome screen logs in with.
		prefs.setValue("com.brinevan.logistics.user.name", "driver01");
		prefs.setValue("com.brinevan.logistics.password", "123456");
		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
		assertTrue(prefs.getBoolVFromKey("com.brinevan.logistics.isLogin"));
		assertEquals("1001", prefs.getValueFromKey("com.brinevan.logistics.driveruserId"));
		assertEquals("张师傅", prefs.getValueFromKey("com.brinevan.logistics.driverusername"));
		// Only non-empty is checked for the token and carrier fields.
		assertNotEquals("", prefs.getValueFromKey("com.brinevan.logistics.token"));
		assertNotEquals("", prefs.getValueFromKey("com.brinevan.logistics.transId"));
		assertNotEquals("", prefs.getValueFromKey("com.brinevan.logistics.transName"));
		assertNotEquals("", prefs.getValueFromKey("com.brinevan.logistics.user.mobile"));
	}

	@Test
	public void loginWithoutCarrierNameKeepsTheCarrierId() {
		// Without transName in the driver record, the carrier id is still saved.
		StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject().remove("transName");
		prefs.setValue("com.brinevan.logistics.user.name", "driver01");
		prefs.setValue("com.brinevan.logistics.password", "123456");
		start();
		assertEquals("T01", prefs.getValueFromKey("com.brinevan.logistics.transId"));
	}

	@Test
	public void nothingSavedOpensLogin() {
		assertEquals(DriverLoginActivity.class.getName(), start().getComponent().getClassName());
		// Without saved credentials, the login flag stays false.
		assertFalse(prefs.getBoolVFromKey("com.brinevan.logistics.isLogin"));
	}

	@Test
	public void refusedLoginOpensLogin() {
		prefs.setValue("com.brinevan.logistics.user.name", "driver01");
		prefs.setValue("com.brinevan.logistics.password", "wrong");
		assertEquals(DriverLoginActivity.class.getName(), start().getComponent().getClassName());
		// A refused login leaves the token empty.
		assertEquals("", prefs.getValueFromKey("com.brinevan.logistics.token"));
	}
}
