/*
 * ViewPager that pages only while swipeable is set and a SwipeListener approves the drag
 * direction. onInterceptTouchEvent records where the drag started, and onTouchEvent passes a move
 * on to the pager only after it passes the paging touch slop and is allowed. Up events are always
 * passed on.
 */
package com.naver.android.pholar.edit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.naver.android.pholar.util.DisplayUtil;

public class PhotoEditViewPager extends ViewPager {
    private static final float PAGING_THRESHOLD_PX = DisplayUtil.dpToPx(12.0F);
    float downX, lastX;

    /**
     * toLeft is true when the finger has moved left of where it went down.
     */
    interface SwipeListener{
        boolean allowSwipe(boolean toLeft);
    }

    SwipeListener swipeListener;

    boolean swipeable = false;
    public PhotoEditViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void setListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // While not swipeable the pager never intercepts, so child views get every touch.
        if(swipeable) {
            result = super.onInterceptTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = event.getX();
                    break;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events not handled below, down included, report true so the gesture keeps coming to this
        // view.
        boolean ret = true;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                lastX = ev.getX();
                ret = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                if (isDraggedPastSlop()) {
                    // Example: down at 300 and now at 250 gives -50, so toLeft is true.
                    boolean toLeft = (lastX - downX) < 0;
                    // When swipeable is set, a listener must be set too, or this line throws
                    // NullPointerException.
                    if(swipeable && swipeListener.allowSwipe(toLeft)) {
                        ret = super.onTouchEvent(ev);
                    }
                }
                break;
        }

        return ret;
    }

    private boolean isDraggedPastSlop() {
        // Uses the system's scaled paging slop, not PAGING_THRESHOLD_PX.
        return Math.abs(lastX - downX) > ViewConfiguration.get(getContext()).
                getScaledPagingTouchSlop();
    }
}
