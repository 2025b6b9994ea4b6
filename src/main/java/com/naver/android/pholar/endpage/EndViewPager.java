/*
 * Extends ViewPager so page swiping can be gated. Touch interception is refused while swipeEnabled
 * is false, or when the touch lands in the lower band of any registered prior view, so that view
 * keeps the gesture. Callers register those views through setPriorTouchView; until then the list
 * is null and interception falls through to ViewPager.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.naver.android.pholar.util.ScreenUtils;

import java.util.ArrayList;

public class EndViewPager extends ViewPager {
    private final int edgeOffset = 24;
    private final int screenWidth;
    private boolean swipeEnabled = true;
    private ArrayList<View> priorTouchViews;

    public EndViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtils.getStatusBarHeight(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Evaluated on each event at its current position, so the pager can still take over once a
        // drag leaves the band.
        boolean priorViewTouchFlag = isTouchOnPriorView(ev, priorTouchViews);

        if (swipeEnabled && !priorViewTouchFlag) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false leaves the event with the child views instead of starting a page
            // drag.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setSwipeOn(boolean isOn) {
    }

    /**
     * Stores the caller's list by reference, so later changes to it affect interception, and null
     * turns the check off.
     */
    public void setPriorTouchView(ArrayList<View> priorTouchViews) {
        this.priorTouchViews = priorTouchViews;
    }

    // True when the touch falls within the bottom 400px band of any prior view
    private boolean isTouchOnPriorView(MotionEvent ev, ArrayList<View> priorViewList){
        if(ev == null || priorViewList == null){
            return false;
        } else {
            float touchedX = ev.getX();
            // Only the vertical position is compared, in raw screen coordinates so it lines up
            // with getLocationOnScreen.
            float touchedY = ev.getRawY();
            for(View currentView : priorViewList){
                Rect hitRect = new Rect();
                int[] location = new int[2];
                currentView.getLocationOnScreen(location);

                // Example: a view at screen y 1000 with height 600 gives yStart 1200 and yEnd
                // 1600, so a raw touch at 1300 matches and 1100 does not; for a view shorter than
                // 400 the band starts above the view.
                int yStart = location[1] + currentView.getHeight() - 400;
                int yEnd = location[1] + currentView.getHeight();

                if(touchedY >= yStart && touchedY <= yEnd){
                    return true;
                }
            }

            return false;
        }
    }
}
