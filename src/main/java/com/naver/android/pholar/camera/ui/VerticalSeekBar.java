/*
 * Reuses a horizontal SeekBar turned a quarter turn. Measuring and size changes swap width and
 * height, so the superclass lays out a bar as long as this view is tall. onDraw rotates the canvas
 * to match, and touches map the height to progress, with 0 at the bottom.
 */
package com.naver.android.pholar.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the maximum is at the top.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the track runs along
        // this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sizes its track and thumb from the swapped dimensions.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // With the shift below, a superclass point (x, y) is drawn at (y, height - x): its x of 0
        // lands at the bottom and its full length at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb position is computed from the size, which this view swaps.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // Padding 0, height 200, max 100, touch at y 50: fromBottom is 150, so progress is
                // 75. Touches past either end clamp to 0 or max.
                setProgress(Math.max(0, Math.min(getMax(), Math.round(getMax() * fromBottom / height))));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
