/*
 * Decodes an image upright through CropInfo.decodeUpright (longest side at most 2048 px) and keeps
 * imageMatrix, which maps bitmap pixels to view pixels, together with cropRect, the frame in view
 * pixels. resetMatrix recomputes both after a new image, a new aspect ratio or a size change.
 * Drags translate the matrix and pinches go through zoomBy, and both end in keepFrameCovered,
 * which pulls the image back against the frame edges. getCroppedImage maps the frame back through
 * the inverted matrix to cut the bitmap. onDraw dims the area outside the frame and draws the
 * border and thirds according to the two grid modes.
 */
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.naver.android.helloyako.imagecrop.ImageCropAttributes;
import com.naver.android.helloyako.imagecrop.model.CropInfo;

/**
 * Shows an image under a fixed crop frame of a chosen aspect ratio. The image can be dragged and
 * pinch-zoomed but always covers the frame; outside the frame the view is dimmed. Grid modes: 0
 * hidden, 1 always shown, 2 shown while touched.
 */
public class ImageCropView extends ImageView {
    private static final int GRID_HIDE = 0;
    private static final int GRID_SHOW = 1;
    private static final int GRID_SHOW_ON_TOUCH = 2;
    /** Longest side of the bitmap shown. */
    private static final int MAX_VIEW_BITMAP_SIZE = 2048;
    /**
     * Zoom limit relative to minScale: with minScale 0.5 the scale stays between 0.5 and 1.5.
     */
    private static final float MAX_ZOOM = 3.0f;

