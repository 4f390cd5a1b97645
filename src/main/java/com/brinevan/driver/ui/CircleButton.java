/*
 * An ImageView that paints a translucent filled circle behind its image, can draw a growing arc
 * for a timed roll animation, and can centre a short text label. onSizeChanged fixes the circle's
 * centre and radius. init reads the XML attributes and builds the paints and the two
 * ObjectAnimators. onDraw layers the circle, the arc, the text and then the image. The animators
 * change animationProgress and animationRoll through their setters, which invalidate the view, and
 * the roll listener sets doRoll, which onDraw reads; a press that starts outside the circle is
 * refused.
 */
package com.brinevan.driver.ui;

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

/**
 * 带动画的圆形按钮
 */
public class CircleButton extends ImageView {
    /**
     * 默认pressed颜色的偏移
     */
    private static final int PRESSED_COLOR_LIGHTUP = 10;

    /**
     * 默认透明度
     */
    private static final int PRESSED_RING_ALPHA = 70;

    /**
     * 默认pressed宽度
     */
    private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;

    /**
     * 动画时长资源ID
     */
    private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;

    /**
     * 默认pressed颜色和背景色
     */
    private int pressedColor, defaultColor = 0;
    private boolean isDraw = false, blnPress = false;

    /**
     * 文字大小
     */
    private float textSize = 10;
    /**
     * Ring width in pixels. It starts as the 4 dip default converted in init and is replaced by
     * the XML dimension when one is given. It also sets focusPaint's stroke width and the pressed
     * animation's end value.
     */
    private int pressedRingWidth;
    /**
     * Set in onSizeChanged as outerRadius minus one and a half ring widths.
     */
    private int pressedRingRadius;

    /**
     * 按钮的中心和半径
     */
    private int centerX;
    private int centerY;
    /**
     * Half the shorter side, so the circle fits inside a view that is not square.
     */
    private int outerRadius;
    /**
     * 动画相关的参数
     */
    private ObjectAnimator pressedAnimator;
    /**
     * Current value of the pressed animation, written only through setAnimationProgress.
     */
    private float animationProgress;
    private Paint circlePaint;
    private Paint focusPaint;
    private Paint textPaint = new Paint();
    private String text;
    private int textColor;

    /**
     * animationRoll is the sweep in degrees from the roll animator, 0 to 360. startRoll is where
     * the next arc starts, and it grows by each frame's sweep in onDraw.
     */
    private float animationRoll = 0, startRoll = 0;
    private ObjectAnimator rollAnimator;
    /**
     * Box for the roll arc. It is computed on the first rolling frame and then kept, so later size
     * or text changes do not move it.
     */
    private RectF oval = null;
    /**
     * Stays null until setRollAnimator runs, and onDraw draws the arc with this paint, so
     * setRollAnimator must come before the roll animator starts.
     */
    private Paint rollPaint = null;
    private boolean canRoll = false, doRoll = false;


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

    /**
     * There is no invalidate here, so the new text appears at the next redraw, and the roll arc
     * box keeps the size worked out from the old text.
     */
    public void setText(String text) {
        this.text = text;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();

        // The bounds stay null for null or blank text, and the arc box then allows no text height.
        Rect mbounds = null;
        if(text !=null && !"".equals(text.trim())){
            mbounds = new Rect();
            // Only the first character is measured; the guard above ensures the text has at least
            // one character. Its height shrinks the arc's box below and centres the text.
            textPaint.getTextBounds(text, 0, 1,mbounds);
        }

        // 绘制背景
        canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);

