/*
 * Lets a flag switch ViewPager's touch handling off: while noScroll is true, the pager neither
 * intercepts nor consumes touches, which leaves them to its children and parents.
 */
package com.action.hzzq.sporter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off; setCurrentItem still pages.
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * False by default, so the pager swipes normally until setNoScroll(true).
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
