/*
 * Tests the fuel records page. Opened from the main screen's last page, it loads the driver's
 * records URL in a WebView. Its scan button fetches the driver's cars from the stub: two cars
 * bring up a picker, one car goes straight to the scanner, and none gives a notice. A scanned code
 * must carry the fuel prefix. Only then is the registration screen started with the station and
 * the car, and the page finishes. Tests edit the stub's car array in place to reach each case.
 */
package com.brinevan.logistics.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.ui.GeneralDialogList;
import com.brinevan.logistics.util.Config;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;
import com.google.gson.JsonArray;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** 加油记录: the driver's registrations, and 扫码加油 from a car to a scanned station. */
@RunWith(RobolectricTestRunner.class)
public class AddOilListActivityTest {

	@Before
	public void setUp() {
		StubServer.reset();
		TestSupport.login("driver01", "123456");
	}

	private static JsonArray cars() {
		// This is the stub's own car array for the first driver. Removing entries from it changes
		// what the next car list request returns.
		return StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonArray("cars");
	}

	private static ActivityController<AddOilListActivity> startPage() {
		// The flag extra carries the records URL the page loads, including this user's id.
		Intent intent = new Intent().putExtra("flag", Config.OIL_LIST_URL + "&sysUserId=1001&carNumber=");
		return Robolectric.buildActivity(AddOilListActivity.class, intent).setup();
	}

	private static AddOilListActivity openPage() {
		return startPage().get();
	}

	/** Taps 扫码加油 and waits for the car list to be handled. */
	private static void tapScan(AddOilListActivity page) {
		page.findViewById(R.id.tv_title_right).performClick();
		// The car list arrives asynchronously. The outcome is a toast (no car), the picker dialog
		// (several cars) or a started scanner (one car), so the wait covers all three.
		TestSupport.await(() -> ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() instanceof GeneralDialogList
				|| shadowOf(page).peekNextStartedActivity() != null);
	}

	/** Asserts the scanner was asked for one code; returns its intent. */
	private static Intent scanner(AddOilListActivity page) {
		Intent scan = shadowOf(page).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner is asked for a single code through the kind extra "one".
		assertEquals("one", scan.getStringExtra("kind"));
		return scan;
	}

	private static Intent scanned(String code) {
		// The scanner's result is a string list under result, here holding one code.
		return new Intent().putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList(code)));
	}

	@Test
	public void recordsPageFromMyPageLoadsTheDriversList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// linear_order is the last bottom item. Its page holds the records entry ly_jyjl, which
		// can be found only once that page is built.
		main.findViewById(R.id.linear_order).performClick();
		TestSupport.await(() -> main.findViewById(R.id.ly_jyjl) != null);
		main.findViewById(R.id.ly_jyjl).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddOilListActivity.class.getName(), intent.getComponent().getClassName());

		AddOilListActivity page = Robolectric.buildActivity(AddOilListActivity.class, intent).setup().get();
		assertEquals("加油记录", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());
		assertEquals("扫码加油", ((TextView) page.findViewById(R.id.tv_title_right)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The WebView loads exactly the URL the main screen passed in.
		assertEquals(Config.OIL_LIST_URL + "&sysUserId=1001&carNumber=", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void scanButtonPicksACarThenOpensTheScanner() {
		// Two cars: a picker, and the picked car goes to the scanner.
		AddOilListActivity page = openPage();
		tapScan(page);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("请选择车辆", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) picker.findViewById(R.id.lv_infor);
		assertEquals(2, list.getAdapter().getCount());
		// The picker lists the plates in stub order.
		assertEquals("沪B 67890", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		// Picking a car closes the picker before the scanner is started.
		assertTrue(!picker.isShowing());
		scanner(page);

		// One car: straight to the scanner.
		cars().remove(1);
		page = openPage();
		tapScan(page);
		scanner(page);

		// No car: a notice and no scanner.
		cars().remove(0);
		page = openPage();
		tapScan(page);
		assertEquals("无可加油车辆,请联系服务人员...!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page).peekNextStartedActivity());
	}

	@Test
	public void leavingWhileTheCarsLoadOpensNothing() {
		cars().remove(1);
		ActivityController<AddOilListActivity> page = startPage();
		page.get().findViewById(R.id.tv_title_right).performClick();
		// The page is destroyed before the car list answers. Once that reply has arrived, nothing
		// may have been started.
		page.pause().stop().destroy();
		TestSupport.awaitReply("CarsList");
		assertEquals(null, shadowOf(page.get()).peekNextStartedActivity());
	}

	@Test
	public void onlyAFuelCodeOpensTheRegistration() {
		cars().remove(1);
		AddOilListActivity page = openPage();
		tapScan(page);
		Intent scan = scanner(page);

		// A code with no prefix is rejected as wrong, and one with another prefix is rejected as
		// not a fuel code; neither starts anything.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, scanned("GS001"));
		assertEquals("错误的二维码...!", ShadowToast.getTextOfLatestToast());
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, scanned("cz@GS001"));
		assertEquals("非加油二维码...!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page).peekNextStartedActivity());

		// With the jy@ prefix, the prefix is stripped and the station goes to the registration
		// screen along with the only car's plate.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, scanned("jy@GS001"));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(AddOilActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("GS001", next.getStringExtra("station"));
		assertEquals("沪A 12345", next.getStringExtra("operateCarNum"));
		assertTrue(page.isFinishing());
	}
}
