/*
 * Draws the touch-time preview of an out-of-focus effect over the filter view. While the touch
 * listener reports moving, fading, scaling or pinching, a dim layer is built in an off-screen mask
 * bitmap. The in-focus region, a circle or a straight band, is cut out of that layer. A soft
 * gradient edge is painted on the view canvas, and the mask is drawn over it. The listener
 * supplies the state, the center point and the focus option, and the mask bitmap and its canvas
 * are kept between frames and reused.
 */
package com.naver.android.pholar.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import io.renravik.lib.unified.filter.UnifiedFilter;
import io.renravik.lib.unified.filter.UnifiedFilterRenderParameter;
import io.renravik.lib.unified.filter.UnifiedFilterTouchView;

public class BasicTouchView extends UnifiedFilterTouchView {
    private Paint outlinePaint;
    private Paint dimPaint;
    private Paint circleClearPaint;
    /**
     * Created lazily at the size of the first canvas drawn and afterwards only erased, so later
     * frames reuse it; maskCanvas draws into it.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint bitmapPaint;
    private Paint linePaint;
    /**
     * Extra length in canvas units added on each side of the view width when sizing the band
     * stroke, so a tilted band still reaches past the view edges.
     */
    private float lineExtent = 1000.0F;

    public BasicTouchView(Context context, AttributeSet set) {
        super(context, set);
        // The shared paints are built once here; drawInteraction only changes the band stroke
        // width on them per frame.
        this.initPaints();
    }

    private void initPaints() {
        this.outlinePaint = new Paint();
        this.dimPaint = new Paint();
        this.circleClearPaint = new Paint();
        this.linePaint = new Paint();
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);

        this.maskCanvas = new Canvas();
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setColor(-855638017);
        this.outlinePaint.setStrokeWidth(2.0F);

        this.dimPaint.setAntiAlias(true);
        this.dimPaint.setColor(-855638017);
        // setAlpha after setColor replaces the alpha of the color just set, so the dim fill always
        // uses alpha 153.
        this.dimPaint.setAlpha(153);

