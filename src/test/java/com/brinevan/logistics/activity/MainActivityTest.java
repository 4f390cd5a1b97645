/*
 * Drives the main screen under Robolectric against a freshly reset stub server with a logged-in
 * user. Each test gets a new activity from setUp, and tearDown waits for the requests that
 * activity started. The tests check three things: each bottom item selects its pager page and
 * recolours every label and icon, the location-refresh broadcast shows no toast, and a second back
 * press finishes the screen.
 */
package com.brinevan.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The four arrays are parallel by page index: item i, its label, its icon and its selected
	 * drawable all belong to pager page i.
	 */
	private static final int[] ITEMS = { R.id.linear_qiangdan, R.id.linear_my_task, R.id.linear_search, R.id.linear_order };
	private static final int[] LABELS = { R.id.tv_qiangdan, R.id.tv_my_task, R.id.tv_search, R.id.tv_my };
	private static final int[] ICONS = { R.id.iv_order, R.id.iv_task, R.id.iv_search, R.id.iv_my };
	private static final int[] SELECTED = { R.drawable.qiangdanselect, R.drawable.icon_select_two,
			R.drawable.icon_search_pressed, R.drawable.myselect };
	private MainActivity activity;

	@Before
	public void setUp() {
		// The stub is cleared before the login, so the login and the screen's first loads start
		// from the stub's initial data.
		StubServer.reset();
		TestSupport.login("driver01", "123456");
		// setup() takes the activity through create, start and resume, so the screen's own loads
		// have already begun when a test body runs.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The main screen's own loads finish here, so their replies cannot land in the next test. */
	@After
	public void tearDown() throws InterruptedException {
		TestSupport.joinRequests();
	}

	@Test
	public void bottomItemsSelectTheirPages() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		String[] names = { "接单", "任务", "我的产值", "我的" };
		int blue = activity.getResources().getColor(R.color.font_new_bule);
		int grey = activity.getResources().getColor(R.color.font_body_one);
		// Going from page 3 down to 0 makes each click select a different page from the one before
		// it.
		for (int i = 3; i >= 0; i--) {
			activity.findViewById(ITEMS[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < 4; j++) {
				TextView label = (TextView) activity.findViewById(LABELS[j]);
				assertEquals(names[j], label.getText().toString());
				// Only the clicked item (i == j) is blue. The other three labels must be grey, and
				// their text must stay unchanged.
				assertEquals(i == j ? blue : grey, label.getCurrentTextColor());
				int icon = shadowOf(((ImageView) activity.findViewById(ICONS[j])).getBackground()).getCreatedFromResId();
				// getCreatedFromResId gives the resource the background drawable was loaded from.
				// Only the clicked item may show its selected drawable.
				assertEquals(i == j, icon == SELECTED[j]);
			}
		}
	}

	@Test
	public void broadcastsShowNoToast() {
		// Counting from the current total, rather than from zero, ignores any toast shown while
		// the screen was loading.
		int shown = ShadowToast.shownToastCount();
		activity.sendBroadcast(new Intent("com.brinevan.logistics.broadcast.refresh.location"));
		// The broadcast reaches its receiver through the main looper, so idling it first makes the
		// comparison meaningful.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void backTwiceExits() {
		// The first press only warns, with the app name appended to the exit text, and leaves the
		// activity open.
		pressBack();
		assertEquals(activity.getString(R.string.double_back_exit_toast) + activity.getString(R.string.app_name),
				ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	/**
	 * A full press is a down event followed by an up event, both dispatched the way the system
	 * delivers them.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
