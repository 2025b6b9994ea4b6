package com.naver.android.pholar.dragdrop;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to a single listener and can scroll on its own at a
 * constant velocity.
 */
public class ListenableScrollView extends ScrollView {
    private OnScrollChangedListener listener;

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float scrollVelocity = 0;
    private long lastScrollTime = -1;

    // Velocity in pixels per millisecond; 0 stops the automatic scrolling.
    public void setScrollVelocity(float velocity) {
        if (scrollVelocity != velocity) {
            scrollVelocity = velocity;
            // Restarting the clock stops the first frame from jumping by time elapsed before this
            // change.
            lastScrollTime = System.currentTimeMillis();
            if (velocity != 0) {
                // Starts the frame loop. computeScroll keeps reposting for as long as the velocity
                // is not zero.
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scrollVelocity != 0) {
            long current = System.currentTimeMillis();
            // The step is elapsed milliseconds times velocity, truncated. For example, 16ms at 0.5
            // px/ms moves 8px, and a negative velocity scrolls up.
            int dy = (int) ((current - lastScrollTime) * scrollVelocity);
            if (dy != 0) {
                scrollBy(0, dy);
                lastScrollTime = current;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Once stopped, ScrollView's own fling handling runs again.
            super.computeScroll();
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the listener to set
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The OnScrollChangedListener, which will be called whenever the scroll
     * position changed.
     */
    public interface OnScrollChangedListener {
        /**
         * Called on scroll position change.
         *
         * @param l the current horizontal scroll position
         * @param t the current vertical scroll position
         * @param oldl the previous horizontal scroll position
         * @param oldt the previous vertical scroll position
         */
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Called after ScrollView has updated its own state.
        if (listener != null) {
            listener.onScrollChanged2(l, t, oldl, oldt);
        }
    }
}
