// Stand-in for Li Hong's PullToRefresh (com.lee.pullrefresh.ui) PullToRefreshBase: a vertical layout of a pull-down
// header, the refreshable view and a pull-up footer. Pulling the view down past the header's height and letting
// go calls onPullDownToRefresh; pulling it up past the footer's height (when pull load is on) calls
// onPullUpToRefresh. The owner ends each with onPullDownRefreshComplete / onPullUpRefreshComplete.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    protected T refreshableView;
    private final LinearLayout header;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footer;
    private final int loadingHeight;
    private final int touchSlop;

    private OnRefreshListener<T> refreshListener;
    private boolean pullLoadEnabled = false;
    private boolean pullRefreshing;
    private boolean pullLoading;

    private float lastY = -1;
    private float downY;
    private boolean handledTouch;
    private int pullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        headerTime.setVisibility(GONE);
        header.addView(headerHint);
        header.addView(headerTime);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** Hides the pull-up footer; pulling up still loads when pull load is on. */
    public void setPullLoadGone(boolean gone) {
        footer.setVisibility(gone ? GONE : VISIBLE);
    }

    public void setLastUpdatedLabel(String label) {
        headerTime.setText("最近更新：" + label);
        headerTime.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    protected boolean isBusy() {
        return pullRefreshing || pullLoading;
    }

    /**
     * The header collapses at once, unlike the library, which scrolls it away smoothly when the
     * refresh completes.
     */
    public void onPullDownRefreshComplete() {
        pullRefreshing = false;
        setHeight(header, 0);
    }

    public void onPullUpRefreshComplete() {
        pullLoading = false;
        setHeight(footer, 0);
    }

    protected void startLoading() {
        pullLoading = true;
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void startRefreshing() {
        pullRefreshing = true;
        headerHint.setText("正在刷新...");
        setHeight(header, loadingHeight);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    private static void setHeight(View view, int height) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private boolean canPullDown() {
        return !isBusy() && isReadyForPullDown();
    }

    private boolean canPullUp() {
        return pullLoadEnabled && !isBusy() && isReadyForPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                handledTouch = false;
                pullDistance = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                    lastY = ev.getY();
                    handledTouch = true;
                }
                return handledTouch;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return false;
            case MotionEvent.ACTION_MOVE:
                pullDistance += (int) ((ev.getY() - lastY) / FRICTION);
                lastY = ev.getY();
                if (pullDistance > 0 && canPullDown()) {
                    headerHint.setText(pullDistance > loadingHeight ? "松开可以刷新" : "下拉可以刷新");
                    setHeight(header, pullDistance);
                } else if (pullDistance < 0 && canPullUp()) {
                    footer.setText(-pullDistance > loadingHeight ? "松开可以加载" : "上拉可以加载");
                    setHeight(footer, -pullDistance);
                } else {
                    pullDistance = 0;
                    setHeight(header, 0);
                    setHeight(footer, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handledTouch = false;
                // On release the header or footer jumps straight to its loading or hidden height
                // with no animation, unlike the library, which scrolls it there smoothly.
                if (pullDistance > loadingHeight && canPullDown()) {
                    startRefreshing();
                } else if (-pullDistance > loadingHeight && canPullUp()) {
                    footer.setText("正在加载...");
                    setHeight(footer, loadingHeight);
                    startLoading();
                } else {
                    setHeight(header, 0);
                    setHeight(footer, 0);
                }
                pullDistance = 0;
                return true;
            default:
                return false;
        }
    }
}
