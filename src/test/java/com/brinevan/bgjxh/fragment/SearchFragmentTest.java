/*
 * Robolectric tests of the output page, reached through the main screen's search tab. signedTasks
 * appends signed tasks to the stub before the page opens. openOutputPage logs in, builds
 * MainActivity and switches tabs, and rows() unwraps the list adapter so counts leave out the
 * header and footer. The first test checks the total, the row fields, newest-first order, paging
 * by pullUp, the last-page rule and a reload from page one on return. The second covers a driver
 * with no signed tasks.
 */
package com.brinevan.bgjxh.fragment;

import static com.brinevan.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.ui.XListView;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The output page (我的产值): total and paging of the signed tasks. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	/**
	 * Set by openOutputPage; every test calls it before using main or list.
	 */
	private MainActivity main;
	private XListView list;

	@Before
	public void setUp() {
		StubServer.reset();
	}

	/** Gives driver01 n signed tasks: task i weighs i tonnes at 2.50, signed at minute i. */
	private static void signedTasks(int n) {
		// Tasks are appended to the seeded array, not replacing it.
		JsonArray tasks = StubServer.data().getAsJsonArray("tasks");
		for (int i = 1; i <= n; i++) {
			JsonObject t = new JsonObject();
			t.addProperty("seq", i);
			t.addProperty("taskId", "T" + i);
			// User id "1001" ties the tasks to the driver01 login, whose driveruserId is "1001" in
			// AppStartTest.
			t.addProperty("userId", "1001");
			t.addProperty("goodsName", "热轧卷板");
			t.addProperty("startAddr", "宝山钢厂");
			t.addProperty("endAddr", "码头" + i);
			t.addProperty("price", "2.50");
			t.addProperty("weight", String.valueOf(i));
			t.addProperty("signed", true);
			// Sign times grow with i, so task 12 is the newest and comes first.
			t.addProperty("signTime", i * 60000L);
			t.addProperty("signDate", String.format("2024-05-06 10:%02d", i));
			tasks.add(t);
		}
	}

	private void openOutputPage(String user, String password) {
		TestSupport.login(user, password);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linear_search).performClick();
		list = (XListView) main.findViewById(R.id.lv_search_list);
	}

	private ListAdapter rows() {
		// The list's adapter wraps the fragment's own adapter with header and footer rows; the
		// wrapped one counts task rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A finger drags the list's end upward and lets go. */
	private void pullUp() {
		// Selecting the last row and idling the looper lays the list out at its end before the
		// touches.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 60, 0));
		// The finger moves 240 px upward, from y 300 to y 60, in 50 ms steps, and lifts at y 60.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 60, 0));
	}

	@Test
	public void twoPagesOfSignedTasksThenTheLastPageRule() {
		signedTasks(12);
		openOutputPage("driver01", "123456");
		// The first page holds ten rows.
		TestSupport.await(() -> rows().getCount() == 10);
		// 2.50 x (1 + 2 + ... + 12)
		assertEquals("195.00", text(main, R.id.tv_total_money));
		View first = rows().getView(0, null, list);
		assertEquals("热轧卷板", text(first, R.id.tv_goods));
		assertEquals("宝山钢厂", text(first, R.id.tv_start_address));
		assertEquals("码头12", text(first, R.id.tv_end_address));
		// Weight and price are joined by a full-width comma and a space.
		assertEquals("12， 2.50", text(first, R.id.tv_weight));
		// 12 tonnes × 2.50 = 30.00.
		assertEquals("30.00", text(first, R.id.tv_money));
		assertEquals("2024-05-06 10:12", text(first, R.id.tv_time));
		assertEquals("T12", text(first, R.id.tv_waybill));

		pullUp();
		TestSupport.await(() -> rows().getCount() == 12);
		// Page one held T12 down to T3, and page two appends T2 and T1.
		assertEquals("T3", text(rows().getView(9, null, list), R.id.tv_waybill));
		assertEquals("T1", text(rows().getView(11, null, list), R.id.tv_waybill));

		// Page 2 of 2 is the last: a pull up says so and sends nothing (no request, no progress).
		Dialog progress = ShadowDialog.getLatestDialog();
		pullUp();
		assertEquals("已到最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
		// Idling lets any work the pull posted run before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, rows().getCount());

		// Shown again after another tab, the page reloads from page 1.
		main.findViewById(R.id.linear_order).performClick();
		main.findViewById(R.id.linear_search).performClick();
		// Ten rows again, starting with T12, show the page went back to page one instead of
		// keeping twelve rows.
		TestSupport.await(() -> rows().getCount() == 10);
		assertEquals("T12", text(rows().getView(0, null, list), R.id.tv_waybill));
	}

	@Test
	public void noSignedTasksShowsZeroTotal() {
		openOutputPage("driver02", "654321");
		// The progress dialog closing marks the reply's arrival, since no rows are expected to
		// wait for.
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0.00", text(main, R.id.tv_total_money));
		assertEquals(0, rows().getCount());
	}
}
