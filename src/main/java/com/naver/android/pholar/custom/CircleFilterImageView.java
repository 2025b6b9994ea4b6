/*
 * Draws the image, then lays a translucent black layer over the whole view with a transparent
 * circle cut out at its centre. The hole's radius is LayoutConstants.DRAWER_HEIGHT.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.naver.android.pholar.common.LayoutConstants;

public class CircleFilterImageView extends ImageView {

    public CircleFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleFilter(canvas);
    }

    /**
     * Draws into a full-size ARGB bitmap, creating a new one on every call, then copies that
     * bitmap onto the view canvas. Clearing the circle in the bitmap, rather than on the view
     * canvas, keeps the image below visible through the hole.
     */
    public void drawCircleFilter(Canvas canvas){
        Bitmap overlayBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#99000000"));

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getContext().getResources().getColor(android.R.color.transparent));
        // The CLEAR mode erases the pixels it covers, which makes the hole; the paint colour has
        // no visible effect.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Canvas overlayCanvas = new Canvas(overlayBitmap);
        overlayCanvas.drawRect(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight(), backgroundPaint);
        overlayCanvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, LayoutConstants.DRAWER_HEIGHT, circlePaint);

        canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());
    }
}
