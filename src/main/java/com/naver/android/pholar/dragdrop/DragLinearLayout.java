/*
 * A LinearLayout that can hand its touch interception to an InterceptListener, so a drag
 * controller can take a gesture away from the children while a drag runs.
 */
package com.naver.android.pholar.dragdrop;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {
    
    public interface InterceptListener {
        boolean onInterceptTouch(MotionEvent event);
    }
    
    private InterceptListener listener;
    
    public DragLinearLayout(Context context) {
        super(context);
    }
    
    public void setOnInterceptableLinearLayout(InterceptListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no listener set, the stock LinearLayout decision applies.
        if(this.listener != null) {
            return listener.onInterceptTouch(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }
}
