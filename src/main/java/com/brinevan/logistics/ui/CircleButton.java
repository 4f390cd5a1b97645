/*
 * ImageView drawn as a translucent filled circle, with optional centred text, an optional spinning
 * arc, and the image on top. onSizeChanged fixes the centre and radius that onDraw and the touch
 * test both use, so these values are set only after the first layout. The arc is driven by
 * rollAnimator through setAnimationRoll and is drawn only while that animator runs;
 * setRollAnimator must run first to create its paint. pressedAnimator drives animationProgress
 * between zero and the ring width. Presses that start outside the circle are refused.
 */
package com.brinevan.logistics.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brinevan.bgjxh.activity.R;

public class CircleButton extends ImageView {
	/**
	 * Ring width in dp, converted to pixels in init unless the layout supplies one.
	 */
	private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
	private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;
	/**
	 * Alpha given to both circle paints whatever the chosen colour's own alpha.
	 */
	private static final int PRESSED_RING_ALPHA = 70;
	/**
	 * Amount added to each colour channel to make the pressed colour.
	 */
	private static final int PRESSED_COLOR_LIGHTUP = 10;
	/** 按钮默认颜色 */
	private int defaultColor = 0;
	/** 按钮圆 */
	private Paint circlePaint;
	/** 外轮廓 */
	private Paint focusPaint;
	private boolean isDraw = false;
	/** 按钮中心X */
	private int centerX;
	/** 按钮中心Y */
	private int centerY;
	/** 外圈 */
	private int outerRadius;
	/** 圈圈半径 */
	private int pressedRingRadius;
	/** 圈圈宽度 */
	private int pressedRingWidth;
	/** 按下颜色 */
	private int pressedColor;
	/** 过度动画Imatater */
	private ObjectAnimator pressedAnimator;
	/** view是否按下 */
	private boolean blnPress = false;
	/** 按钮文字 */
	private String text;
	/** 字体尺寸 */
	private float textSize = 10;
	/** 字体颜色 */
	private int textColor;
	/** 字体画笔 */
	private Paint textPaint = new Paint();

	public CircleButton(Context context) {
		super(context);
		init(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect rect = null;
		if (text != null && !"".equals(text.trim())) {
			rect = new Rect();
			// Only the first character is measured; its height shrinks the arc's box and centres
			// the text.
			textPaint.getTextBounds(text, 0, 1, rect);
		}
		// Radius is half the smaller side, so a wide button's circle is not clipped.
		canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);
		if (doRoll) {
			// The arc box is built once and cached, so later size changes do not move it. It spans
			// 40% of each half-size around the centre, shrunk by half the text height on each
			// side: a 200px square with 20px text gives left 100 - 40 + 10 = 70 and right 130.
			if (oval == null) {
				float textH = 0;
				if (rect != null) {
					textH = rect.height();
				}
				oval = new RectF();
				oval.left = width / 2 - width / 2 * 0.4f + textH * 0.5f;
				oval.top = height / 2 - height / 2 * 0.4f + textH * 0.5f;
				oval.right = width / 2 + width / 2 * 0.4f - textH * 0.5f;
				oval.bottom = height / 2 + height / 2 * 0.4f - textH * 0.5f;
			}
			canvas.drawArc(oval, startRoll, animationRoll, false,
					rollPaint);
			// The start angle accumulates the current sweep each frame, so the arc's start
			// advances as it grows.
			startRoll += animationRoll;
		}
		if (text != null && !"".equals(text.trim())) {
			float x = width / 2 - textPaint.measureText(text) / 2;
			// Baseline is the centre plus half the first character's height, which roughly centres
			// the text vertically.
			float y = height / 2 + rect.height() / 2;
			canvas.drawText(text, x, y, textPaint);
		}
		// The base drawing runs last, so the image is drawn over the circle and text.
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		outerRadius = Math.min(w, h) / 2;
		// Ring radius sits one and a half ring widths inside the edge: outer 100 with width 12
		// gives 100 - 12 - 6 = 82.
		pressedRingRadius = outerRadius - pressedRingWidth - pressedRingWidth
				/ 2;
	}

	private float animationProgress;

	public float getAnimationProgress() {
		return animationProgress;
	}

