/*
 * Robolectric tests of the driver login screen against the stub server. The login helper builds
 * the activity, fills the account and password fields and taps login without waiting, so each test
 * polls for the result it expects. The tests cover prefilling from saved credentials, a successful
 * login and the preferences it writes, a missing carrier name, the local checks for an empty
 * account or password, a password the server refuses, and a disconnected network.
 */
package com.brinevan.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverLoginActivityTest {
	private PrefsUtils prefs;

	@Before
	public void setUp() {
		StubServer.reset();
		prefs = PrefsUtils.getInstance();
	}

	private DriverLoginActivity login(String account, String password) {
		DriverLoginActivity activity = Robolectric.buildActivity(DriverLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_authyanzm)).setText(password);
		activity.findViewById(R.id.bt_login).performClick();
		// The login may still be running when this returns.
		return activity;
	}

	private String dialogMessage() {
		// Reads the message of the latest AlertDialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void savedAccountShownAndRightPasswordOpensMain() {
		prefs.setValue("com.brinevan.logistics.user.name", "driver01");
		prefs.setValue("com.brinevan.logistics.password", "123456");
		// With savepassword true, the screen prefills both fields and ticks the checkbox.
		prefs.setValue("com.brinevan.logistics.savepassword", true);
		final DriverLoginActivity activity = Robolectric.buildActivity(DriverLoginActivity.class).setup().get();
		assertEquals("driver01", ((EditText) activity.findViewById(R.id.et_account)).getText().toString());
		assertEquals("123456", ((EditText) activity.findViewById(R.id.et_authyanzm)).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkbox)).isChecked());
		assertEquals("版本:1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

		activity.findViewById(R.id.bt_login).performClick();
		// The login answers asynchronously, so the test waits for the next activity.
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(prefs.getBoolVFromKey("com.brinevan.logistics.isLogin"));
		assertEquals("1001", prefs.getValueFromKey("com.brinevan.logistics.driveruserId"));
		assertNotEquals("", prefs.getValueFromKey("com.brinevan.logistics.token"));
		// The password stays saved because remember was ticked.
		assertEquals("123456", prefs.getValueFromKey("com.brinevan.logistics.password"));
	}

	@Test
	public void loginWithoutCarrierNameKeepsTheCarrierId() {
		StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject().remove("transName");
		final DriverLoginActivity activity = login("driver01", "123456");
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Without transName in the driver record, the carrier id is still saved.
		assertEquals("T01", prefs.getValueFromKey("com.brinevan.logistics.transId"));
	}

	@Test
	public void emptyAccountShowsDialog() {
		login("", "123456");
		// An empty account is rejected with a dialog.
		assertEquals("你输入的为非法账号，请核对！", dialogMessage());
	}

	@Test
	public void emptyPasswordShowsDialog() {
		login("driver01", "");
		// An empty password is rejected with a dialog.
		assertEquals("请输入密码", dialogMessage());
	}

	@Test
	public void wrongPasswordShowsServerError() {
		DriverLoginActivity activity = login("driver01", "000000");
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server's refusal text is shown as a toast.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		// No screen is started and no token is saved.
		assertEquals("", prefs.getValueFromKey("com.brinevan.logistics.token"));
	}

	@Test
	public void noNetworkShowsToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A present but disconnected WiFi network, unlike the null network used in
		// ReceiveOrderFragmentTest.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		DriverLoginActivity activity = login("driver01", "123456");
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast uses the app's net_not_connected string resource.
		assertEquals(activity.getString(R.string.net_not_connected), ShadowToast.getTextOfLatestToast());
	}
}