        // 绘制动画
        if (doRoll) {
            if(null == oval){
                float textH = 0;
                if (mbounds!=null)
                    textH = mbounds.height();

                oval = new RectF();
                // Each side sits 40% of the half-size from the centre, pulled inward by half the
                // text height. Example: w = h = 200 with a 20 px text height gives left = 100 - 40
                // + 10 = 70 and right = 100 + 40 - 10 = 130.
                oval.left = w/2 - (w/2 * 0.4f) + (textH * 0.5f);
                oval.top = h/2 - (h/2 * 0.4f) + (textH * 0.5f);
                oval.right = w/2 + (w/2 * 0.4f) - (textH * 0.5f);
                oval.bottom = h/2 + (h/2 * 0.4f) - (textH * 0.5f);
            }

            // Draws an arc from startRoll sweeping animationRoll degrees, outline only because
            // useCenter is false.
            canvas.drawArc(oval, startRoll, animationRoll, false, rollPaint);

            // The start moves on by the sweep after every frame, so the arcs rotate: sweeps of 30
            // then 60 draw 0 to 30, then 30 to 90. The roll end listener resets startRoll to 0.
            startRoll += animationRoll;
        }

        // The text is centred horizontally by its measured width. Its baseline is dropped by half
        // the first character's height, so that glyph sits on the vertical centre.
        if(text !=null && !"".equals(text.trim()))
            canvas.drawText(text, w/2-(textPaint.measureText(text)/2), h/2+(mbounds.height()/2), textPaint);

