package com.naver.android.pholar.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Draws the camera's grid guide: evenly spaced lines inside the guide rectangle (the part of the
 * preview the chosen aspect ratio keeps). The grid type packs the columns in its high four bits
 * and the rows in its low four bits, so 0x33 (51) is a 3 x 3 grid.
 */
public class GridGuideBase {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect guideRect;
    private int columns = 3;
    private int rows = 3;

    public GridGuideBase(Context context) {
        paint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    public void setGuideRect(Rect rect) {
        guideRect = rect == null ? null : new Rect(rect);
    }

    public void setGridType(int gridType) {
        columns = Math.max(1, (gridType >> 4) & 0x0f);
        rows = Math.max(1, gridType & 0x0f);
    }

    /** Draws the inner grid lines; nothing until a guide rectangle is set. */
    public void draw(Canvas canvas) {
        if (guideRect == null || guideRect.isEmpty()) {
            return;
        }
        for (int c = 1; c < columns; c++) {
            float x = guideRect.left + guideRect.width() * c / (float) columns;
            canvas.drawLine(x, guideRect.top, x, guideRect.bottom, paint);
        }
        for (int r = 1; r < rows; r++) {
            float y = guideRect.top + guideRect.height() * r / (float) rows;
            canvas.drawLine(guideRect.left, y, guideRect.right, y, paint);
        }
    }
}
