/*
 * Exercises views outside any screen by building them in a bare activity and driving them as a
 * caller would. It covers two CircleButton classes from different packages fed the same
 * attributes, an AlphabetScrollBar reporting the letter under a press, a CustomDigitalClock
 * counting down to an end time, and GeneralDialogPhoto with its title, label and three buttons.
 * Drawing is checked by recording Canvas calls into lists, touches by dispatching MotionEvents,
 * and timing by idling the main looper for set durations.
 */
package com.brinevan.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The views and the photo dialog that no screen uses yet, driven as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class SpareViewsTest {

	@Test
	public void circleButtonsTakeTheirAttributesAndOnlyPressesInsideTheCircle() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Colour, ring width, text, text size and text colour are given as raw strings, which the
		// buttons parse.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.cb_color, "#FF0000")
				.addAttribute(R.attr.cb_pressedRingWidth, "6px")
				.addAttribute(R.attr.cb_text, "GO")
				.addAttribute(R.attr.cb_textSize, "20px")
				.addAttribute(R.attr.cb_textColor, "#00FF00")
				.build();
		CircleButton button = new CircleButton(activity, attrs);
		assertEquals("GO", button.getText());
		checkCircleButton(activity, button);
		// The second CircleButton class must accept the same attributes and pass the same drawing
		// and touch checks.
		com.brinevan.driver.ui.CircleButton other = new com.brinevan.driver.ui.CircleButton(activity, attrs);
		assertEquals("GO", other.getText());
		checkCircleButton(activity, other);

		// A longer label keeps its baseline: it is centred by the text's height, not its width.
		float baseline = textBaseline(other);
		other.setText("GOGOGO");
		assertEquals(baseline, textBaseline(other), 0f);
	}

	private static float textBaseline(ImageView button) {
		final float[] baseline = new float[1];
		// The Canvas subclass keeps the y of the last drawText call, which is the text's baseline.
		button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				baseline[0] = y;
			}
		});
		return baseline[0];
	}

	/** Draws a 100x100 button, then taps its centre (a click) and its corner (ignored). */
	private static void checkCircleButton(Activity activity, ImageView button) {
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(button, new FrameLayout.LayoutParams(100, 100));
		// Setting the content and idling the main looper runs layout, so the button has its
		// 100x100 size before it is drawn.
		activity.setContentView(frame);
		shadowOf(Looper.getMainLooper()).idle();
		final List<Object> drawn = new ArrayList<Object>();
		button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				// The colour is ORed with 0xFF000000 so only its RGB part is compared, while the
				// alpha is checked on its own.
				drawn.add(Arrays.asList(cx, cy, radius, paint.getColor() | 0xFF000000, paint.getAlpha()));
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(Arrays.asList(text, paint.getColor(), paint.getTextSize()));
			}
		});
		// The circle is the colour at alpha 70; the text has its own colour and size.
		assertEquals(Arrays.asList(Arrays.asList(50f, 50f, 50f, Color.RED, 70),
				Arrays.asList("GO", Color.GREEN, 20f)), drawn);

		final int[] clicks = new int[1];
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		// (50, 60) lies 10 from the centre, inside the radius, so the press is taken and clicks
		// once.
		assertTrue(tap(button, 50, 60));
		assertEquals(1, clicks[0]);
		// (8, 8) lies about 59 from the centre, beyond radius 50, so the down is refused and no
		// click is counted.
		assertFalse(tap(button, 8, 8));
		assertEquals(1, clicks[0]);
	}

	private static boolean tap(View view, float x, float y) {
		// Down at time 0 and up at time 10 make a short tap. The down's return value says whether
		// the view took the gesture.
		boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click that View posts when the up event arrives.
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	@Test
	public void alphabetScrollBarReportsAndShowsTheLabelUnderAPress() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AlphabetScrollBar bar = new AlphabetScrollBar(activity);
		bar.setAlphabet(new String[] { "A", "B", "C", "D" });
		TextView notice = new TextView(activity);
		notice.setVisibility(View.INVISIBLE);
		bar.setTextView(notice);
		final List<String> reported = new ArrayList<String>();
		bar.setOnTouchBarListener(new AlphabetScrollBar.OnTouchBarListener() {
			@Override
			public void onTouch(String chooseStr) {
				reported.add(chooseStr);
			}
		});
		// A 400 px bar with four letters gives 100 px per slot, so y = 150 falls in slot 1, which
		// is B.
		bar.layout(0, 0, 40, 400);

		// onTouchEvent is called directly on the laid-out bar, with no dispatch through a parent.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
		assertEquals(Arrays.asList("B"), reported);
		assertEquals("B", notice.getText().toString());
		assertEquals(View.VISIBLE, notice.getVisibility());
		bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 150, 0));
		assertEquals(View.INVISIBLE, notice.getVisibility());

		// Below the last slot: nothing is reported or shown.
		bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 20, 400, 0));
		assertEquals(Arrays.asList("B"), reported);
		assertEquals(View.INVISIBLE, notice.getVisibility());
	}

	@Test
	public void digitalClockCountsDownAndEndsAtZero() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// dealTime formats seconds. 125 is 2 min 5 s as mm:ss, 3725 adds an hour as hh:mm:ss, and
		// 90061 is 1 day, 1 h, 1 min and 1 s, with the day count first.
		assertEquals("02:05", CustomDigitalClock.dealTime(125, activity).toString());
		assertEquals("01:02:05", CustomDigitalClock.dealTime(3725, activity).toString());
		assertEquals("1:01:01:01", CustomDigitalClock.dealTime(90061, activity).toString());

		CustomDigitalClock clock = new CustomDigitalClock(activity);
		final int[] ends = new int[1];
		clock.setClockListener(new CustomDigitalClock.ClockListener() {
			@Override
			public void timeEnd() {
				ends[0]++;
			}

			@Override
			public void remainOneSeconds() {
			}
		});
		// An end just under 126 seconds ahead displays as 02:05 after the first tick.
		clock.setEndTime(System.currentTimeMillis() + 125990, 0);
		// Attaching the clock starts its countdown, and idling the looper runs the first tick.
		activity.setContentView(clock, new ViewGroup.LayoutParams(200, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("02:05", clock.getText().toString());
		assertEquals(0, ends[0]);

		// An end of now is reached by the next tick: the text turns to 0:00:00:00 and timeEnd
		// fires once.
		clock.setEndTime(System.currentTimeMillis(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("0:00:00:00", clock.getText().toString());
		assertEquals(1, ends[0]);
		// Three more seconds bring no further timeEnd call, so the countdown stops once it has
		// ended.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(1, ends[0]);
	}

	@Test
	public void digitalClockReattachedKeepsOneTickerAndDetachedDropsItsObserver() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		CustomDigitalClock clock = new CustomDigitalClock(activity);
		final int[] ticks = new int[1];
		// Each countdown tick sets a text with days, "d:hh:mm:ss", unlike DigitalClock's own "k:mm".
		clock.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only text with four colon-separated parts, the countdown format, is counted.
				if (s.toString().split(":").length == 4)
					ticks[0]++;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A two-day end keeps the countdown running throughout the test.
		clock.setEndTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2), 0);
		frame.addView(clock);
		frame.removeView(clock);
		frame.addView(clock);
		// Each attach sets the countdown text once, so two attaches give 2.
		assertEquals(2, ticks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// One second later exactly one more tick arrives, so re-attaching left a single ticker
		// running.
		assertEquals(3, ticks[0]);

		frame.removeView(clock);
		// After the final detach, no observer remains on the Settings.System Uri.
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}

	@Test
	public void photoDialogShowsTitleLabelAndThreeButtons() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		GeneralDialogPhoto dialog = new GeneralDialogPhoto(activity, R.style.Theme_GeneralDialog);
		dialog.setTitle("上传照片");
		// setImage sets both the top label's text and its background.
		dialog.setImage(R.drawable.bg_circle_shape_blue, "请选择照片来源");
		final List<String> clicked = new ArrayList<String>();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add(((TextView) v).getText().toString());
			}
		};
		dialog.showFirstButton("拍照", listener);
		dialog.showSecondButton("相册", listener);
		dialog.showThreeButton("取消", listener);
		dialog.show();

		assertEquals("上传照片", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		TextView label = (TextView) dialog.findViewById(R.id.tv_photo_top);
		assertEquals("请选择照片来源", label.getText().toString());
		assertNotNull(label.getBackground());
		dialog.findViewById(R.id.tv_first_text).performClick();
		dialog.findViewById(R.id.tv_second_text).performClick();
		dialog.findViewById(R.id.tv_three_text).performClick();
		// The listener records each clicked view's own text, so this order shows each button got
		// its label and the listener.
		assertEquals(Arrays.asList("拍照", "相册", "取消"), clicked);
	}
}
