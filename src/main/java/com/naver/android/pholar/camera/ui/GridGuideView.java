/*
 * Draws a grid guide by handing each draw pass to a GridGuideBase built from the view's context.
 * Every constructor runs init, so the helper exists before the first onDraw, and callers reach the
 * same instance through the getter.
 */
package com.naver.android.pholar.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.pholar.common.view.GridGuideBase;

public class GridGuideView extends View {
    private GridGuideBase gridGuideBase;

    public GridGuideView(Context context) {
        super(context);
        init();
    }

    public GridGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        gridGuideBase = new GridGuideBase(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the base view, so the grid sits on top.
        gridGuideBase.draw(canvas);
    }

    public GridGuideBase getGridGuideBase() {
        return gridGuideBase;
    }

}
