/*
 * Lets a vertical RecyclerView sit inside a horizontal pager by refusing to intercept a gesture
 * once its total sideways travel exceeds its total vertical travel. The running totals and last
 * position reset on every ACTION_DOWN.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerIncludeRecyclerView extends RecyclerView {

    private float lastX;
    private float lastY;
    /**
     * Accumulated absolute movement for the current gesture; only their comparison matters.
     */
    private float totalDx;
    private float totalDy;

    public ViewPagerIncludeRecyclerView(Context context, @Nullable AttributeSet attrs) {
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
                // Each step adds its absolute size: moves of (+2,+8) then (+9,-1) give totalDx 11
                // and totalDy 9, so the second move returns false.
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
        // Equal totals and down events go to RecyclerView, which needs the down to set up its own
        // drag tracking.
        return super.onInterceptTouchEvent(ev);
    }
}
