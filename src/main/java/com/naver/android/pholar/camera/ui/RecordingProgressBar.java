/*
 * Draws a rectangle from the left edge whose width is progress divided by max of the view's width.
 * setMax and setProgress each store a clamped value and redraw.
 */
package com.naver.android.pholar.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.pholar.R;

/**
 * Bar filled from the left in proportion to the recorded time out of the longest recording.
 */
public class RecordingProgressBar extends View {
    private final Paint paint = new Paint();
    private int max = 1;
    private int progress;

    public RecordingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.loopic_color));
    }

    public void setMax(int max) {
        // Kept at least 1 so the division in onDraw never divides by zero; setMax(0) stores 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The float cast avoids integer division: width 300, progress 5, max 15 gives a 100 px
        // bar.
        canvas.drawRect(0, 0, getWidth() * (float) progress / max, getHeight(), paint);
    }
}
