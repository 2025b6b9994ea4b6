/*
 * Keeps a pull-to-refresh layout from taking sideways swipes meant for an enclosing pager by
 * refusing to intercept once the gesture's summed horizontal travel beats its summed vertical
 * travel. ACTION_DOWN resets the totals for each new gesture.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerIncludeSwipeRefreshLayout extends SwipeRefreshLayout {

    private float lastX;
    private float lastY;
    /**
     * Absolute movement summed since the last down; only their comparison is used.
     */
    private float totalDx;
    private float totalDy;

    public ViewPagerIncludeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Example: moves of (+5,+5) then (+6,+1) leave totalDx 11 against totalDy 6, so
                // the refresh layout stops intercepting.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // mostly horizontal drag: leave it to the enclosing pager
                if(totalDx > totalDy) {
                    return false;
                }
                break;
        }
        // Down events and moves that are not mostly sideways reach SwipeRefreshLayout, so
        // pull-to-refresh still works for vertical drags.
        return super.onInterceptTouchEvent(ev);
    }

}
