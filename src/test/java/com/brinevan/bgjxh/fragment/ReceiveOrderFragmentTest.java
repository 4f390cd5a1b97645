/*
 * Robolectric tests of the orders tab of the main screen, each starting from a reset stub server
 * and a logged-in driver. Each test builds MainActivity and polls with TestSupport.await until the
 * asynchronous load has filled the XListView. It then checks the header texts, the rows, the
 * preferences and the instruction array cached in ACache under LIST_KEY. The first test also taps
 * the duty switch twice and drives a pull-to-refresh with synthetic touch events. The second
 * reuses what an online start cached to check an offline start, and the third checks the empty
 * note.
 */
package com.brinevan.bgjxh.fragment;

import static com.brinevan.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.ui.XListView;
import com.brinevan.logistics.util.ACache;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiveOrderFragmentTest {
	/**
	 * ACache key holding the JSON array of open instructions; its length is the row count minus
	 * the header and footer rows.
	 */
	private static final String LIST_KEY = "com.brinevan.brinevan.bgjxh.order_list";
	/**
	 * Preference key for the duty state, kept as a string: "10" after going on duty and "20" after
	 * going off, as the toggle asserts below show.
	 */
	private static final String WORK_TYPE = "com.brinevan.brinevan.bgjxh.cache.user.work.type";

	@Before
	public void setUp() {
		// Restores the stub's seed before logging in, because the tests change its data in place,
		// for example by closing instructions or changing workType.
		StubServer.reset();
		TestSupport.login("driver01", "123456");
	}

	@Test
	public void ordersTabShowsDriverAndOpenInstructionsTogglesDutyAndRefreshes() {
		// setup() runs create, start and resume, but the list and name arrive asynchronously,
		// which is why the next check polls instead of asserting at once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final XListView list = (XListView) main.findViewById(R.id.lv_money_list);
		final TextView name = (TextView) main.findViewById(R.id.tv_user_name);
		// header row + 4 open instructions + footer row
		TestSupport.await(() -> "张师傅，".equals(name.getText().toString()) && list.getCount() == 6);
		// page(list) climbs two parents from the list to the view that also holds the title bar
		// and header texts.
		assertEquals("接单", text(page(list), R.id.tv_title_content));
		assertEquals("0.0小时", headerText(main, R.id.tv_work_time));
		assertEquals("0次", headerText(main, R.id.tv_car_number));
		assertEquals("0吨", headerText(main, R.id.tv_work_weight));
		assertEquals("张师傅", prefs("com.brinevan.brinevan.bgjxh.cache.user.name"));
		// Position 0 is the header row, so position 1 is the first instruction.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("热轧卷板", text(row, R.id.tv_goods));
		assertEquals("宝山钢厂一号成品库", text(row, R.id.tv_start_address));
		assertEquals("外高桥港区四期码头", text(row, R.id.tv_end_address));
		// Four cached instructions match the six list rows minus the header and footer.
		assertEquals(4, ACache.get(main).getAsJSONArray(LIST_KEY).length());

		// Off duty (20) in the seed: a tap goes on duty, a second one off again.
		final TextView duty = (TextView) main.findViewById(R.id.tv_work);
		// getCreatedFromResId names the drawable resource the background came from; gray goes with
		// the seeded off-duty state.
		assertEquals(R.drawable.bg_circle_shape_gray, shadowOf(duty.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.liner_work).performClick();
		// The toggle reaches the stub before the preference changes, so the test waits on the
		// preference and only then reads the stub's driver record.
		TestSupport.await(() -> "10".equals(prefs(WORK_TYPE)));
		assertEquals("10", driver().get("workType").getAsString());
		assertEquals(R.drawable.bg_circle_shape_blue, shadowOf(duty.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.liner_work).performClick();
		TestSupport.await(() -> "20".equals(prefs(WORK_TYPE)));
		assertEquals("20", driver().get("workType").getAsString());
		assertEquals(R.drawable.bg_circle_shape_gray, shadowOf(duty.getBackground()).getCreatedFromResId());

		// A pull down at the top arms the header; the release reloads the list.
		StubServer.data().getAsJsonArray("instructions").get(0).getAsJsonObject().addProperty("open", false);
		TextView hint = (TextView) list.findViewById(R.id.header_hint_text);
		// Moves from y 50 to y 400 in four steps of 87.5 px (137.5, 225, 312.5, 400), far enough
		// for the header to show its release hint.
		drag(list, 50, 400);
		assertEquals("松开刷新数据", hint.getText().toString());
		lift(list, 400);
		// The loading text appears as soon as the finger lifts, before the reload answers.
		assertEquals("正在加载...", hint.getText().toString());
		// Three open instructions plus the header and footer give five rows.
		TestSupport.await(() -> list.getCount() == 5);
		assertEquals("下拉刷新", hint.getText().toString());
		// With the first instruction closed, the former second one now sits at position 1.
		assertEquals("冷轧薄板", text(list.getAdapter().getView(1, null, list), R.id.tv_goods));
		assertEquals(3, ACache.get(main).getAsJSONArray(LIST_KEY).length());
	}

	@Test
	public void offlineTabShowsCachedHeaderAndList() {
		// An online start first fills ACache and the saved name, which the offline start below
		// reads back.
		final MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> ((XListView) online.findViewById(R.id.lv_money_list)).getCount() == 6
				&& "张师傅".equals(prefs("com.brinevan.brinevan.bgjxh.cache.user.name")));
		// Finishing the online activity leaves the offline one as the only screen under test.
		online.finish();

		// A null active network makes the app find no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.lv_money_list);
		TestSupport.await(() -> true);
		assertEquals("张师傅，", headerText(main, R.id.tv_user_name));
		assertEquals("0次", headerText(main, R.id.tv_car_number));
		// Six rows, as in the online start, show the list was rebuilt from the cache.
		assertEquals(6, list.getCount());
		assertEquals("螺纹钢", text(list.getAdapter().getView(3, null, list), R.id.tv_goods));
		// Besides showing the cached data, the app reports the missing connection with this toast.
		assertTrue(ShadowToast.showedToast(Constants.NET_NOT_CONNECTED));
	}

	@Test
	public void noOpenInstructionShowsTheEmptyNote() {
		// Closes all four seeded instructions, so the server has none to return.
		for (int i = 0; i < 4; i++) {
			StubServer.data().getAsJsonArray("instructions").get(i).getAsJsonObject().addProperty("open", false);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View empty = main.findViewById(R.id.tv_no_list);
		TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
		// Only the header and footer rows remain.
		assertEquals(2, ((XListView) main.findViewById(R.id.lv_money_list)).getCount());
		// An empty array is stored under LIST_KEY, not left absent.
		assertEquals(0, ACache.get(main).getAsJSONArray(LIST_KEY).length());
	}

	/** A finger put down at fromY and moved to toY. */
	private static void drag(View v, float fromY, float toY) {
		touch(v, MotionEvent.ACTION_DOWN, fromY);
		// Four MOVE events, each a quarter of the way; for 50 to 400 they land at 137.5, 225,
		// 312.5 and 400.
		for (int i = 1; i <= 4; i++) {
			touch(v, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 4);
		}
	}

	private static void lift(View v, float y) {
		touch(v, MotionEvent.ACTION_UP, y);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime; x is fixed at 100 and the meta
		// state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	private static View page(View list) {
		return (View) list.getParent().getParent();
	}

	/**
	 * Reads a header text through the page view rather than the activity, using the same
	 * two-parent climb as page.
	 */
	private static String headerText(MainActivity main, int id) {
		return text(page(main.findViewById(R.id.lv_money_list)), id);
	}

	/**
	 * Reads through the app's PrefsUtils singleton, so the test sees the same store the app
	 * writes.
	 */
	private static String prefs(String key) {
		return PrefsUtils.getInstance().getValueFromKey(key);
	}

	/**
	 * The stub's first seeded driver record, whose workType the duty toggle updates on the server.
	 */
	private static JsonObject driver() {
		return StubServer.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
	}
}
