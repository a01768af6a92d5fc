// Stand-in for jfeinstein's SlidingMenu: a left menu behind the content. Opening slides the content to the
// right (leaving behindOffset of it on screen) and shows the menu; a horizontal drag anywhere moves it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int LEFT = 0;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private int secondaryShadowRes;
    private float fadeDegree;
    private float behindScrollScale = 0.33f;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mode = LEFT;
    private CanvasTransformer transformer;

    private boolean menuShowing;
    private int offset;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downOffset;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The mode is stored but never read, so the menu is always on the left, unlike SlidingMenu,
     * which also lays out a right-hand menu for RIGHT and LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only TOUCHMODE_FULLSCREEN lets a drag start here, and any other value turns dragging off,
     * unlike SlidingMenu, where TOUCHMODE_MARGIN still drags from the screen edge.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        // Shadow of a right-hand menu; this menu is on the left only.
        secondaryShadowRes = resId;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getContext().getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * showMenu() and showContent() move the content to its place at once, unlike SlidingMenu,
     * which scrolls it there with an animation.
     */
    public void showMenu() {
        menuShowing = true;
        moveTo(behindWidth());
    }

    public void showContent() {
        menuShowing = false;
        moveTo(0);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int behindWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private float percentOpen() {
        int width = behindWidth();
        return width == 0 ? (menuShowing ? 1f : 0f) : offset / (float) width;
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        behind.setVisibility(offset > 0 || menuShowing ? VISIBLE : INVISIBLE);
        above.setTranslationX(offset);
        behind.setTranslationX((offset - behindWidth()) * behindScrollScale);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behindSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(behindSpec, heightSpec);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(0, 0, r - l, b - t);
        moveTo(menuShowing ? behindWidth() : 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != behind) {
            return super.drawChild(canvas, child, drawingTime);
        }
        float percent = percentOpen();
        canvas.save();
        if (transformer != null) {
            transformer.transformCanvas(canvas, percent);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (fadeDegree > 0) {
            int alpha = (int) (fadeDegree * 255 * (1 - percent));
            canvas.drawARGB(alpha, 0, 0, 0);
        }
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && offset > 0) {
            shadow.setBounds(offset - shadowWidth, 0, offset, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                return menuShowing && ev.getX() >= offset;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY) && (menuShowing ? dx < 0 : dx > 0)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                int target = downOffset + (int) (ev.getX() - downX);
                offset = Math.max(0, Math.min(behindWidth(), target));
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && menuShowing && downX >= offset) {
                    showContent();
                } else if (offset > behindWidth() / 2) {
                    showMenu();
                } else {
                    showContent();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
