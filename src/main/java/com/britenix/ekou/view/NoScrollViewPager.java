/*
 * A ViewPager whose swiping can be switched off. While noScroll is true, both touch entry points
 * return false, so the pager neither intercepts nor handles touches, but setCurrentItem still
 * changes the page from code. The setCurrentItem and scrollTo overrides pass straight through to
 * ViewPager.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    // 是否禁止左右滑动
    public boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Takes effect from the next touch event the pager receives.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
