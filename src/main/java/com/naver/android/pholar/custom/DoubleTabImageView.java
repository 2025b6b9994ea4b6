/*
 * An ImageView whose touch handling is done entirely by a GestureDetector. Single and double taps
 * are passed to a HeaderFooterSetter with this view as the argument.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTabImageView extends ImageView {
    private GestureDetector gestureDetector;
    private HeaderFooterSetter tapListener;

    public DoubleTabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new TapGestureListener());
    }

    /**
     * super.onTouchEvent is not called, so standard click listeners on this view get no events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setTapListener(HeaderFooterSetter tapListener) {
        this.tapListener = tapListener;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onSingleTap(DoubleTabImageView.this);
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (tapListener != null) {
                tapListener.onDoubleTap(DoubleTabImageView.this);
            }
            return false;
        }

        /**
         * Returning true claims the down event. The detector then receives the rest of the gesture
         * and can recognise taps.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }
}
