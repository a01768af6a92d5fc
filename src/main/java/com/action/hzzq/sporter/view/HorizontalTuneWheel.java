/*
 * Draws a horizontal ruler of ticks under a fixed centre line and turns drags and flings into a
 * bounded integer value. Touch moves add pixels to pendingOffset. applyDrag turns each whole tick
 * spacing into a step of currentValue and keeps the remainder, which drawTicks uses to shift the
 * ticks. On release snapToValue rounds the remainder away, and a fast release starts a Scroller
 * fling that computeScroll feeds through the same pendingOffset path. Each value change is
 * reported to the listener as the shown value.
 */
package com.action.hzzq.sporter.view;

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
 * 水平方向Wheel
 */
public class HorizontalTuneWheel extends View {

    /**
     * Also used as unitStep. In full mode every 10th tick is major and labelled, and currentValue
     * is the shown value itself.
     */
    public static final int MODE_FULL = 10;
    /**
     * In half mode every 2nd tick is major and currentValue holds twice the shown value.
     */
    public static final int MODE_HALF = 2;

    /**
     * Spacings, tick lengths and text size are in dp and are multiplied by density before use.
     */
    private static final int DEFAULT_SPACING = 10;
    private static final int HALF_SPACING = 20;
    private static final int MAJOR_TICK_LENGTH = 30;
    private static final int MINOR_TICK_LENGTH = 20;
    private static final int TEXT_SIZE = 12;

    private Scroller scroller;

    /**
     * Upper bound in internal units, so in half mode 400 means 200 shown.
     */
    private int maxValue = 200;
    private int currentValue = 50;
    private int unitStep = MODE_FULL;
    private int tickSpacing = DEFAULT_SPACING;
    private float density;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Last x seen: the finger's during a drag, or the Scroller's during a fling, which starts from
     * 0.
     */
    private int lastTouchX;
    /**
     * Pixels dragged but not yet turned into whole ticks. It is positive when the finger moves
     * left, which brings higher values to the centre, and it shifts every drawn line left.
     */
    private int pendingOffset;
    private ValueChangeListener valueListener;

