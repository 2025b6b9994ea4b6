package com.naver.android.view.rotatableview.rotation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.naver.android.view.rotatableview.RotateEndListener;

/**
 * Rotate animation feature injection into image view.
 */
public class ImageViewRotator {
    private final ImageView imageView;
    RotationAnimator rotator;

    private boolean tiltCompensation = false;

    public ImageViewRotator(ImageView imageView) {
        this.imageView = imageView;
        this.rotator = new RotationAnimator(imageView);
    }

    /**
     * Rotate image to given angle with or without animation.
     *
     * @param angle   rotate angle
     * @param animate true if rotate with an animation, false otherwise
     */
    public void rotateTo(int angle, boolean animate) {
        rotator.rotateTo(angle, animate);
    }

    /**
     * draw rotated image
     *
     * @param canvas canvas to draw image onto.
     */
    public void draw(Canvas canvas) {
        // With no drawable, or one with empty bounds, updateAngle is not called, so the animation
        // neither advances nor reports its end.
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        // get internal drawable size (except margin)
        Rect rect = drawable.getBounds();
        int dwidth = rect.right - rect.left;
        int dheight = rect.bottom - rect.top;

        if (dwidth == 0 || dheight == 0) {
            return; // nothing to draw
        }

        // The animation advances only when the view is drawn.
        int degree = rotator.updateAngle();

        int paddingLeft = imageView.getPaddingLeft();
        int paddingTop = imageView.getPaddingTop();
        int paddingRight = imageView.getPaddingRight();
        int paddingBottom = imageView.getPaddingBottom();
        int vwidth = imageView.getWidth() - paddingLeft - paddingRight;
        int vheight = imageView.getHeight() - paddingTop - paddingBottom;

        // save canvas translate/rotate/scale status
        int saveCount = canvas.save();

        // Only FIT_CENTER scales the image to the content area; other scale types draw the
        // drawable at its bounds size.
        if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
            // Fits the whole drawable, e.g. content 200x100 and drawable 50x50 gives min(4, 2) =
            // 2.
            float s = Math.min((float) vwidth / dwidth, (float) vheight / dheight);

            if (tiltCompensation) {
                // Shrinks a tilted image so its corners stay closer to the content area; multiples
                // of 90 keep full size.
                int deg9 = degree % 90;
                if (deg9 != 0) {
                    float deg45 = Math.abs(deg9);
                    if (deg45 > 45) {
                        // Folds the tilt into 0..45 degrees, since tilt beyond 45 mirrors tilt
                        // below it.
                        deg45 = 90 - deg45;
                    }
                    // Linear from 1 at 0 degrees down to about 0.707 at 45 degrees.
                    float tiltScale = deg45 * -0.0065085874f + 1;

                    s *= tiltScale;
                }
            }

            // Scaling comes before the translations, so those translations are also scaled.
            canvas.scale(s, s, paddingLeft + vwidth / 2, paddingTop + vheight / 2);
        }

        // Moves the origin to the center of the padded content area so the rotation turns about
        // it.
        canvas.translate(paddingLeft + vwidth / 2, paddingTop + vheight / 2);
        // Negated so that a growing angle turns the image counterclockwise on screen.
        canvas.rotate(-degree);
        // Centers the drawable on the origin so it rotates about its middle.
        canvas.translate(-dwidth / 2, -dheight / 2);

        drawable.draw(canvas);

        // restore canvas
        canvas.restoreToCount(saveCount);
    }

    public void setRotateEndListener(RotateEndListener listener) {
        rotator.setOnRotateEndListener(listener);
    }
}
