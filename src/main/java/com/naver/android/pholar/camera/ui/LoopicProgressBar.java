/*
 * Draws currentCount filled bars of equal width with gap pixels between them, where the bar width
 * splits the view width among loopicCount slots. addCount and reset change the count and request a
 * redraw.
 */
package com.naver.android.pholar.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.pholar.R;

/**
 * 루픽 progress
 */
public class LoopicProgressBar extends View {
    private int loopicCount = 0;
    private float gap = 0;
    private float sectionWidth;
    private float left;
    private int currentCount = 0;
    private Paint paint;
    public LoopicProgressBar(Context context) {
        this(context, null);
    }
    public LoopicProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoopicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loopicCount = getResources().getInteger(R.integer.loopic_count);
        gap = getResources().getDimension(R.dimen.loopic_progress_bar_gap);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.loopic_color));
        // -1 marks the bar width as not yet computed, and onDraw fills it in once from the width
        // at that draw.
        sectionWidth = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if(sectionWidth == -1) {
            // With width 300, gap 10 and 3 slots, (300 - 20) / 3 gives about 93.3 per bar.
            sectionWidth = (getWidth() - (gap * (loopicCount - 1))) / loopicCount;
        }
        left = 0;
        for(int i = 0; i < currentCount; i++) {
            float right = left + sectionWidth;
            // Each bar is inset by gap at the top and bottom.
            canvas.drawRect(left, gap, right, getHeight() - gap, paint);
            left = right + gap;
        }
        canvas.restore();
    }

    public void addCount() {
        currentCount++;
        invalidate();
    }

    public void reset() {
        currentCount = 0;
        invalidate();
    }
}
