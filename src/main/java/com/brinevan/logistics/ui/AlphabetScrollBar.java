/*
 * Vertical index bar that splits its height into equal slices, one per label, and draws each label
 * centred in its slice; the labels default to "1" to "4". A press picks the slice under the
 * finger, reports its label to the listener, shows it in an optional notice TextView and
 * highlights the slice. Release or cancel clears the highlight and hides the notice. Sliding does
 * not change the selection, since moves are ignored.
 */
package com.brinevan.logistics.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class AlphabetScrollBar extends View {

	/* 画笔 */
	private Paint mPaint = new Paint();
	/* 字母 */
	private String[] mAlphabet = new String[] { "1", "2", "3", "4" };

	/**
	 * Index of the highlighted slice, or -1 when none; a press past either end can leave an
	 * out-of-range value, which onDraw simply never matches.
	 */
	private int mCurPosIdx = -1;
	/* 记录老的字母 */
	private int mOldPosIdx = -1;

	/* 触摸监听 */
	private OnTouchBarListener mTouchListener;

	private int mIntColor = Color.rgb(153, 200, 72);
	/*正在访问*/
	private boolean mPressed;
	
	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public AlphabetScrollBar(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**根据手机的分辨率从 px(像素) 的单位 转成为 dp*/
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds: 50px at density 3 is 16.67, plus 0.5 gives 17dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**根据手机的分辨率从 dp 的单位 转成为 px(像素)*/
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 30dp at density 1.5 is 45, plus 0.5, truncated to 45px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**获取默认的单个字母所占高度*/
	public int getDefOneHeight() {
		return dip2px(super.getContext(), 30);
	}

	public void setintColor(int intColor) {
		mIntColor = intColor;
	}

	/**设置字母排序*/
	public void setAlphabet(String[] alphabet) {
		mAlphabet = alphabet;
	}

	/**设置字母排序*/
	public void setAlphabet(int max) {
		// A max of 3 yields the labels "1", "2", "3".
		mAlphabet = new String[max];
		for (int i = 1; i <= max; i++) {
			mAlphabet[i - 1] = i + "";
		}
	}

	private TextView LetterNotice;

	public void setTextView(TextView LetterNotice) {
		this.LetterNotice = LetterNotice;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Text size is in pixels, so labels do not scale with screen density.
		int word_size = 50;

		int width = getWidth();
		int height = getHeight();

		// Integer division: a 1000px bar with 4 labels gives 250px slices, and any remainder is
		// left unused at the bottom.
		int singleLetterH = height / mAlphabet.length;

		for (int i = 0; i < mAlphabet.length; i++) {
			// 抗锯齿
			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(word_size);

			// 计算高度
			Paint pFont = new Paint();
			pFont.setTextSize(word_size);
			Rect rect = new Rect();
			// Only the first character is measured, and its height pushes the baseline below the
			// slice middle: slice 1 of 250px with 36px text puts the baseline at 250 + 125 + 36 =
			// 411.
			pFont.getTextBounds(mAlphabet[i], 0, 1, rect);
			// 字母居中
			float x = width / 2 - mPaint.measureText(mAlphabet[i]) / 2;
			//y坐标确定
			float y = (singleLetterH * i) + (singleLetterH / 2)
					+ rect.height();
			// Bottom edge of the slice, used for the highlight rectangle.
			float y1 = (singleLetterH * i) + (singleLetterH);
			if (i == mCurPosIdx) {
				// 画矩形和设置背景
				mPaint.setColor(Color.WHITE);
				mPaint.setFakeBoldText(true);// 字体小一点看上去很细
				Paint clearPaint = new Paint();
				clearPaint.setAntiAlias(true);
				clearPaint.setStyle(Paint.Style.FILL);
				clearPaint.setColor(mIntColor);
				canvas.drawRect(0, singleLetterH * i, width, y1, clearPaint);
			}
			//画字母
			canvas.drawText(mAlphabet[i], x, y, mPaint);
			// Reset so the bold and white settings of a highlighted slice do not carry into the
			// next label.
			mPaint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isCon = true;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			// The fraction of the height times the label count gives the slice: y 600 of 1000 with
			// 4 labels is 2.4, so index 2.
			mCurPosIdx = (int) ((event.getY() / getHeight()) * mAlphabet.length);
			if (null != mTouchListener) {
				if (mCurPosIdx < mAlphabet.length && mCurPosIdx >= 0) {
					mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
				}
				mOldPosIdx = mCurPosIdx;
			}
			if (null != LetterNotice && mCurPosIdx < mAlphabet.length && mCurPosIdx >= 0) {
				LetterNotice.setText(mAlphabet[mCurPosIdx]);
				LetterNotice.setVisibility(View.VISIBLE);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are consumed without updating, so the selection stays where the press began.
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (null != LetterNotice) {
				LetterNotice.setVisibility(View.INVISIBLE);
			}
			mPressed = false;
			mCurPosIdx = -1;
			invalidate();
			break;
		default:
			// Other actions go to the base View handling.
			isCon = super.onTouchEvent(event);
			break;
		}
		return isCon;
	}

	/** 
	 * 触摸监听接口
	 */
	public interface OnTouchBarListener {
		void onTouch(String chooseStr);
	}

	public void setOnTouchBarListener(OnTouchBarListener mTouchListener) {
		this.mTouchListener = mTouchListener;
	}

	public boolean ismPressed() {
		return mPressed;
	}

	public int getmCurPosIdx() {
		return mCurPosIdx;
	}

	public int getmOldPosIdx() {
		return mOldPosIdx;
	}

}
