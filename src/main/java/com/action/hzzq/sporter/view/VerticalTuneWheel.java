/*
 * Vertical ruler picker: horizontal tick lines scroll past a fixed centre line, and the value on
 * that line is the selection. The value is an int counted in ticks, which dragging and snapping
 * keep between 0 and maxValue; in half mode each tick is 0.5, so the stored count is twice the
 * reported value. Drags and flings both add to a pixel offset, which applyDrag turns into
 * whole-tick value changes and which snapToValue rounds away when a gesture or fling ends. Each
 * change goes to the listener, and onDraw draws the ruler around the current value, shifted by the
 * leftover offset.
 */
package com.action.hzzq.sporter.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 垂直方向Wheel
 */
public class VerticalTuneWheel extends View {

    /**
     * Each mode value is also the number of ticks between labelled major ticks.
     */
    public static final int MODE_FULL = 10;
    public static final int MODE_HALF = 2;

    private static final int HALF_THRESHOLD = 20;
    private static final int DEFAULT_SPACING = 10;
    private static final int MAJOR_TICK_LENGTH = 30;
    private static final int MINOR_TICK_LENGTH = 20;
    private static final int TEXT_SIZE = 12;

    private Scroller scroller;

    /**
     * An upper limit in ticks, so the largest value reported in half mode is 150.
     */
    private int maxValue = 300;
    private int currentValue = 100;
    private int unitStep = MODE_FULL;
    private int tickSpacing = DEFAULT_SPACING;
    private float density;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int lastTouchY;
    /**
     * Pixels dragged since the value last moved by a whole tick; positive means the content moved
     * up. After applyDrag its size stays under one tick.
     */
    private int pendingOffset;
    private ValueChangeListener valueListener;

    private int viewWidth;
    private int viewHeight;

