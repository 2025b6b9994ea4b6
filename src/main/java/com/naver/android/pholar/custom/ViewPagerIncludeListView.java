/*
 * Lets a vertical list sit inside a horizontal pager by declining to intercept a gesture once its
 * summed sideways movement exceeds its summed vertical movement. Totals reset on every
 * ACTION_DOWN.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ViewPagerIncludeListView extends ListView {

    private float lastX;
    private float lastY;
    /**
     * Sums of absolute movement since the last down, compared on each move.
     */
    private float totalDx;
    private float totalDy;

    public ViewPagerIncludeListView(Context context, AttributeSet attrs) {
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
                // Absolute steps are added, so back-and-forth still counts: moves of (+10,+3) then
                // (-4,+6) give totalDx 14 and totalDy 9, and interception returns false.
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
        // Down events, ties and mostly vertical moves reach ListView, so it still sees where each
        // gesture began.
        return super.onInterceptTouchEvent(ev);
    }
}