    public HorizontalTuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(getContext());
        this.density = getContext().getResources().getDisplayMetrics().density;
        this.minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        setBackgroundDrawable(createBackground());
    }

    private GradientDrawable createBackground() {
        int shadowBegin = 0xff999999;
        int shadowEnd = 0xffffffff;
        int[] colors = { shadowBegin, shadowEnd, shadowBegin };
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setColor(Color.parseColor("#FFFAFAFC"));
        return drawable;
    }

    /**
     * mode is MODE_FULL (one tick per unit) or MODE_HALF (one tick per half unit).
     */
    public void initWheel(int initialValue, int mode) {
        // Any other mode leaves the previous settings and value; the clamp, reset and notify below
        // still run.
        switch (mode) {
            case MODE_FULL:
                this.unitStep = MODE_FULL;
                this.tickSpacing = DEFAULT_SPACING;
                this.maxValue = 200;
                this.currentValue = initialValue;
                break;

            case MODE_HALF:
                this.unitStep = MODE_HALF;
                this.tickSpacing = HALF_SPACING;
                this.maxValue = 400;
                // initWheel(75, MODE_HALF) stores 150 so half steps are whole numbers; getValue
                // gives back 75.0.
                this.currentValue = initialValue * 2;
                break;
        }
        // Out-of-range values are clamped: initWheel(250, MODE_FULL) gives 200.
        currentValue = Math.max(0, Math.min(currentValue, maxValue));
        lastTouchX = 0;
        pendingOffset = 0;
        invalidate();
        notifyListener();
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        valueListener = listener;
    }

    /**
     * The shown value: halved in half mode.
     */
    public float getValue() {
        return unitStep == MODE_HALF ? currentValue / 2.0f : currentValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
        drawIndicator(canvas);
    }

    /**
     * Tick n to the right of the centre shows currentValue + n, so values grow to the right. Ticks
     * outside 0..maxValue and outside the padding are not drawn.
     */
    private void drawTicks(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FF969696"));
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * density);
        textPaint.setColor(Color.parseColor("#FF969696"));
        float digitWidth = Layout.getDesiredWidth("0", textPaint);
        float spacing = tickSpacing * density;
        float centerX = getWidth() / 2f;
        int bottom = getHeight() - getPaddingBottom();
        // Ticks needed to reach each side from the centre, plus two spare for the pendingOffset
        // shift: width 480 at density 2 (20px spacing) gives 12 + 2 = 14.
        int halfCount = (int) (centerX / spacing) + 2;
        for (int n = -halfCount; n <= halfCount; n++) {
            int value = currentValue + n;
            if (value < 0 || value > maxValue) {
                continue;
            }
            float x = centerX + n * spacing - pendingOffset;
            if (x < getPaddingLeft() || x > getWidth() - getPaddingRight()) {
                continue;
            }
            if (value % unitStep == 0) {
                canvas.drawLine(x, getPaddingTop(), x, getPaddingTop() + MAJOR_TICK_LENGTH * density, paint);
                // In half mode major ticks fall on even internal values and the label halves them,
                // so 150 is labelled 75.
                String label = String.valueOf(unitStep == MODE_HALF ? value / 2 : value);
                // The label is centred on the tick by taking its width as its digit count times
                // the width of "0".
                canvas.drawText(label, x - label.length() * digitWidth / 2, bottom - digitWidth / 2, textPaint);
            } else {
                canvas.drawLine(x, getPaddingTop(), x, getPaddingTop() + MINOR_TICK_LENGTH * density, paint);
            }
        }
    }

    private void drawIndicator(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#FF28b4e0"));
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchX = touchX;
                pendingOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left adds a positive amount, which raises the value.
                pendingOffset += lastTouchX - touchX;
                applyDrag();
                lastTouchX = touchX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The remainder is rounded away before the fling starts, so a slow release lands
                // exactly on a tick.
                snapToValue();
                startFling();
                velocityTracker.recycle();
                velocityTracker = null;
                return false;
        }
        return true;
    }

    private void startFling() {
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        if (Math.abs(velocityX) > minFlingVelocity) {
            lastTouchX = 0;
            // The fling runs in its own unbounded coordinates from 0. computeScroll turns each
            // step into pendingOffset, and the clamp in applyDrag stops the fling at the ends.
            scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            postInvalidate();
        }
    }

    private void applyDrag() {
        // The cast truncates toward zero, so the remainder keeps its sign: at 20px per tick, 45
        // gives 2 ticks and leaves 5, and -45 gives -2 and leaves -5.
        int ticks = (int) (pendingOffset / (tickSpacing * density));
        if (ticks != 0) {
            currentValue += ticks;
            pendingOffset -= (int) (ticks * tickSpacing * density);
            // Reaching either end pins the value, drops the remainder and stops a fling.
            if (currentValue <= 0 || currentValue >= maxValue) {
                currentValue = currentValue <= 0 ? 0 : maxValue;
                pendingOffset = 0;
                scroller.forceFinished(true);
            }
            notifyListener();
        }
        postInvalidate();
    }

    private void snapToValue() {
        // Rounds to the nearest tick: 12px at 20px per tick is 0.6, which becomes one more step.
        int ticks = Math.round(pendingOffset / (tickSpacing * density));
        currentValue += ticks;
        currentValue = Math.max(0, Math.min(currentValue, maxValue));
        pendingOffset = 0;
        notifyListener();
        postInvalidate();
    }

    private void notifyListener() {
        if (valueListener != null) {
            valueListener.onValueChange(getValue());
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each step moves by the Scroller's change in x, and the postInvalidate in applyDrag asks
        // for the next frame. The final step, where the Scroller reports finished, snaps the
        // value.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            pendingOffset += lastTouchX - x;
            lastTouchX = x;
            if (scroller.isFinished()) {
                snapToValue();
            } else {
                applyDrag();
            }
        }
    }

    public interface ValueChangeListener {
        void onValueChange(float value);
    }
}