    @SuppressLint("NewApi")
    @TargetApi(3)
    public VerticalTuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(getContext());
        this.density = getContext().getResources().getDisplayMetrics().density;
        this.minFlingVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        setBackgroundDrawable(createBackground());
    }

    private GradientDrawable createBackground() {
        int bgColor = Color.parseColor("#FFFAFAFC");
        int shadowBegin = 0xff999999;
        int shadowEnd = 0xffffffff;
        int[] colors = { shadowBegin, shadowEnd, shadowBegin };
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setColor(bgColor);
        return drawable;
    }

    /**
     * Half mode stores initialValue*2, so 65 becomes 130 ticks with a label every 2 ticks. Any
     * other mode leaves value and mode as they were, but still clears the drag state, redraws and
     * notifies.
     */
    public void setValueAndMode(int initialValue, int mode) {
        switch (mode) {
            case MODE_FULL:
                this.unitStep = MODE_FULL;
                this.tickSpacing = DEFAULT_SPACING;
                this.currentValue = initialValue;
                break;

            case MODE_HALF:
                this.unitStep = MODE_HALF;
                this.tickSpacing = MINOR_TICK_LENGTH;
                this.currentValue = initialValue * 2;
                break;
        }
        invalidate();
        lastTouchY = 0;
        pendingOffset = 0;
        notifyListener();
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        valueListener = listener;
    }

    public float getValue() {
        return unitStep == MODE_HALF ? currentValue / 2.0f : currentValue;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
        drawIndicator(canvas);
    }

    private void drawTicks(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FF969696"));
        int startY = 0;
        // startY moves two tick gaps per step until it passes four view heights, which covers more
        // ticks than fit, and the bounds checks skip those off screen; for example a 400 px view
        // at density 2 with 10 dp spacing runs 41 steps, with about 10 ticks visible on each side.
        int end = viewHeight * 4;
        int tickCount = 0;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * density);
        textPaint.setColor(Color.parseColor("#FF969696"));
        int centerPos = viewHeight;
        float desiredWidth = Layout.getDesiredWidth("0", textPaint);
        while (startY <= end) {
            int countRemaining = String.valueOf(currentValue + tickCount).length();
            // Tick n below the centre line (larger y) is labelled currentValue minus n;
            // subtracting pendingOffset makes the whole ruler follow the finger.
            float upperLineY = ((centerPos / 2) - pendingOffset) + tickCount * tickSpacing * density;
            if ((upperLineY + getPaddingBottom()) < viewHeight) {
                // Every unitStep-th value gets a long tick and, if it is not negative, a label;
                // the rest get short ticks.
                if ((currentValue - tickCount) % unitStep == 0) {
                    canvas.drawLine(getPaddingLeft(), upperLineY,
                            (MAJOR_TICK_LENGTH) * density, upperLineY, paint);
                    if ((currentValue - tickCount) >= 0) {
                        switch (unitStep) {
                            case MODE_HALF:
                                // The label is the tick count divided by 2 in integer division,
                                // which is exact because major ticks fall on even counts.
                                canvas.drawText(String.valueOf((currentValue - tickCount) / 2), getWidth() - desiredWidth, computeTextY(currentValue - tickCount, upperLineY, desiredWidth), textPaint);
                                break;

                            case MODE_FULL:
                                canvas.drawText(String.valueOf(currentValue - tickCount),
                                        (float) (getWidth() - desiredWidth * 3.5),
                                        upperLineY - (countRemaining - 4) * desiredWidth / 2, textPaint);
                                break;
                        }
                    }
                } else {
                    canvas.drawLine(getPaddingLeft(), upperLineY, MINOR_TICK_LENGTH
                            * density, upperLineY, paint);
                }
            }

            // Mirror of the tick below: tick n above the centre is labelled currentValue plus n,
            // and only values up to maxValue get a label.
            float bottomLineY = ((centerPos / 2) - pendingOffset) - tickCount * tickSpacing * density;
            if (bottomLineY > getPaddingTop()) {
                if ((currentValue + tickCount) % unitStep == 0) {
                    canvas.drawLine(getPaddingLeft(), bottomLineY,
                            MAJOR_TICK_LENGTH * density, bottomLineY, paint);
                    if ((currentValue + tickCount) <= maxValue) {
                        switch (unitStep) {
                            case MODE_HALF:
                                canvas.drawText(String.valueOf((currentValue + tickCount) / 2), getWidth() - desiredWidth, computeTextY(currentValue + tickCount, bottomLineY, desiredWidth), textPaint);
                                break;

                            case MODE_FULL:
                                canvas.drawText(String.valueOf(currentValue + tickCount),
                                        (float) (getWidth() - desiredWidth * 3.5),
                                        bottomLineY - (countRemaining - 4) * desiredWidth / 2, textPaint);
                                break;
                        }
                    }
                } else {
                    canvas.drawLine(getPaddingLeft(), bottomLineY, MINOR_TICK_LENGTH
                            * density, bottomLineY, paint);
                }
            }
            startY += 2 * tickSpacing * density;
            tickCount++;
        }
        canvas.restore();
    }

    /**
     * Raises the half-mode label by half a digit width for stored counts under 20, which are
     * displayed values under 10, and by a full digit width otherwise.
     */
    private float computeTextY(int number, float textY, float desiredWidth) {
        if (number < HALF_THRESHOLD) {
            return textY - 1 * desiredWidth / 2;
        } else {
            return textY - 2 * desiredWidth / 2;
        }
    }

    private void drawIndicator(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#FF28b4e0"));
        canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2
                , paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchY = (int) event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = touchY;
                pendingOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive offset, which lowers the value; moving down
                // raises it.
                pendingOffset += lastTouchY - touchY;
                applyDrag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snapping sets lastTouchY to 0, which matches the fling's start position of 0
                // that computeScroll measures from.
                snapToValue();
                startFling(event);
                return false;
        }
        lastTouchY = touchY;
        return true;
    }

    private void startFling(MotionEvent event) {
        // Velocity is in pixels per second; flings under the system minimum are ignored, leaving
        // only the snap.
        velocityTracker.computeCurrentVelocity(1000);
        float velocityY = velocityTracker.getYVelocity();
        if (Math.abs(velocityY) > minFlingVelocity) {
            // Only the y position is used, starting at 0 with no bounds; the clamp in applyDrag
            // stops the fling at either end of the range.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
    }

    private void applyDrag() {
        // Whole ticks in the offset, truncated toward zero: at 20 px per tick an offset of 45
        // lowers the value by 2 and leaves 5 px, while -15 changes nothing yet.
        int sohoOffset = (int) (pendingOffset / (tickSpacing * density));
        if (Math.abs(sohoOffset) > 0) {
            currentValue -= sohoOffset;
            pendingOffset -= (sohoOffset * tickSpacing * density);
            // At 0 or past maxValue the value is clamped, the leftover offset dropped and any
            // fling stopped, so the ruler halts at its ends.
            if (currentValue <= 0 || currentValue > maxValue) {
                currentValue = (currentValue <= 0 ? 0 : maxValue);
                pendingOffset = 0;
                scroller.forceFinished(true);
            }
            notifyListener();
        }
        // Redraws even when no whole tick has passed, so the partial offset shows; during a fling
        // this redraw also brings the next computeScroll call.
        postInvalidate();
    }

    private void snapToValue() {
        // Rounds the leftover offset to the nearest tick: at 20 px per tick, 11 px lowers the
        // value by 1 and 9 px leaves it unchanged.
        int offsetY = Math.round(pendingOffset / (tickSpacing * density));
        int progressValue = offsetY;
        currentValue -= progressValue;
        currentValue = (currentValue <= 0 ? 0 : currentValue);
        currentValue = (currentValue > maxValue ? maxValue : currentValue);
        lastTouchY = 0;
        pendingOffset = 0;
        notifyListener();
        postInvalidate();
    }

    /**
     * Reports display units: the stored ticks in full mode and half of them in half mode, so 131
     * ticks gives 65.5.
     */
    private void notifyListener() {
        if (valueListener != null) {
            if (unitStep == MODE_FULL) {
                valueListener.onValueChanged(currentValue);
            }
            if (unitStep == MODE_HALF) {
                valueListener.onValueChanged(currentValue / 2.0f);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs each frame while the fling lasts; positions along the way go through applyDrag like
        // touch moves, and reaching the final position snaps.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrY() == scroller.getFinalY()) {
                snapToValue();
            } else {
                int touchY = scroller.getCurrY();
                pendingOffset += lastTouchY - touchY;
                applyDrag();
                lastTouchY = touchY;
            }
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(float value);
    }

}