    /**
     * The same instance is passed to setImageMatrix after every change, so edits show only once
     * that call is made.
     */
    private final Matrix imageMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    private float gridLeftRightMargin;
    private float gridTopBottomMargin;
    private int innerGridMode;
    private int outerGridMode;
    private boolean touching;
    private float lastX, lastY;
    /**
     * Pointer id of the dragging finger, -1 while no finger is down; ids stay stable while pointer
     * indices shift as fingers come and go.
     */
    private int activePointerId = -1;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths default to one density-independent pixel.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ImageCropAttributes.Styleable.ImageCropView);
        outerPaint.setColor(a.getColor(ImageCropAttributes.Styleable.ImageCropView_gridOuterColor, 0xB2000000));
        outerLinePaint.setColor(0xFFFFFFFF);
        outerLinePaint.setStyle(Paint.Style.STROKE);
        outerLinePaint.setStrokeWidth(a.getDimension(ImageCropAttributes.Styleable.ImageCropView_gridOuterStroke, density));
        innerLinePaint.setColor(a.getColor(ImageCropAttributes.Styleable.ImageCropView_gridInnerColor, 0x99FFFFFF));
        innerLinePaint.setStyle(Paint.Style.STROKE);
        innerLinePaint.setStrokeWidth(a.getDimension(ImageCropAttributes.Styleable.ImageCropView_gridInnerStroke, density));
        gridLeftRightMargin = a.getDimension(ImageCropAttributes.Styleable.ImageCropView_gridLeftRightMargin, 0);
        gridTopBottomMargin = a.getDimension(ImageCropAttributes.Styleable.ImageCropView_gridTopBottomMargin, 0);
        innerGridMode = a.getInt(ImageCropAttributes.Styleable.ImageCropView_setInnerGridMode, GRID_SHOW_ON_TOUCH);
        outerGridMode = a.getInt(ImageCropAttributes.Styleable.ImageCropView_setOuterGridMode, GRID_SHOW);
        a.recycle();

        // MATRIX scale type makes ImageView draw with imageMatrix instead of fitting the image
        // itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the ratio since its previous event, so zoomBy multiplies it
                // onto the current scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Loads the image at path, upright, and fits it to the crop frame. */
    public void setImageFilePath(String path) {
        // decodeUpright may return null; the frame is then still placed, but touches are ignored
        // and getCroppedImage returns null.
        bitmap = CropInfo.decodeUpright(path, MAX_VIEW_BITMAP_SIZE);
        setImageBitmap(bitmap);
        // Before layout the width is 0 and resetMatrix returns early; onSizeChanged fits the image
        // again once the view has a size.
        resetMatrix();
    }

    /** Sets the crop frame's aspect ratio, e.g. (16, 9); the image is fitted again. */
    public void setAspectRatio(int width, int height) {
        // Non-positive values are ignored, since resetMatrix divides by them.
        if (width <= 0 || height <= 0) {
            return;
        }
        aspectWidth = width;
        aspectHeight = height;
        resetMatrix();
    }

    /** The part of the image inside the crop frame, in the shown bitmap's pixels. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF src = new RectF(cropRect);
        // mapRect gives the frame's box in bitmap pixels: with scale 0.5 and translation (10, 20),
        // a frame of (10, 20, 110, 120) maps to (0, 0, 200, 200).
        inverse.mapRect(src);
        int x = Math.max(0, Math.round(src.left));
        int y = Math.max(0, Math.round(src.top));
        // Clamped so the region stays inside the bitmap and is at least 1 px, because createBitmap
        // rejects a zero size.
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(src.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(src.height())));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** Places the frame, centred, as large as the margins allow; scales the image to cover it. */
    private void resetMatrix() {
        float availableWidth = getWidth() - 2 * gridLeftRightMargin;
        float availableHeight = getHeight() - 2 * gridTopBottomMargin;
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        float frameWidth = availableWidth;
        // Full width is tried first and height is used when that overflows: a 9:16 frame in
        // 1080×1000 gives height 1000 and width 562.5.
        float frameHeight = frameWidth * aspectHeight / aspectWidth;
        if (frameHeight > availableHeight) {
            frameHeight = availableHeight;
            frameWidth = frameHeight * aspectWidth / aspectHeight;
        }
        float left = (getWidth() - frameWidth) / 2f;
        float top = (getHeight() - frameHeight) / 2f;
        cropRect.set(left, top, left + frameWidth, top + frameHeight);

        imageMatrix.reset();
        if (bitmap != null) {
            // Centred at cover scale: a 2048×1536 bitmap in a 1080×607.5 frame gets max(0.527,
            // 0.395) = 0.527, so its width fits and about 810 px of height overflows equally above
            // and below.
            float scale = minScale();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        }
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /** Smallest scale at which the image still covers the frame. */
    private float minScale() {
        // The larger ratio makes both sides reach the frame; callers check that bitmap is not null
        // first.
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // MSCALE_X is the scale here because only uniform scales and translations are ever
        // applied.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (bitmap == null) {
            return;
        }
        float min = minScale();
        // The target is clamped first, then applied as a ratio: min 0.5, current 1.4 and factor
        // 1.2 give 1.68, clamped to 1.5, so about 1.071 is applied.
        float target = Math.max(min, Math.min(min * MAX_ZOOM, currentScale() * factor));
        float applied = target / currentScale();
        // Scaling about the focus keeps the point between the fingers still.
        imageMatrix.postScale(applied, applied, focusX, focusY);
        keepFrameCovered();
    }

    /** Moves the image back so no part of the frame is left uncovered. */
    private void keepFrameCovered() {
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        float dx = 0, dy = 0;
        // Each axis shifts by the gap of whichever edge entered the frame: an image left edge at
        // 30 with the frame's at 20 gives dx −10.
        if (image.left > cropRect.left) dx = cropRect.left - image.left;
        else if (image.right < cropRect.right) dx = cropRect.right - image.right;
        if (image.top > cropRect.top) dy = cropRect.top - image.top;
        else if (image.bottom < cropRect.bottom) dy = cropRect.bottom - image.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Every event goes to the detector before the switch, so isInProgress is current when
        // ACTION_MOVE is handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Keep dragging with a finger that stays down.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // Takes over with index 1 when the lifting finger is index 0, otherwise with
                    // index 0.
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // No translation while a pinch runs, so the focal-point zoom is not shifted.
                if (index >= 0 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX(index) - lastX, event.getY(index) - lastY);
                    keepFrameCovered();
                }
                // The position is still updated during a pinch, so the drag resumes from where the
                // finger is, without a jump.
                if (index >= 0) {
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                activePointerId = -1;
                invalidate();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is empty until resetMatrix has run with a usable size.
        if (cropRect.isEmpty()) {
            return;
        }
        // Dim everything outside the frame.
        Path outside = new Path();
        // Even-odd fill leaves the overlap of the two rectangles unpainted, so only the area
        // outside the frame is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(outside, outerPaint);

        if (isShown(outerGridMode)) {
            canvas.drawRect(cropRect, outerLinePaint);
        }
        if (isShown(innerGridMode)) {
            // Rule of thirds.
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 put lines at one and two thirds of each side.
                float x = cropRect.left + cropRect.width() * i / 3f;
                float y = cropRect.top + cropRect.height() * i / 3f;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, innerLinePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, innerLinePaint);
            }
        }
    }

    private boolean isShown(int mode) {
        // touching is set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and both invalidate
        // so the touch-only grid appears and disappears.
        return mode == GRID_SHOW || (mode == GRID_SHOW_ON_TOUCH && touching);
    }
}
