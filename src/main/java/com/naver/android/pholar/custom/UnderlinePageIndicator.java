/*
 * Listens to a ViewPager. onPageScrolled stores the page and fractional offset and redraws, and
 * onDraw places the bar at slot times (page + offset). With fades on, the fader runnable is posted
 * 300 ms after the pager goes idle or is attached, then animates alpha to 0. Any scroll cancels it
 * and restores full opacity.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar under the current page of a ViewPager that slides along while the pager scrolls. Each page
 * owns an equal slot of the view's width; the bar fills its slot, or is barWidth wide and centred
 * in it when a bar width is set. With fades on, the bar fades out while the pager is idle.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int FADE_DELAY_MS = 300;
    private static final int FADE_LENGTH_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float positionOffset;
    private int barWidth = 0;
    private boolean fades = true;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Checks fades again when it runs.
     */
    private final Runnable fader = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            animate().alpha(0f).setDuration(FADE_LENGTH_MS);
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF5A56EC);
    }

    public void setViewPager(ViewPager pager) {
        // The same pager again does nothing, which avoids registering this listener twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // Dereferences the new pager here, so pager must not be null.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
        scheduleFade();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        // Drops any pending fade. Turning fades off also stops a running fade and shows the bar
        // fully.
        removeCallbacks(fader);
        if (fades) {
            scheduleFade();
        } else {
            animate().cancel();
            setAlpha(1f);
        }
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void scheduleFade() {
        if (fades) {
            // Removing first keeps at most one fade pending, and each call restarts the 300 ms
            // delay.
            removeCallbacks(fader);
            postDelayed(fader, FADE_DELAY_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        // Width 600, no padding, 3 pages gives a 200 px slot. Page 1 at offset 0.25 starts at 250.
        float slot = (getWidth() - left - getPaddingRight()) / (float) count;
        float start = left + slot * (currentPage + positionOffset);
        float width = slot;
        // barWidth 80 moves the start to 310, 80 wide. A barWidth of 0 or one as wide as the slot
        // fills the slot.
        if (barWidth > 0 && barWidth < slot) {
            start += (slot - barWidth) / 2f;
            width = barWidth;
        }
        canvas.drawRect(start, getPaddingTop(), start + width, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        currentPage = position;
        positionOffset = offset;
        if (fades) {
            removeCallbacks(fader);
            animate().cancel();
            setAlpha(1f);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle, onPageSelected arrives before the scroll ends while
        // onPageScrolled keeps placing the bar. Updating here then would make the bar jump ahead.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // The fade countdown starts only once scrolling has fully stopped.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scheduleFade();
        }
    }
}