	/**
	 * ObjectAnimator finds this setter by the property name "animationProgress", so renaming it
	 * breaks pressedAnimator; invalidate redraws each frame.
	 */
	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		invalidate();
	}

	public void setColor(int color) {
		this.defaultColor = color;
		this.pressedColor = getHighlightColor(color, PRESSED_COLOR_LIGHTUP);
		circlePaint.setColor(defaultColor);
		// Alpha is set after the colour, so it overrides the alpha carried in color.
		circlePaint.setAlpha(PRESSED_RING_ALPHA);
		focusPaint.setColor(defaultColor);
		focusPaint.setAlpha(PRESSED_RING_ALPHA);
		invalidate();
	}

	@SuppressLint("NewApi")
	private void hidePressedRing() {
		pressedAnimator.setFloatValues(pressedRingWidth, 0f);
		pressedAnimator.start();
	}

	@SuppressLint("NewApi")
	private void showPressedRing() {
		// Starting from the current progress lets a show interrupt a hide without jumping.
		pressedAnimator.setFloatValues(animationProgress, pressedRingWidth);
		pressedAnimator.start();
	}

	@SuppressLint("NewApi")
	private ObjectAnimator rollAnimator;

	@SuppressLint("NewApi")
	private void rollPress() {
		// Starts only if not already started, so repeated calls do not restart a spin in progress.
		boolean is = rollAnimator.isStarted();
		if (!is) {
			rollAnimator.start();
		}
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs) {
		setFocusable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		setClickable(true);
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		focusPaint.setStyle(Paint.Style.STROKE);
		// 4dp becomes 8px at density 2.
		pressedRingWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PRESSED_RING_WIDTH_DIP,
				getResources().getDisplayMetrics());
		int color = Color.TRANSPARENT;
		if (attrs != null) {
			// Values are read by index into R.styleable.CircleButton as colour, ring width, text,
			// text size and text colour, so they depend on the order that styleable declares. Text
			// colour defaults to the button colour.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CircleButton);
			color = a.getColor(0, color);
			pressedRingWidth = (int) a.getDimension(
					1,
					pressedRingWidth);
			textColor = a.getColor(4, color);
			text = a.getString(2);
			textSize = a.getDimension(3,
					textSize);
			a.recycle();
		}
		// Without attributes textColor is still 0, a fully transparent colour.
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setFakeBoldText(true);
		setColor(color);
		// Drives setAnimationRoll from 0 to 360, over one second until setRollAnimator gives
		// another duration.
		rollAnimator = ObjectAnimator.ofFloat(this, "animationRoll", 0, 360);
		rollAnimator.setDuration(1000);
		rollAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				doRoll = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The start angle resets so the next spin begins from zero.
				startRoll = 0;
				doRoll = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// Set after the attributes are read so a ring width from the layout takes effect.
		focusPaint.setStrokeWidth(pressedRingWidth);
		final int pressedAnimationTime = getResources().getInteger(
				ANIMATION_TIME_ID);
		// The zero-to-zero range is a placeholder; showPressedRing and hidePressedRing set the
		// real range before each start.
		pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress",
				0f, 0f);
		pressedAnimator.setDuration(pressedAnimationTime);
		pressedAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// isDraw is cleared only if the button is no longer pressed when the animation
				// ends.
				if (!blnPress) {
					isDraw = false;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	private float animationRoll = 0f;
	private RectF oval = null;
	private Paint rollPaint = null;
	private float startRoll = 0;
	private boolean canRoll = false;
	private boolean doRoll = false;

	/**
	 * Creates the arc paint as a 3px stroke in the given colour and replaces the one-second
	 * duration with duration milliseconds.
	 */
	public void setRollAnimator(int color, int duration) {
		this.canRoll = true;
		rollPaint = new Paint();
		rollPaint.setAntiAlias(true);
		rollPaint.setColor(color);
		rollPaint.setStrokeWidth(3);
		rollPaint.setStyle(Paint.Style.STROKE);
		rollAnimator.setDuration(duration);
	}

	public float getAnimationRoll() {
		return animationRoll;
	}

	/**
	 * Setter found by name by rollAnimator; each frame stores the sweep angle and redraws.
	 */
	public void setAnimationRoll(float animationRoll) {
		this.animationRoll = animationRoll;
		invalidate();
	}

	private int getHighlightColor(int color, int amount) {
		// Raises red, green and blue by amount, capped at 255, and keeps alpha: (200, 250, 100)
		// plus 10 gives (210, 255, 110).
		return Color.argb(Math.min(255, Color.alpha(color)),
				Math.min(255, Color.red(color) + amount),
				Math.min(255, Color.green(color) + amount),
				Math.min(255, Color.blue(color) + amount));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the circle skips the base handling and returns false, so the view
			// gets no further events of that gesture.
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			// 控制点击区域，点击不规则区域无效
			if (isInTouchArea(touchX, touchY, getWidth(), getHeight())) {
				isHandle = super.onTouchEvent(event);
			}
		} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
			// Moves are never passed to the base class; up and cancel are, so clicks still fire.
			isHandle = super.onTouchEvent(event);
		}
		return isHandle;
	}

	private boolean isInTouchArea(int touchX, int touchY, int btnW, int btnH) {
		boolean isTouch = false;
		// 判断点击区域是否在圆圈内
		double distanceSquared = Math.pow(touchX - centerX, 2)
				+ Math.pow(touchY - centerY, 2);
		// The radius used is the centre x minus the left padding, not outerRadius: width 200 with
		// 10px padding gives radius 90, so a touch at (100, 15), 85 away, counts.
		double radiusSquared = Math.pow(centerX - this.getPaddingLeft(), 2);
		if (distanceSquared <= radiusSquared) {
			isTouch = true;
		}
		return isTouch;
	}
}
