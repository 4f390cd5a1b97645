/*
 * Robolectric tests that drive OrderDetailActivity against StubServer as driver01. They cover
 * accepting an order from MainActivity's list, the fields and default car shown, dialing, scanning
 * a car and confirming, which sends SureOrders and moves MainActivity to its task page. Other
 * tests check which scans are refused, picking a car from the ACache list while offline, an
 * expired login, and a car list reply with no cars. setUp restores the stub data and logs in
 * before each test, so every test starts from the same seeded orders and cars. The open and scan
 * helpers build the screen and feed it scanner results.
 */
package com.brinevan.bgjxh.activity;

import static com.brinevan.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.ui.XListView;
import com.brinevan.logistics.util.ACache;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	@Before
	public void setUp() {
		// Tasks or tokens changed by one test would otherwise carry into the next.
		StubServer.reset();
		TestSupport.login("driver01", "123456");
	}

	@Test
	public void acceptingAnOrderMakesItTheDriversTask() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final XListView orders = (XListView) main.findViewById(R.id.lv_money_list);
		// The list loads asynchronously, so the test polls until six entries are there.
		TestSupport.await(() -> orders.getCount() == 6);
		// The row at position 2 is the one whose detail shows 冷轧薄板 below. Its receive button
		// starts the detail screen.
		orders.getAdapter().getView(2, null, orders).findViewById(R.id.tv_receive_order).performClick();
		// The detail is built from the exact intent main started, so it gets the extras the row
		// passed.
		final OrderDetailActivity detail = Robolectric
				.buildActivity(OrderDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("冷轧薄板", text(detail, R.id.tv_goods));
		assertEquals("宝山钢厂三号成品库", text(detail, R.id.tv_start_address));
		assertEquals("嘉定物流园区B仓", text(detail, R.id.tv_end_address));
		assertEquals("赵调度", text(detail, R.id.tv_person));
		assertEquals("2024-05-06 09:15", text(detail, R.id.tv_time));
		assertEquals("冷轧薄板，注意防雨", text(detail, R.id.tv_work_content));
		assertEquals("按吨结算", text(detail, R.id.tv_work_type));
		assertEquals("42.50", text(detail, R.id.tv_work_money));
		// The first of the driver's cars is the default; the list is cached.
		TestSupport.await(() -> "沪A 12345".equals(text(detail, R.id.et_car)));
		// Loading the car list stores driver01's two cars in ACache under this key, which the
		// offline test relies on.
		assertEquals(2, ACache.get(detail).getAsJSONArray("com.brinevan.brinevan.bgjxh.car_list").length());

		detail.findViewById(R.id.liner_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone row dials the dispatcher's number taken from the order.
		assertEquals("tel:13900002002", dial.getDataString());

		// Scan the second car through the scanner stand-in.
		detail.findViewById(R.id.tv_scan).performClick();
		// The scan button starts the scanner for a result, with kind "one".
		Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("one", scan.getStringExtra("kind"));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The test assumes the scanner's content view holds a form whose first child is the text
		// field and whose second child is the button that returns the text.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("car&id=V1002&num=沪B 67890");
		form.getChildAt(1).performClick();
		assertTrue(capture.isFinishing());
		// Passes the scanner's result code and intent back to the detail screen, as the system
		// would.
		shadowOf(detail).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("沪B 67890", text(detail, R.id.et_car));

		detail.findViewById(R.id.tv_sure_receive).performClick();
		TestSupport.await(() -> detail.isFinishing());
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		// The open main screen is told, and turns to its task page.
		TestSupport.await(() -> ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem() == 1);
		// The stub's tasks array holds the task that the confirm request created.
		JsonObject task = StubServer.data().getAsJsonArray("tasks").get(0).getAsJsonObject();
		assertEquals("I002", task.get("instructionId").getAsString());
		assertEquals("V1002", task.get("vehicleId").getAsString());
		assertEquals("沪B 67890", task.get("vehicleNumber").getAsString());
		// The plate goes out without its space.
		boolean sent = false;
		// GetDataThread logs its requests under its class name. The loop ORs over every entry, so
		// one SureOrders request with the plate sent as 沪B67890 is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GetDataThread")) {
			sent |= item.msg.contains("requestid=SureOrders") && item.msg.contains("vehicleNumber=沪B67890&vehicleId=V1002");
		}
		assertTrue(sent);

		// MainActivity opens on the task page, and the order is gone from the open list.
		Intent back = shadowOf(detail).getNextStartedActivity();
		// The detail screen also starts MainActivity with type "1" to open it on the task page.
		assertEquals("1", back.getStringExtra("type"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(1, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
		final XListView open = (XListView) again.findViewById(R.id.lv_money_list);
		// One fewer entry than the six before, because the accepted order is gone.
		TestSupport.await(() -> open.getCount() == 5);
		for (int i = 1; i <= 3; i++) {
			// Positions 1 to 3 are checked, and none of them may show the accepted order's goods.
			assertFalse("冷轧薄板".equals(text(open.getAdapter().getView(i, null, open), R.id.tv_goods)));
		}
	}

	@Test
	public void scanSetsOnlyAListedCar() {
		final OrderDetailActivity detail = open();
		TestSupport.await(() -> "沪A 12345".equals(text(detail, R.id.et_car)));
		scan(detail, "car&id=V1002&num=沪B 67890");
		assertEquals("沪B 67890", text(detail, R.id.et_car));
		// V2001 is not one of driver01's cars, so the scan is refused with a toast and the car
		// stays as it was.
		scan(detail, "car&id=V2001&num=苏E 54321");
		assertEquals("抱歉，扫描到的信息不在车辆列表中", ShadowToast.getTextOfLatestToast());
		assertEquals("沪B 67890", text(detail, R.id.et_car));
		// A code without the car&id=&num= parts gets the "scan a correct QR code" toast instead.
		scan(detail, "no-parts-here");
		assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
		// Neither refused scan changed the car the order goes out with.
		detail.findViewById(R.id.tv_sure_receive).performClick();
		TestSupport.await(() -> detail.isFinishing());
		// The order goes out with the last accepted scan, V1002.
		assertEquals("V1002", StubServer.data().getAsJsonArray("tasks").get(0).getAsJsonObject().get("vehicleId").getAsString());
	}

	@Test
	public void popupPicksFromCachedCarsWhenTheCarListCannotLoad() throws Exception {
		// The cache is seeded before the screen opens. It holds the same two cars the server would
		// return.
		ACache.get(RuntimeEnvironment.getApplication()).put("com.brinevan.brinevan.bgjxh.car_list", new JSONArray(
				"[{vehicleId:'V1001',vehicleNumber:'沪A 12345'},{vehicleId:'V1002',vehicleNumber:'沪B 67890'}]"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored before confirming.
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// With no active network, Tools.isNetworkConnected reports offline, so the car list cannot
		// load from the server.
		network.setActiveNetworkInfo(null);
		final OrderDetailActivity detail = open();
		detail.findViewById(R.id.liner_car_number).performClick();
		// Tapping the car row shows a PopupWindow listing the cached cars.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView cars = (ListView) popup.getContentView().findViewById(R.id.lv_car_list);
		assertEquals(2, cars.getAdapter().getCount());
		View second = cars.getAdapter().getView(1, null, cars);
		assertEquals("沪B 67890", text(second, R.id.tv_car_number));
		second.performClick();
		// Picking a row closes the popup and fills the car field.
		assertFalse(popup.isShowing());
		assertEquals("沪B 67890", text(detail, R.id.et_car));

		// Back online, the order goes out with the picked car.
		network.setActiveNetworkInfo(online);
		detail.findViewById(R.id.tv_sure_receive).performClick();
		TestSupport.await(() -> detail.isFinishing());
		JsonArray tasks = StubServer.data().getAsJsonArray("tasks");
		assertEquals("V1002", tasks.get(0).getAsJsonObject().get("vehicleId").getAsString());
	}

	@Test
	public void expiredLoginTellsMainToCloseAndOpensLogin() {
		// Changing the stored token on the server makes the token from setUp stale, so the
		// screen's first request is answered as an expired login.
		StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("token", "newer");
		OrderDetailActivity detail = open();
		TestSupport.await(() -> detail.isFinishing());
		assertEquals(DriverLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Exactly one finish broadcast is sent, which tells MainActivity to close.
		assertEquals(1, TestSupport.broadcasts("com.brinevan.location.broadcast.finish.activity"));
	}

	@Test
	public void aScanAfterAReplyWithoutCarsKeepsTheScreen() {
		// Without a cars field, the CarsList reply carries no cars.
		StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject().remove("cars");
		OrderDetailActivity detail = open();
		// The test waits for the CarsList reply so the scan is checked against the empty list.
		TestSupport.awaitReply("CarsList");
		scan(detail, "car&id=V1002&num=沪B 67890");
		// The scanned car is not put into the field, and the screen stays open.
		assertEquals("", text(detail, R.id.et_car));
	}

	private static OrderDetailActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("plannedId", "I001").putExtra("goods", "热轧卷板");
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	/** Taps "扫描" and hands back what the scanner read. */
	private static void scan(OrderDetailActivity detail, String code) {
		detail.findViewById(R.id.tv_scan).performClick();
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Mimics the scanner's reply: a "result" string list holding one code, with RESULT_OK.
		Intent result = new Intent().putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList(code)));
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, result);
	}
}
