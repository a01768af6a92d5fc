/*
 * Draws a switch whose whole look follows one value, knobPosition, which runs from 0 to 1. onDraw
 * blends the track colour and places the knob from that value. setChecked either animates it to
 * the new end over 200 ms or sets it directly. onMeasure asks for 52 by 32 dp plus padding, and
 * onDraw fits a track of the same 52:32 shape, centred, into whatever space the view gets, so the
 * switch keeps its proportions at any size.
 */
package com.action.hzzq.sporter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Sliding on/off switch drawn on a Canvas: a rounded track, green when checked and grey when not,
 * with a white knob that slides to the right when checked. A tap toggles it like a CheckBox.
 */
public class CheckSwitchButton extends CheckBox {

    private static final int COLOR_ON = Color.parseColor("#FF4CD964");
    private static final int COLOR_OFF = Color.parseColor("#FFE5E5E5");
    private static final int COLOR_KNOB = Color.WHITE;
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 32;
    private static final int KNOB_INSET_DP = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /** 0 = knob at the left (off), 1 = knob at the right (on). */
    private float knobPosition;
    private ValueAnimator animator;

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Removing the CheckBox button and background leaves onDraw as the only drawing. The
        // starting knobPosition matches the initial checked state, so nothing animates on
        // creation.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        knobPosition = isChecked() ? 1 : 0;
    }

    @Override
    public void setChecked(boolean checked) {
        // changed has to be computed before super.setChecked, because afterwards isChecked()
        // already equals checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Cancelling first makes a toggle in mid-slide restart from the knob's current place: at
        // 0.4 on the way on, switching off animates from 0.4 to 0.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1 : 0;
        // Animation runs only for a real change on an attached, laid-out view. Otherwise the knob
        // jumps straight to its end, which also settles it after a cancelled animation when the
        // state did not change.
        if (changed && isAttachedToWindow() && getWidth() > 0) {
            animator = ValueAnimator.ofFloat(knobPosition, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knobPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knobPosition = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the desired size unless the parent's spec limits it. At density 2 with
        // no padding that is 104 by 64 pixels.
        int width = resolveSize((int) (WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track takes the largest 52:32 box that fits. For 200 by 64 available pixels, height
        // is min(64, 200*32/52 ≈ 123) = 64 and width is 104, centred at (200 - 104) / 2 = 48 past
        // the left padding.
        float trackHeight = Math.min(availableHeight, availableWidth * HEIGHT_DP / WIDTH_DP);
        float trackWidth = trackHeight * WIDTH_DP / HEIGHT_DP;
        float left = getPaddingLeft() + (availableWidth - trackWidth) / 2;
        float top = getPaddingTop() + (availableHeight - trackHeight) / 2;
        track.set(left, top, left + trackWidth, top + trackHeight);
        float radius = trackHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        // The track colour moves from grey to green as the knob moves, so mid-animation it shows
        // an in-between shade.
        paint.setColor(blend(COLOR_OFF, COLOR_ON, knobPosition));
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = KNOB_INSET_DP * density;
        // The knob is inset 2 dp from the track edge all round.
        float knobRadius = radius - inset;
        // The knob centre travels from track.left + radius at 0 to track.right - radius at 1. For
        // a track 104 wide and 64 high, that is 40 pixels of travel.
        float knobX = track.left + radius + (trackWidth - 2 * radius) * knobPosition;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, track.centerY(), knobRadius, paint);
    }

    /**
     * Blends each ARGB channel linearly: ratio 0 returns from, ratio 1 returns to, and 0.5 gives
     * each channel's midpoint, truncated to an int.
     */
    private static int blend(int from, int to, float ratio) {
        float inverse = 1 - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }
}
