/*
 * Shows the image through three matrices. baseMatrix holds the fit that resetZoom computes.
 * userMatrix collects pinch scales and drags in view pixels. drawMatrix is base followed by user,
 * corrected by keepInside and handed to setImageMatrix. resetZoom runs whenever the image, the fit
 * or the view size changes. Each touch goes to the scale detector first, then to the
 * single-pointer drag.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the user can pinch to zoom (1x to the max zoom, 3x unless set) and drag. The image
 * first fills the view as the chosen scale type says (CENTER_CROP covers it, anything else fits
 * inside it, centred); zoom and drag then work on top of that, and the image is kept from
 * leaving a gap at an edge it covers.
 */
public class TouchImageView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    private boolean cropFit;
    private float maxZoom = 3.0f;
    /**
     * Product of the pinch factors held in userMatrix, always between 1 and maxZoom.
     */
    private float zoom = 1.0f;
    private float lastX;
    private float lastY;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly because this class's override only records the fit.
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // With zoom 2.5, pinch factor 1.5 and maxZoom 3, the target is 3 and the factor
                // becomes 1.2. The matrix only grows by what zoom may still gain.
                float target = Math.max(1.0f, Math.min(maxZoom, zoom * factor));
                factor = target / zoom;
                zoom = target;
                // Scales about the fingers' focus so the point under them stays put, before
                // keepInside corrects edges.
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        // Raised to 1 so the clamp range in onScale is never empty.
        this.maxZoom = Math.max(1.0f, maxZoom);
    }

    /** Chooses how the image first fills the view; the view itself always draws with a matrix. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        cropFit = scaleType == ScaleType.CENTER_CROP;
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void resetZoom() {
        // Called from the superclass constructor too, before the fields are ready.
        if (userMatrix == null) {
            return;
        }
        zoom = 1.0f;
        userMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        // Content size without padding. Base stays identity without a drawable, before layout, or
        // when the drawable has no intrinsic size.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float sx = vw / (float) d.getIntrinsicWidth();
            float sy = vh / (float) d.getIntrinsicHeight();
            // View 400x300, image 800x400: sx 0.5, sy 0.75. Crop takes 0.75 (600x300, covering);
            // fit takes 0.5 (400x200).
            float scale = cropFit ? Math.max(sx, sy) : Math.min(sx, sy);
            baseMatrix.postScale(scale, scale);
            // Centres the scaled image: in the crop example x is (400 - 600) / 2 = -100 and y is
            // 0.
            baseMatrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f,
                    (vh - d.getIntrinsicHeight() * scale) / 2f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // User gestures come after the fit because they are measured in view pixels.
        drawMatrix.postConcat(userMatrix);
        keepInside();
        setImageMatrix(drawMatrix);
    }

    /** Moves the image back where an edge would show a gap while the image is larger than the view. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image's bounds in view coordinates after base and user transforms.
        drawMatrix.mapRect(rect);
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // An axis no wider than the view is centred. A wider one snaps its gapping edge back: left
        // 50, right 650 in a 400 view gives dx -50.
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        if (dx != 0 || dy != 0) {
            drawMatrix.postTranslate(dx, dy);
            // The correction also goes into userMatrix so the next gesture starts from the
            // corrected place instead of one past the edge.
            userMatrix.postTranslate(dx, dy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                // Keeps the parent from taking the drag while zoomed or cropped. An unzoomed,
                // fitted image lets the parent scroll.
                getParent().requestDisallowInterceptTouchEvent(zoom > 1.0f || cropFit);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // No panning during a pinch, but the last position still updates so the image does
                // not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    userMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // When the tracked pointer lifts, tracking moves to pointer 1 if index 0
                    // lifted, otherwise to pointer 0. Its position resets to avoid a jump.
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always consumes events so the view keeps receiving the rest of the gesture.
        return true;
    }
}
