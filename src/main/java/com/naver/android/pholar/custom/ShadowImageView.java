/*
 * Draws an image view on a filled circular background with a drop shadow. From Lollipop on, the
 * oval gets platform elevation. On older versions, a ShadowOvalShape paints a radial shadow ring
 * plus a paint shadow layer, and padding plus onMeasure add shadowRadius on every side to make
 * room for it. Animation start and end callbacks are forwarded to an optional listener.
 */
package com.naver.android.pholar.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class ShadowImageView extends ImageView {

    private int shadowRadius;
    private Animation.AnimationListener animationListener;

    public ShadowImageView(Context context, int fillColor, float radius) {
        super(context);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Circle diameter in pixels: for example, radius 20 at density 2 gives 80 px, with a 7 px
        // shadow radius and a 3 px downward offset.
        int canvasSize = (int) (radius * density * 2);

        int offsetX = (int) (0 * density);
        int offsetY = (int) (1.75f * density);
        shadowRadius = (int) (3.5f * density);

        ShapeDrawable drawable;
        // Elevation lets the platform render the shadow, so no padding or measure growth is needed
        // on that path.
        if (supportsElevation()) {
            drawable = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4 * density);
        } else {
            Shape oval = new ShadowOvalShape(shadowRadius, canvasSize);
            drawable = new ShapeDrawable(oval);
            // A software layer is used so the paint's shadow layer is actually rendered for the
            // shape.
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, drawable.getPaint());
            drawable.getPaint().setShadowLayer(shadowRadius, offsetX, offsetY, 0x1E000000);
            // Padding keeps the image inside the circle, away from the shadow band.
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }
        drawable.getPaint().setColor(fillColor);

        setBackgroundDrawable(drawable);
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()) {
            // Grows both sides by twice the shadow radius only on the path that draws its own
            // shadow; for example, 80 px becomes 94 px at density 2.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
                    + shadowRadius * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @SuppressLint("NewApi")
    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundColor(int color) {
        // Only affects the ShapeDrawable background set in the constructor; the argument is passed
        // to getColor as a color resource id.
        if (getBackground() instanceof ShapeDrawable) {
            Resources res = getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(res.getColor(color));
        }
    }

    private class ShadowOvalShape extends OvalShape {

        private RadialGradient gradient;
        private Paint shadowPaint;
        private int shadowRadius;
        private int diameter;

        public ShadowOvalShape(int shadowRadius, int diameter) {
            super();
            shadowPaint = new Paint();
            this.shadowRadius = shadowRadius;
            this.diameter = diameter;
            gradient = new RadialGradient(this.diameter / 2, this.diameter / 2, this.shadowRadius,
                    new int[] { 0x3D000000, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = ShadowImageView.this.getWidth();
            final int viewHeight = ShadowImageView.this.getHeight();
            float cx = viewWidth / 2;
            float cy = viewHeight / 2;
            // The shadow circle is drawn first, reaching shadowRadius beyond the fill circle; the
            // fill circle is then drawn over it with the drawable's paint. Both circles are
            // centred on the view.
            canvas.drawCircle(cx, cy, (diameter / 2) + shadowRadius, shadowPaint);
            canvas.drawCircle(cx, cy, (diameter / 2), paint);
        }
    }
}
