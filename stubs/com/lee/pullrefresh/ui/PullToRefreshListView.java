// Stand-in for Li Hong's PullToRefresh (com.lee.pullrefresh.ui) PullToRefreshListView: a ListView under
// PullToRefreshBase. With scroll load on, a footer row at the end of the list loads the next page
// (onPullUpToRefresh) once the list comes to rest at its end while there is more data.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /** Told each change of the list's scroll state. */
    public interface ScrollChangedListener<V extends View> {
        void onScrollIdle(AbsListView view, int scrollState);

        void onTouchScroll(AbsListView view, int scrollState);

        void onFling(AbsListView view, int scrollState);
    }

    private TextView loadFooter;
    private boolean scrollLoadEnabled;
    private boolean scrollLoadGone;
    private boolean hasMoreData = true;
    private ScrollChangedListener<ListView> scrollChangedListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        if (enabled == scrollLoadEnabled) {
            return;
        }
        scrollLoadEnabled = enabled;
        if (enabled) {
            loadFooter = new TextView(getContext());
            loadFooter.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            loadFooter.setPadding(0, padding, 0, padding);
            loadFooter.setVisibility(scrollLoadGone ? GONE : VISIBLE);
            showFooterState();
            refreshableView.addFooterView(loadFooter, null, false);
        } else if (loadFooter != null) {
            refreshableView.removeFooterView(loadFooter);
            loadFooter = null;
        }
    }

    /** Hides the scroll-load footer row; reaching the end still loads. */
    public void setScrollLoadGone(boolean gone) {
        scrollLoadGone = gone;
        if (loadFooter != null) {
            loadFooter.setVisibility(gone ? GONE : VISIBLE);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        showFooterState();
    }

    public void setScrollChangedListener(ScrollChangedListener<ListView> listener) {
        scrollChangedListener = listener;
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        showFooterState();
    }

    private void showFooterState() {
        if (loadFooter != null) {
            loadFooter.setText(hasMoreData ? "" : "没有更多数据了");
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = refreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= refreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = refreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastIndex = refreshableView.getCount() - 1;
        if (refreshableView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View last = refreshableView.getChildAt(lastIndex - refreshableView.getFirstVisiblePosition());
        return last == null || last.getBottom() <= refreshableView.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollLoadEnabled && hasMoreData && !isBusy()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            if (loadFooter != null) {
                loadFooter.setText("正在加载...");
            }
            startLoading();
        }
        if (scrollChangedListener != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                scrollChangedListener.onScrollIdle(view, scrollState);
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                scrollChangedListener.onTouchScroll(view, scrollState);
            } else {
                scrollChangedListener.onFling(view, scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