        this.circleClearPaint.setAntiAlias(true);
        this.circleClearPaint.setColor(this.getContext().getResources().getColor(android.R.color.transparent));
        // CLEAR mode makes shapes drawn with this paint erase mask pixels to fully transparent
        // rather than paint, which is how the hole is cut into the dim layer.
        this.circleClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Same erasing mode as circleClearPaint but as a stroke, so one drawLine with a very wide
        // stroke clears a whole band; its width is set per frame.
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(this.getContext().getResources().getColor(android.R.color.transparent));
        this.linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void drawInteraction(Canvas canvas) {
        // Nothing is drawn without a touch listener; its parameter, state and center are read
        // fresh on every frame.
        if (onTouchListener != null) {
            UnifiedFilterRenderParameter.OutFocusOption option = onTouchListener.parameter.outfocusOption;
            int state;
            // Moving and fading map to 1, scaling and pinching to 2. Any other state maps to 0 and
            // draws nothing; below, both 1 and 2 draw the same way.
            switch (onTouchListener.state) {
                case STATE_TOUCH_NONE:
                    return;
                case STATE_MOVING:
                case STATE_FADE:
                    state = 1;
                    break;
                case STATE_MOVING_AND_SCALING:
                case STATE_PINCH_ZOOM:
                    state = 2;
                    break;
                default:
                    state = 0;
            }

            Point touchPoint = onTouchListener.center;
            if (state > 0) {
                switch (option.type) {
                    case UnifiedFilter.OUT_FOCUS_CIRCLE: {
                        // eraseColor(0) resets every reused pixel to transparent before the dim
                        // layer is redrawn, so no earlier hole survives.
                        if (this.maskBitmap == null) {
                            this.maskBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                        } else {
                            this.maskBitmap.eraseColor(0);
                        }

                        // Dim the whole view and clear the circular focus area
                        this.maskCanvas.setBitmap(this.maskBitmap);
                        this.maskCanvas.drawRect(0.0F, 0.0F, this.maskCanvas.getWidth(), this.maskCanvas.getHeight(), this.dimPaint);
                        // The option radius is divided by touchScaleFactor here and for the radial
                        // gradient, so hole and gradient share one size.
                        this.maskCanvas.drawCircle(touchPoint.x, touchPoint.y, option.circleRadius / this.touchScaleFactor, this.circleClearPaint);
                        int[] icolors = new int[]{16777215, 16777215, -1711276033};
                        float[] ipos = new float[]{0.0F, 0.75F, 1.0F};
                        Paint tmpPaint = new Paint();
                        tmpPaint.setAntiAlias(true);
                        RadialGradient radial = new RadialGradient(touchPoint.x, touchPoint.y, option.circleRadius / this.touchScaleFactor, icolors, ipos, Shader.TileMode.CLAMP);
                        tmpPaint.setShader(radial);
                        // The gradient goes on the view canvas first and the mask on top; this
                        // circle is 0.25 larger than the cleared hole so its outer stop fills the
                        // hole's antialiased rim.
                        canvas.drawCircle(touchPoint.x, touchPoint.y, option.circleRadius / this.touchScaleFactor + 0.25F, tmpPaint);
                        canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.bitmapPaint);
                        break;
                    }
                    case UnifiedFilter.OUT_FOCUS_LINEAR: {
                        float width = this.getWidth();
                        // Slope and intercept of the focus line through the touch point
                        float tmpK = (float) Math.tan(-option.linearRadian);
                        double tmpB = touchPoint.y - touchPoint.x * tmpK;
                        // Dividing by the cosine turns the perpendicular half-width into a
                        // vertical offset, giving the two band edges y = kx + tmpB ± offset;
                        // radius 100 at 60 degrees gives intercepts 200 above and below tmpB.
                        float tmpLineDist = (float) (tmpB + option.linearRadius / Math.cos(option.linearRadian));
                        float tmpLineDistMinus = (float) (tmpB - option.linearRadius / Math.cos(option.linearRadian));
                        if (this.maskBitmap == null) {
                            this.maskBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                        } else {
                            this.maskBitmap.eraseColor(0);
                        }

                        this.maskCanvas.setBitmap(this.maskBitmap);
                        this.maskCanvas.drawRect(0.0F, 0.0F, this.maskCanvas.getWidth(), this.maskCanvas.getHeight(), this.dimPaint);
                        float tmpA = tmpK * tmpK + 1.0F;
                        // Width is (2 * lineExtent + width) * sqrt(1 + k²), the band's length
                        // along its own direction; a 1080-wide view with a level band (k = 0)
                        // gives 3080.
                        this.linePaint.setStrokeWidth((float) Math.sqrt((this.lineExtent * 2.0F + width) * (this.lineExtent * 2.0F + width) * tmpA));
                        int[] icolors = new int[]{-1711276033, 16777215, 16777215, -1711276033};
                        float[] fpos = new float[]{0.0F, 0.2F, 0.8F, 1.0F};
                        LinearGradient linear;
                        Paint linearPaint = new Paint();
                        linearPaint.setAntiAlias(true);
                        // The gradient stroke gets the same width so it covers exactly the area
                        // the clearing stroke erases.
                        linearPaint.setStrokeWidth((float) Math.sqrt((this.lineExtent * 2.0F + width) * (this.lineExtent * 2.0F + width) * tmpA));
                        // The first branch is taken whenever the upper intercept is above the
                        // lower one, as it is when linearRadius/cos is positive; otherwise only
                        // while |tmpLineDist| is less than the view height.
                        if (tmpLineDist > tmpLineDistMinus || Math.abs(tmpLineDist) < (float) this.getHeight()) {
                            // A wide stroke along the band's normal clears the band between the two lines
                            float tmpShift = (tmpLineDist - tmpLineDistMinus) * tmpK;
                            float tmpXDelta = tmpShift / tmpA;
                            float tmpYDelta = tmpShift * tmpK / tmpA;
                            // Point1 lies on the upper edge and point2 on the lower edge, both
                            // near x = width/2, and the segment between them is perpendicular to
                            // the band; with k = 0, touch y 500 and radius 100 they are (width/2,
                            // 600) and (width/2, 400).
                            float tmpPoint1X = (width - tmpXDelta) / 2.0F;
                            float tmpRise = tmpK * width;
                            float tmpPoint1Y = tmpLineDist + (tmpRise - tmpYDelta) / 2.0F;
                            float tmpPoint2X = (width + tmpXDelta) / 2.0F;
                            float tmpPoint2Y = tmpLineDistMinus + (tmpRise + tmpYDelta) / 2.0F;
                            this.maskCanvas.drawLine(tmpPoint1X, tmpPoint1Y, tmpPoint2X, tmpPoint2Y, this.linePaint);
                            // The gradient runs across the band from edge to edge: the end stops
                            // color the edges and stops 0.2 to 0.8 share one color across the
                            // middle.
                            linear = new LinearGradient(tmpPoint1X, tmpPoint1Y, tmpPoint2X, tmpPoint2Y, icolors, fpos, Shader.TileMode.CLAMP);
                            linearPaint.setShader(linear);
                            canvas.drawLine(tmpPoint1X, tmpPoint1Y, tmpPoint2X, tmpPoint2Y, linearPaint);
                        } else {
                            // A horizontal segment at mid-height, centered on the touch x with
                            // half-length cos(-angle) * (tmpLineDist - tmpLineDistMinus) / 2, is
                            // cleared and shaded the same way.
                            float tmpXDelta = (float) (Math.cos(-option.linearRadian) * (double) (tmpLineDist - tmpLineDistMinus) / 2.0D);
                            this.maskCanvas.drawLine(touchPoint.x - tmpXDelta, (float) (this.getHeight() / 2), touchPoint.x + tmpXDelta, (float) (this.getHeight() / 2), this.linePaint);
                            linear = new LinearGradient(touchPoint.x - tmpXDelta, (float) (this.getHeight() / 2), touchPoint.x + tmpXDelta, (float) (this.getHeight() / 2), icolors, fpos, Shader.TileMode.CLAMP);
                            linearPaint.setShader(linear);
                            canvas.drawLine(touchPoint.x - tmpXDelta, (float) (this.getHeight() / 2), touchPoint.x + tmpXDelta, (float) (this.getHeight() / 2), linearPaint);
                        }

                        // In both branches the mask goes on last, over the gradient, so only the
                        // cleared band shows it.
                        canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.bitmapPaint);
                        break;
                    }
                    // Other option types draw nothing.
                    default:
                        break;
                }
            }
        }
    }
}