        // The image is drawn last, on top of the circle, arc and text.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;// 获取圆心的x坐标
        centerY = h / 2;
        // For a 100 by 80 view this gives 40, and with a ring width of 8 the line below gives
        // pressedRingRadius = 40 - 8 - 4 = 28.
        outerRadius = Math.min(w, h) / 2;// 圆盘的半径
        pressedRingRadius = outerRadius - pressedRingWidth - pressedRingWidth
                / 2;// 透明环的半径
    }

    /**
     * 用于动画状态
     * 
     * @return
     */
    public float getAnimationProgress() {
        return animationProgress;
    }

    /**
     * 用于驱动动画 绘制按钮的，当前时间状态
     * 
     * @param animationProgress
     */
    public void setAnimationProgress(float animationProgress) {
        // ObjectAnimator finds this setter by the property name "animationProgress", so renaming
        // it stops the pressed animation from reaching the view.
        this.animationProgress = animationProgress;
        invalidate();
    }

    /**
     * 设置颜色
     * 
     * @param color
     */
    public void setColor(int color) {
        defaultColor = color;
        // The lighter pressed colour is kept in pressedColor; see getHighlightColor.
        pressedColor = getHighlightColor(color, PRESSED_COLOR_LIGHTUP);
        circlePaint.setColor(defaultColor);
        // Calling setAlpha after setColor replaces the colour's own alpha with 70 of 255, so both
        // paints are translucent whatever colour is passed.
        circlePaint.setAlpha(PRESSED_RING_ALPHA);
        focusPaint.setColor(defaultColor);
        focusPaint.setAlpha(PRESSED_RING_ALPHA);
        invalidate();
    }

    /**
     * 通过动画隐藏pressed
     */
    @SuppressLint("NewApi")
    private void hidePressedRing() {
        // Shrinks the ring from the full width to 0, not from the current progress. The end
        // listener then clears isDraw unless blnPress is set.
        pressedAnimator.setFloatValues(pressedRingWidth, 0f);
        pressedAnimator.start();

    }

    /**
     * 显示pressed动画，从当前状态开始
     */
    @SuppressLint("NewApi")
    private void showPressedRing() {
        // Starts from the current progress, so a ring that is already partly shown keeps growing
        // from there.
        pressedAnimator.setFloatValues(animationProgress, pressedRingWidth);
        pressedAnimator.start();
    }

    /**
     * 启动旋转动画（未在运行时）
     */
    @SuppressLint("NewApi")
    private void rollPress() {
        // A roll that is already running is left alone rather than restarted, so startRoll keeps
        // advancing.
        boolean started = rollAnimator.isStarted();

        if (!started) {
            rollAnimator.start();
        }
    }

    /**
     * 初始化
     * 
     * @param context
     * @param attrs
     */
    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        // 可获取焦点
        setFocusable(true);
        // 配置scale type 让圆饼正好在按钮中
        setScaleType(ScaleType.CENTER_INSIDE);
        // I'm clickable!
        setClickable(true);
        // 初始化画笔
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setStyle(Paint.Style.STROKE);
        // This local shadows the field. It stays 0, which is transparent, unless the XML gives a
        // colour, and setColor below copies it into the field.
        int defaultColor = 0;
        // 转换Pressed Ring宽度为像素
        pressedRingWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PRESSED_RING_WIDTH_DIP,
                getResources().getDisplayMetrics());
        // 设置属性
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleButton);
            // Attributes are read by index in the styleable: 0 is the colour, 1 the ring width, 2
            // the text, 3 the text size and 4 the text colour.
            defaultColor = a.getColor(0,
                    defaultColor);
            pressedRingWidth = (int) a.getDimension(
                    1,
                    pressedRingWidth);
            // Without its own text colour, the label takes the circle colour read just above.
            textColor = a.getColor(4, defaultColor);
            text = a.getString(2);
            textSize = a.getDimension(3, textSize);
            a.recycle();
        }

        textPaint.setColor(textColor);
        // 设置抗锯齿
        textPaint.setAntiAlias(true);
        // 设置字体大小
        textPaint.setTextSize(textSize);
        // 设置粗体，默认为粗体
        textPaint.setFakeBoldText(true);

        // This call must follow the paint creation above, because setColor writes into circlePaint
        // and focusPaint.
        setColor(defaultColor);

        // Drives setAnimationRoll by reflection from 0 to 360 degrees, over one second until
        // setRollAnimator gives another duration.
        rollAnimator = ObjectAnimator
                .ofFloat(this, "animationRoll", 0.0f, 360.0f);
        rollAnimator.setDuration(1000);
        rollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // onDraw draws the arc only while doRoll is true, which lasts from the start to
                // the end of the roll animation.
                doRoll = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the start angle makes the next roll begin at 0 degrees again.
                startRoll = 0;
                doRoll = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // 设置focus Paint的宽度
        focusPaint.setStrokeWidth(pressedRingWidth);

        // Set up the animator to animate the pressed state
        int pressedAnimationTime = getResources().getInteger(
                ANIMATION_TIME_ID);

        // Both values are 0 here; showPressedRing and hidePressedRing set the real range before
        // each start.
        pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress",
                0f, 0f);

        // The duration is the platform's short animation time resource.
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
                if(!blnPress)
                    isDraw = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    /**
     *
     * @param color 旋转动画颜色
     */
    public void setRollAnimator(int color, int duration) {
        // Gives the arc a 3 px stroke in the given colour and sets the roll length in
        // milliseconds, replacing the one-second default from init.
        canRoll = true;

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

    public void setAnimationRoll(float animationRoll) {
        this.animationRoll = animationRoll;
        invalidate();
    }

    /**
     * 获取一个高亮的颜色
     * 
     * @param color
     * @param amount
     * @return
     */
    private int getHighlightColor(int color, int amount) {
        // Adds amount to each colour channel, capped at 255, and keeps the alpha. Example: ARGB
        // (255, 250, 100, 50) with amount 10 becomes (255, 255, 110, 60).
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        int action = event.getAction();
        // A press outside the circle returns false, so the view is not sent the rest of that
        // gesture. Moves are never passed to super and return false. Every other action goes to
        // the ImageView handling.
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // 判断 正中
            if (isInTouchArea(x, y, this.getWidth(), this.getHeight()))
                res = super.onTouchEvent(event);
        } else if (action == MotionEvent.ACTION_MOVE) {

        } else {
            res = super.onTouchEvent(event);
        }

        return res;
    }

    private boolean isInTouchArea(int x, int y, int width, int height) {
        // The radius used is centerX minus the left padding, compared as squared distances.
        // Example: width 120 and left padding 10 give centre 60 and radius 50, so a touch at (100,
        // 60) is inside, since 1600 <= 2500. The height and the other paddings are not used.
        return Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) <= Math
                .pow(centerX - getPaddingLeft(), 2);
    }


}
