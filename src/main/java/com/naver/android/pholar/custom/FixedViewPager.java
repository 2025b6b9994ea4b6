/*
 * A ViewPager that ignores swipes unless the public pagingEnabled flag is set; both touch hooks
 * defer to ViewPager only when the flag is true.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager Class modification to provide functionality
 * of disabling paging within the viewpager
 * 
 */

public class FixedViewPager extends ViewPager {

    /**
     * Starts false, so paging by touch is off until a caller sets it. Only touch handling depends
     * on this flag.
     */
    public boolean pagingEnabled = false;

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches to the child views instead of intercepting them for a
        // swipe.
        if (pagingEnabled)
            return super.onInterceptTouchEvent(ev);

        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled)
            return super.onTouchEvent(ev);
        else
            return false;
    }
}
