package com.brinevan.logistics.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.brinevan.bgjxh.activity.R;

import java.util.Calendar;

// digitalclock 控件只能精准分钟，所以增加了他的秒数更新
public class CustomDigitalClock extends DigitalClock {
	private static final String TAG = "CustomDigitalClock";
	private static final boolean DEBUG = true;

	/** 开始时间到结束时间的时间差 */
	public static long distanceTime = 0L;

	Calendar mCalendar;

	private String mFormat;
	private FormatChangeObserver mFormatChangeObserver;
	private Runnable mTicker;
	private Handler mHandler;
	private long endTime;
	private long mRestTime;

	private boolean mTickerStopped = false;

	// 控制时间变化的接口监听器
	private ClockListener mClockListener;

	public Context mContext;

	@SuppressWarnings("deprecation")
	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initClock(context);
	}

	public CustomDigitalClock(Context context) {
		super(context);
		this.mContext = context;
		initClock(context);
	}

	/**
	 * The observer watches all of Settings.System, including descendants, so any system setting
	 * change recomputes mFormat, not only the 12/24-hour switch. It is registered while the clock
	 * is attached to a window.
	 */
	private void initClock(Context context) {

		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
	}

	/**
	 * The stop flag is cleared before the ticker starts, so a clock that was detached and then
	 * re-attached counts down again.
	 */
	@Override
	protected void onAttachedToWindow() {
		// 停止开关
		mTickerStopped = false;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				mFormatChangeObserver);
		try {
			mHandler = new Handler();

			/**
			 * requests a tick on the next hard-second boundary
			 */
			mTicker = new Runnable() {
				public void run() {
					// This flag ends the self-posting chain; detaching also removes a tick that
					// is already queued, so a quick re-attach does not start a second chain.
					if (mTickerStopped)
						return;
					long currentTime = System.currentTimeMillis();
					// 根据结束时间和当前时间计算倒计时
					// 结束时间去掉毫秒数
					distanceTime = endTime - currentTime;
					// Integer division truncates toward zero: 1500 ms gives 1 and -500 ms gives 0,
					// so the zero branch also covers up to a second past endTime.
					distanceTime /= 1000;
					// 还剩一秒钟
					if (distanceTime == mRestTime - 2) {
						mClockListener.remainOneSeconds();
					}

					if (distanceTime == 0) {
						setText("0:00:00:00");
						CustomDigitalClock.this.setTextColor(Color.WHITE);
						// 时间结束时(结束到达或结束装货)
						mClockListener.timeEnd();
						// This sets mTickerStopped and drops the observer. The tick below is still
						// posted once and then returns at the flag check, so timeEnd fires once per
						// attach.
						onDetachedFromWindow();
					} else if (distanceTime < 0) {
						setText("0:00:00:00");
						CustomDigitalClock.this.setTextColor(Color.WHITE);
						mClockListener.timeEnd();
						onDetachedFromWindow();
					} else {
						setText(dealTime(distanceTime, mContext));
					}

					invalidate();
					long now = SystemClock.uptimeMillis();
					// Aligns to the next whole uptime second: now 12345 gives 13000, and now 12000
					// also gives 13000.
					long next = now + (1000 - now % 1000);

					mHandler.postAtTime(mTicker, next);
				}
			};
			// The first tick runs synchronously so text shows at once. Only this first run is
			// inside the catch; later ticks run from the handler outside it.
			mTicker.run();
		} catch (Exception e) {
		}
	}

	/**
	 * 统一处理时间
	 * 
	 * @param distance
	 *            剩余秒数
	 * @return 格式化后的倒计时文字
	 */
	public static Spanned dealTime(long distance, Context context) {

		// 得到的字符串
		StringBuffer returnString = new StringBuffer();
		// 天 （24小时）
		long day = distance / (60 * 60 * 24);
		// 时 （60分钟）-天
		long hour = (distance % (60 * 60 * 24)) / (60 * 60);
		// 分钟
		long minute = ((distance % (60 * 60 * 24)) % (60 * 60)) / (60);
		// 秒
		long second = ((distance % (60 * 60 * 24)) % (60 * 60)) % (60);
		// 自定义拼接
		String day_String = String.valueOf(day);
		// Example: 90061 s gives day 1, hour 1, minute 1, second 1, shown as "1:01:01:01". 125 s
		// gives "02:05", and the day and hour parts are dropped.
		String hours_String = timeStrFormat(String.valueOf(hour));
		String minutes_String = timeStrFormat(String.valueOf(minute));
		String seconds_String = timeStrFormat(String.valueOf(second));
		// 时间差小于1天
		if (day < 1) {
			// 时间差小于1小时
			if (hour < 1) {
				// 分钟：秒
				returnString.append(minutes_String).append(":").append(seconds_String).append(
						"");
			} else {
				// 时：分钟：秒
				returnString.append(hours_String).append(":").append(minutes_String).append(":").append(seconds_String).append(
						"");
			}
		} else {
			// 天：时：分钟：秒
			returnString.append(day_String).append(":").append(hours_String)
					.append(":").append(minutes_String).append(":").append(
							seconds_String).append("");
		}

		String strT = returnString.toString();

		Spanned str = Html.fromHtml(strT);
		// Indices 0-3 are coloured whatever the layout. The shortest result, "00:00", still has
		// five characters, so index 3 always exists.
		changeColor(context, str, 0);
		changeColor(context, str, 1);
		changeColor(context, str, 2);
		return changeColor(context, str, 3);

	}

	/**
	 * 改变文字中固定位置字符的颜色
	 * 
	 * @param index
	 *            指定位置
	 * @return
	 */
	public static Spanned changeColor(Context context, Spanned str, int index) {
		// The cast needs str to also be Spannable; a Spanned that is not Spannable throws
		// ClassCastException. Index -1 skips colouring.
		if (index != -1) {
			((Spannable) str).setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.white_general)), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return str;
	}

	/**
	 * 处理日期时间中一位数的字符串 自动补零
	 * 
	 * @param value
	 * @return
	 */
	private static String timeStrFormat(String value) {
		// Only one-character values are padded: "5" becomes "05" and "12" is unchanged.
		switch (value.length()) {
			case 1:
				value = "0" + value;
				break;
		}
		return value;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	/**
	 * 设置结束时间，用于得到时间差
	 * 
	 * @param endTime
	 */
	public void setEndTime(long endTime, long restTime) {
		// endTime is compared with System.currentTimeMillis(), so it is epoch milliseconds.
		// restTime is compared with whole seconds, and a new endTime applies from the next tick.
		this.endTime = endTime;
		mRestTime = restTime;
	}

	/**
	 * Update the time when the time format changes.
	 */
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	private final static String m12 = "h:mm aa";

	private final static String m24 = "k:mm";

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	/**
	 * Both callbacks run on the thread that attached the view, through the Handler created there.
	 */
	public interface ClockListener {
		// 时间到了
		public void timeEnd();

		// 剩余1秒钟时回调此接口
		public void remainOneSeconds();

	}
}
