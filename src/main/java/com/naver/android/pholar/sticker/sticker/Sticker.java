/*
 * Keeps the on-screen geometry of one bitmap overlay (center, four corner points, rotation, scale)
 * and turns it into two Android Matrix objects and two Paint objects for drawing. layout must run
 * first, once bitmap is set: it fills width and height, builds both matrices and, on its first
 * call only, places the center and corners. Gesture methods then edit the corner arrays in place:
 * moveBy shifts them, scale and rotate work about the center, and dragCorner moves one corner
 * within limits set by the other three. updateMatrices rebuilds both matrices from the edited
 * corners, and containsPoint and getPolygonPoints read the same corner pairs.
 */
package com.naver.android.pholar.sticker.sticker;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.naver.android.pholar.util.DisplayUtil;

public class Sticker {
    /**
     * Source artwork; layout reads its pixel size, and the copy constructor shares this same
     * Bitmap instance.
     */
    public Bitmap bitmap;
    public Bitmap bitmapAlt;
    public int width;
    public int height;
    /**
     * Null until layout runs; layout assigns a new Matrix each time, so a reference held elsewhere
     * goes stale after another layout.
     */
    public Matrix matrix;
    /**
     * Built like matrix but shifted a further 2 * scale pixels on both axes, about 1.68 px at the
     * default scale.
     */
    public Matrix matrix2;
    /**
     * Two-element [x, y] array in view pixels, created only by the first layout; scale, rotate,
     * scalePoints and dragCorner dereference it without a null check.
     */
    public float[] center;
    /**
     * Each corner is a two-element [x, y] array in view pixels, edited in place by the gesture
     * methods; computeCorners replaces all four at once.
     */
    public float[] topLeftCorner;
    public float[] topRightCorner;
    public float[] bottomRightCorner;
    public float[] bottomLeftCorner;
    /**
     * Degrees; rotate subtracts its argument here while turning the corners by the same negative
     * angle, keeping the two in step.
     */
    public float rotation;
    /**
     * Size multiplier on the bitmap; scale() only accepts changes that keep it strictly between
     * MIN_SCALE and MAX_SCALE.
     */
    public float scale;
    public int alpha;
    /**
     * Alpha of shadowPaint, clamped to 0..255 by setBorderAlpha; as an int field it is still 0
     * when the default constructor applies it.
     */
    public int borderAlpha;
    public String dataKey;
    public int layerIndex;
    public Paint paint;
    public Paint shadowPaint;
    /**
     * Reused by getMappedBounds on every call, so each call returns the same RectF with new
     * contents.
     */
    private RectF bounds;
    public int colorIndex;
    public int zOrder;
    public int typeId;
    public String label;
    public String extraData;

    /**
     * One dp in pixels: how far dragCorner pushes a clamped corner past a limiting line.
     */
    private final int stepPx;
    /**
     * Sixteen dp in pixels; buildHandleMatrix offsets by this on both axes.
     */
    private final int handleSizePx;
    private final float DEFAULT_SCALE;
    /**
     * MIN_SCALE is one fifth of DEFAULT_SCALE and MAX_SCALE five times it, so scale() allows up to
     * fivefold shrinking or growth from the start size, limits excluded.
     */
    private final float MIN_SCALE;
    private final float MAX_SCALE;
    private final int defaultMode;
    private final int defaultIndex;

    /**
     * Twenty tint values chosen by setColorIndex, so valid indices run from 0 to 19; each becomes
     * the multiply term of a LightingColorFilter.
     */
    private final int[] colorPalette;

    /**
     * Builds an unplaced sticker: matrices, center and corners stay null until layout.
     */
    public Sticker() {
        this.stepPx = DisplayUtil.dpToPx(1.0f);
        this.handleSizePx = DisplayUtil.dpToPx(16.0f);
        this.DEFAULT_SCALE = 0.83798885f;
        this.MIN_SCALE = 0.16759777f;
        this.MAX_SCALE = 4.1899443f;
        this.defaultMode = 0;
        this.defaultIndex = 1;
        // Stored without applying its palette entry; paint gets a color filter only when
        // setColorIndex is called.
        this.colorIndex = 18;
        this.alpha = 255;
        this.scale = this.DEFAULT_SCALE;
        this.rotation = 0.0f;
        this.paint = new Paint();
        this.shadowPaint = new Paint();
        this.colorPalette = new int[]{
                -2359296,
                -33516,
                -19195,
                -4096,
                -4328448,
                -10424576,
                -16718784,
                -16723569,
                -16718623,
                -16734492,
                -16742684,
                -16756508,
                -13615912,
                -11585841,
                -8767793,
                -5949745,
                -4049201,
                -3197282,
                -1,
                -16777216
        };

        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The shadow paint gets a fixed lighting filter; its alpha comes from borderAlpha, still 0
        // here, so the shadow stays transparent until setBorderAlpha raises it.
        LightingColorFilter shadowFilter = new LightingColorFilter(-16777216, 1);
        this.shadowPaint.setColorFilter(shadowFilter);
        this.shadowPaint.setAlpha(this.borderAlpha);
        this.bounds = new RectF();
    }

    /**
     * Copies another sticker so the two can be edited apart: matrices, corner arrays, paints and
     * bounds become new objects, while bitmaps and strings are shared references.
     */
    public Sticker(Sticker other) {
        this.stepPx = DisplayUtil.dpToPx(1.0f);
        this.handleSizePx = DisplayUtil.dpToPx(16.0f);
        this.DEFAULT_SCALE = 0.83798885f;
        this.MIN_SCALE = 0.16759777f;
        this.MAX_SCALE = 4.1899443f;
        this.defaultMode = 0;
        this.defaultIndex = 1;
        this.colorIndex = 18;
        this.alpha = 255;
        this.scale = this.DEFAULT_SCALE;
        this.rotation = 0.0f;
        this.colorPalette = new int[]{
                -2359296,
                -33516,
                -19195,
                -4096,
                -4328448,
                -10424576,
                -16718784,
                -16723569,
                -16718623,
                -16734492,
                -16742684,
                -16756508,
                -13615912,
                -11585841,
                -8767793,
                -5949745,
                -4049201,
                -3197282,
                -1,
                -16777216
        };

        this.bitmap = other.bitmap;       // artwork bitmap
        this.bitmapAlt = other.bitmapAlt; // artwork bitmap

        this.width = other.width;     // artwork bitmap width
        this.height = other.height;    // artwork bitmap height

        this.matrix = new Matrix();    // transformation matrix
        this.matrix2 = new Matrix();    // transformation matrix

        this.matrix.set(other.matrix);
        this.matrix2.set(other.matrix2);

        // other must already have been laid out: reading length on a null center or corner array
        // throws NullPointerException.
        this.center = new float[other.center.length];   // center
        System.arraycopy(other.center, 0, this.center, 0, other.center.length);
        this.topLeftCorner = new float[other.topLeftCorner.length];    // outer points
        System.arraycopy(other.topLeftCorner, 0, this.topLeftCorner, 0, other.topLeftCorner.length);
        this.topRightCorner = new float[other.topRightCorner.length];    // outer points
        System.arraycopy(other.topRightCorner, 0, this.topRightCorner, 0, other.topRightCorner.length);
        this.bottomRightCorner = new float[other.bottomRightCorner.length];    // outer points
        System.arraycopy(other.bottomRightCorner, 0, this.bottomRightCorner, 0, other.bottomRightCorner.length);
        this.bottomLeftCorner = new float[other.bottomLeftCorner.length];    // outer points
        System.arraycopy(other.bottomLeftCorner, 0, this.bottomLeftCorner, 0, other.bottomLeftCorner.length);

        this.rotation = other.rotation;
        this.scale = other.scale;
        this.alpha = other.alpha;
        this.borderAlpha = other.borderAlpha;

        this.dataKey = other.dataKey;
        this.layerIndex = other.layerIndex;

        // Paint's copy constructor carries over flags, alpha and color filter, so tint and
        // transparency match the source.
        this.paint = new Paint(other.paint);
        this.shadowPaint = new Paint(other.shadowPaint);

        this.bounds = new RectF(other.bounds);

        this.colorIndex = other.colorIndex;
        this.zOrder = other.zOrder;

        this.typeId = other.typeId;
        this.label = other.label;
        this.extraData = other.extraData;
    }

    /**
     * Needs bitmap set; a repeated call rebuilds both matrices from scale and the view size but
     * keeps any existing center and corners, so earlier gestures survive.
     */
    public void layout(final int viewWidth, final int viewHeight) {
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();

        this.matrix = new Matrix();    // transformation matrix
        this.matrix2 = new Matrix();    // transformation matrix

        // base transformations
        this.matrix.postScale(this.scale, this.scale);
        // Centers using DEFAULT_SCALE for the size: a 500 px wide bitmap in a 1080 px view gives
        // (1080 - 500 * 0.83798885) / 2, about 330.5 px from the left.
        this.matrix.postTranslate((viewWidth - this.width * this.DEFAULT_SCALE) / 2.0f,
                (viewHeight - this.height * this.DEFAULT_SCALE) / 2.0f);
        // base2 transformations
        this.matrix2.postScale(this.scale, this.scale);
        // Same placement plus 2 * scale on both axes, the offset updateMatrices also gives
        // matrix2.
        this.matrix2.postTranslate(
                (viewWidth - this.width * this.DEFAULT_SCALE) / 2.0f + 2.0f * this.scale,
                (viewHeight - this.height * this.DEFAULT_SCALE) / 2.0f + 2.0f * this.scale);

        if (this.center == null) {
            // Integer division happens before widening to float, so a 1081 px wide view gives 540,
            // not 540.5.
            this.center = new float[] {viewWidth / 2, viewHeight / 2};    // center
            this.computeCorners();
        }
    }

    /**
     * Returns a new matrix that shifts local coordinates by -handleSizePx on both axes relative to
     * point, then turns them by rotation degrees about point; if handleSizePx is 48, local (48,
     * 48) lands exactly on point and stays there under the rotation.
     */
    public Matrix buildHandleMatrix(float[] point) {
        Matrix m = new Matrix();
        m.reset();
        m.postTranslate(point[0] - this.handleSizePx, point[1] - this.handleSizePx);
        m.postRotate(this.rotation, point[0], point[1]);
        return m;
    }

    /**
     * Returns 16 floats as four start/end pairs, the four-values-per-segment layout
     * Canvas.drawLines accepts: topLeft to topRight, topRight to bottomLeft, bottomLeft to
     * bottomRight, bottomRight to topLeft; these are the pairs containsPoint tests, so the two
     * lists must change together.
     */
    public float[] getPolygonPoints() {
        float[] polyPoints = new float[16];
        polyPoints[0] = this.topLeftCorner[0];
        polyPoints[1] = this.topLeftCorner[1];
        polyPoints[2] = this.topRightCorner[0];
        polyPoints[3] = this.topRightCorner[1];
        polyPoints[4] = this.topRightCorner[0];
        polyPoints[5] = this.topRightCorner[1];
        polyPoints[6] = this.bottomLeftCorner[0];
        polyPoints[7] = this.bottomLeftCorner[1];
        polyPoints[8] = this.bottomLeftCorner[0];
        polyPoints[9] = this.bottomLeftCorner[1];
        polyPoints[10] = this.bottomRightCorner[0];
        polyPoints[11] = this.bottomRightCorner[1];
        polyPoints[12] = this.bottomRightCorner[0];
        polyPoints[13] = this.bottomRightCorner[1];
        polyPoints[14] = this.topLeftCorner[0];
        polyPoints[15] = this.topLeftCorner[1];
        return polyPoints;
    }

    // Counts crossings of the edges with a segment from a far-away point; an odd count means inside.
    public boolean containsPoint(float x, float y) {
        int n = 0;
        // The far point (-5000, -5000) is taken as outside; the segment from (x, y) to it is
        // tested against each of the four corner pairs.
        float[] p = new float[] {-5000.0f, -5000.0f};
        if (segmentIntersects(this.topLeftCorner, this.topRightCorner, x, y, p)) {
            n++;
        }
        if (segmentIntersects(this.bottomLeftCorner, this.topRightCorner, x, y, p)) {
            n++;
        }
        if (segmentIntersects(this.bottomLeftCorner, this.bottomRightCorner, x, y, p)) {
            n++;
        }
        if (segmentIntersects(this.bottomRightCorner, this.topLeftCorner, x, y, p)) {
            n++;
        }
        // One or three crossings give true; zero, two or four give false. A crossing exactly at a
        // shared corner can count for both pairs meeting there, since segmentIntersects includes
        // end points.
        return n % 2 == 1;
    }

    /**
     * Corner 0 to 3 picks topLeft, topRight, bottomRight or bottomLeft; any other value returns
     * with nothing changed. refCorner, pointA and pointB are the other three corners as the switch
     * assigns them. The target is first pulled toward an allowed region, then written into the
     * corner array only if it passes the final side tests.
     */
    public void dragCorner(float x, float y, final int corner) {
        float[] selectedCorner;
        float[] pointA;
        float[] pointB;
        float[] refCorner;
        switch (corner) {
            case 0:
                selectedCorner = this.topLeftCorner;
                pointA = this.bottomRightCorner;
                pointB = this.topRightCorner;
                refCorner = this.bottomLeftCorner;
                break;
            case 1:
                selectedCorner = this.topRightCorner;
                pointA = this.topLeftCorner;
                pointB = this.bottomLeftCorner;
                refCorner = this.bottomRightCorner;
                break;
            case 2:
                selectedCorner = this.bottomRightCorner;
                pointA = this.bottomLeftCorner;
                pointB = this.topLeftCorner;
                refCorner = this.topRightCorner;
                break;
            case 3:
                selectedCorner = this.bottomLeftCorner;
                pointA = this.topRightCorner;
                pointB = this.bottomRightCorner;
                refCorner = this.topLeftCorner;
                break;
            default:
                return;
        }
        // AB: touch across line A-B from refCorner; RC: across line ref-B from pointA; RA: across
        // line ref-A from pointB. The accepted state is AB true with RC and RA false.
        boolean pointPositionAB = isSideCrossing(pointA, pointB, x, y, refCorner);
        boolean pointPositionRC = isSideCrossing(refCorner, pointB, x, y, pointA);
        boolean pointPositionRA = isSideCrossing(refCorner, pointA, x, y, pointB);
        float[] tempPoint;
        // Touch is beyond A-B but also past a line through refCorner, so it is pulled back onto
        // that line.
        if (pointPositionAB) {
            if (pointPositionRC) {
                tempPoint = this.projectPoint(refCorner, pointB, x, y);
                // getStepDirection pushes the projected point one step further from the touch:
                // with stepPx 1, projected x 100 and touch x 90 give 101.
                x = tempPoint[0] + this.getStepDirection(tempPoint[0], x);
                y = tempPoint[1] + this.getStepDirection(tempPoint[1], y);
            } else if (pointPositionRA) {
                tempPoint = this.projectPoint(refCorner, pointA, x, y);
                x = tempPoint[0] + this.getStepDirection(tempPoint[0], x);
                y = tempPoint[1] + this.getStepDirection(tempPoint[1], y);
            }
        } else {
            // Touch is on refCorner's side of A-B or on it, so it is snapped to the first usable
            // spot: past pointB along ref-B, past pointA along ref-A, onto pointB or pointA, or
            // onto line A-B.
            boolean bl;
            boolean exceedFlag;
            tempPoint = this.projectPoint(refCorner, pointB, x, y);
            // Ratio of the projection's offset from refCorner to pointB's offset, along x unless
            // the line is vertical, then along y; ref (0, 0), pointB (10, 0) and projected x 12
            // give 1.2, past pointB.
            if (pointB[0] != refCorner[0] && (tempPoint[0] - refCorner[0]) / (pointB[0] - refCorner[0]) > 1.0f || pointB[0] == refCorner[0] && (tempPoint[1] - refCorner[1]) / (pointB[1] - refCorner[1]) > 1.0f) {
                exceedFlag = true;
            } else {
                exceedFlag = false;
            }
            if (exceedFlag) {
                x = tempPoint[0] + this.getStepDirection(tempPoint[0], x);
                y = tempPoint[1] + this.getStepDirection(tempPoint[1], y);
            } else {
                tempPoint = this.projectPoint(refCorner, pointA, x, y);
                if (pointA[0] != refCorner[0] && (tempPoint[0] - refCorner[0]) / (pointA[0] - refCorner[0]) > 1.0f || pointA[0] == refCorner[0] && (tempPoint[1] - refCorner[1]) / (pointA[1] - refCorner[1]) > 1.0f) {
                    bl = true;
                } else {
                    bl = false;
                }
                if (bl) {
                    x = tempPoint[0] + this.getStepDirection(tempPoint[0], x);
                    y = tempPoint[1] + this.getStepDirection(tempPoint[1], y);
                } else {
                    // Projected onto the line through pointA and pointB to see whether the touch
                    // falls past either end of that segment.
                    tempPoint = this.projectPoint(pointB, pointA, x, y);
                    if (pointB[0] != pointA[0] && (tempPoint[0] - pointA[0]) / (pointB[0] - pointA[0]) > 1.0f || pointB[0] == pointA[0] && (tempPoint[1] - pointA[1]) / (pointB[1] - pointA[1]) > 1.0f) {
                        bl = true;
                    } else {
                        bl = false;
                    }
                    if (bl) {
                        // Past pointB: the corner goes to pointB's position, nudged one step away
                        // from the touch.
                        x = pointB[0] + this.getStepDirection(pointB[0], x);
                        y = pointB[1] + this.getStepDirection(pointB[1], y);
                    } else {
                        if (pointA[0] != pointB[0] && (tempPoint[0] - pointB[0]) / (pointA[0] - pointB[0]) > 1.0f || pointA[0] == pointB[0] && (tempPoint[1] - pointB[1]) / (pointA[1] - pointB[1]) > 1.0f) {
                            exceedFlag = true;
                        } else {
                            exceedFlag = false;
                        }
                        if (exceedFlag) {
                            x = pointA[0] + this.getStepDirection(pointA[0], x);
                            y = pointA[1] + this.getStepDirection(pointA[1], y);
                        } else {
                            // Between A and B: the corner goes to the perpendicular foot on line
                            // A-B, nudged one step away from the touch.
                            tempPoint = this.projectPoint(pointA, pointB, x, y);
                            x = tempPoint[0] + this.getStepDirection(tempPoint[0], x);
                            y = tempPoint[1] + this.getStepDirection(tempPoint[1], y);
                        }
                    }
                }
            }
        }
        // The three tests are repeated on the adjusted point; if any fails, the corner and center
        // keep their old values.
        if (isSideCrossing(pointA, pointB, x, y, refCorner) && !isSideCrossing(refCorner, pointB, x, y, pointA) && !isSideCrossing(refCorner, pointA, x, y, pointB)) {
            selectedCorner[0] = x;
            selectedCorner[1] = y;
            // The new center is where the line through topLeftCorner and bottomLeftCorner meets
            // the line through topRightCorner and bottomRightCorner, written into the existing
            // array so references to center stay valid.
            float[] newCenter = this.intersectLines(this.topLeftCorner, this.topRightCorner, this.bottomRightCorner, this.bottomLeftCorner);
            this.center[0] = newCenter[0];
            this.center[1] = newCenter[1];
        }
    }

    /**
     * Returns at once before layout has created matrix. Gesture methods only edit the corner
     * arrays, so the matrices reflect them only after this runs.
     */
    public void updateMatrices() {
        if (this.matrix == null) {
            return;
        }
        // Half the scaled bitmap size, used as pivot: 250 and 125 for a 500 x 250 bitmap at scale
        // 1.
        final float ratioX = this.width * this.scale / 2.0f;
        final float ratioY = this.height * this.scale / 2.0f;
        this.matrix.reset();
        this.matrix2.reset();
        // The negative angle undoes the sticker's turn, expressing each corner relative to center
        // as if unrotated.
        double rad = Math.toRadians(this.rotation * -1.0f);
        float dst0 = (float) (((double) (this.topLeftCorner[0] - this.center[0]) * Math.cos(rad) - (double) (this.topLeftCorner[1] - this.center[1]) * Math.sin(rad)));
        float dst1 = (float) (((double) (this.topLeftCorner[0] - this.center[0]) * Math.sin(rad) + (double) (this.topLeftCorner[1] - this.center[1]) * Math.cos(rad)));
        float dst2 = (float) (((double) (this.topRightCorner[0] - this.center[0]) * Math.cos(rad) - (double) (this.topRightCorner[1] - this.center[1]) * Math.sin(rad)));
        float dst3 = (float) (((double) (this.topRightCorner[0] - this.center[0]) * Math.sin(rad) + (double) (this.topRightCorner[1] - this.center[1]) * Math.cos(rad)));
        float dst4 = (float) (((double) (this.bottomRightCorner[0] - this.center[0]) * Math.cos(rad) - (double) (this.bottomRightCorner[1] - this.center[1]) * Math.sin(rad)));
        float dst5 = (float) (((double) (this.bottomRightCorner[0] - this.center[0]) * Math.sin(rad) + (double) (this.bottomRightCorner[1] - this.center[1]) * Math.cos(rad)));
        float dst6 = (float) (((double) (this.bottomLeftCorner[0] - this.center[0]) * Math.cos(rad) - (double) (this.bottomLeftCorner[1] - this.center[1]) * Math.sin(rad)));
        float dst7 = (float) (((double) (this.bottomLeftCorner[0] - this.center[0]) * Math.sin(rad) + (double) (this.bottomLeftCorner[1] - this.center[1]) * Math.cos(rad)));
        float[] src = new float[] {0.0f, 0.0f, this.width, 0.0f, this.width, this.height, 0.0f, this.height};
        // Maps bitmap (0, 0) to topLeftCorner, (width, 0) to bottomRightCorner, (width, height) to
        // bottomLeftCorner and (0, height) to topRightCorner, each shifted by the half size so
        // coordinates are relative to the pivot.
        float[] dst = new float[] {dst0 + ratioX, dst1 + ratioY, dst4 + ratioX, dst5 + ratioY, dst6 + ratioX, dst7 + ratioY, dst2 + ratioX, dst3 + ratioY};
        // With four point pairs setPolyToPoly can produce a perspective transform, so a dragged
        // corner skews the image rather than only scaling it.
        this.matrix.setPolyToPoly(src, 0, dst, 0, 4);
        this.matrix.postRotate(this.rotation, ratioX, ratioY);
        // Rotation is reapplied about the pivot, then the pivot is moved onto center.
        this.matrix.postTranslate(this.center[0] - ratioX, this.center[1] - ratioY);
        this.matrix2.setPolyToPoly(src, 0, dst, 0, 4);
        this.matrix2.postRotate(this.rotation, ratioX, ratioY);
        this.matrix2.postTranslate(this.center[0] - ratioX + 2.0f * this.scale, this.center[1] - ratioY + 2.0f * this.scale);

    }

    /**
     * Clamps before storing and applying to paint: 300 becomes 255 and -5 becomes 0.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (this.alpha > 255) {
            this.alpha = 255;
        }
        if (this.alpha < 0) {
            this.alpha = 0;
        }
        this.paint.setAlpha(this.alpha);
    }

    /**
     * Indices outside 0..19 are ignored, leaving colorIndex and the filter unchanged.
     */
    public void setColorIndex(int colorIndex) {
        if (colorIndex >= 0 && colorIndex < this.colorPalette.length) {
            this.colorIndex = colorIndex;

            // Replaces any previous filter on paint; the bitmap's color channels are multiplied by
            // those of the palette entry.
            LightingColorFilter filter = new LightingColorFilter(this.colorPalette[colorIndex], 1);
            this.paint.setColorFilter(filter);
        }
    }

    /**
     * Same clamping as setAlpha, applied to shadowPaint.
     */
    public void setBorderAlpha(int alpha) {
        this.borderAlpha = alpha;
        if (this.borderAlpha > 255) {
            this.borderAlpha = 255;
        }
        if (this.borderAlpha < 0) {
            this.borderAlpha = 0;
        }
        this.shadowPaint.setAlpha(this.borderAlpha);
    }

    /**
     * width and height here are the view size, not the bitmap's. Each axis is judged on its own,
     * so a move blocked on x can still happen on y. Does nothing before corners exist.
     */
    public void moveBy(PointF delta, int width, int height) {
        if (this.bottomLeftCorner == null) {
            return;
        }
        float minX = Math.min(Math.min(this.topLeftCorner[0], this.topRightCorner[0]), Math.min(this.bottomRightCorner[0], this.bottomLeftCorner[0]));
        float maxX = Math.max(Math.max(this.topLeftCorner[0], this.topRightCorner[0]), Math.max(this.bottomRightCorner[0], this.bottomLeftCorner[0]));
        // The new center must stay within one corner span beyond each view edge: corners from x
        // 100 to 300 in a 1080 px view allow a center x strictly between -200 and 1280.
        if (this.center[0] + delta.x > minX - maxX && this.center[0] + delta.x < width + maxX - minX) {
            this.offsetPoint(0, delta.x);
        }
        float minY = Math.min(Math.min(this.topLeftCorner[1], this.topRightCorner[1]), Math.min(this.bottomRightCorner[1], this.bottomLeftCorner[1]));
        float maxY = Math.max(Math.max(this.topLeftCorner[1], this.topRightCorner[1]), Math.max(this.bottomRightCorner[1], this.bottomLeftCorner[1]));
        if (this.center[1] + delta.y > minY - maxY && this.center[1] + delta.y < height + maxY - minY) {
            this.offsetPoint(1, delta.y);
        }
    }

    /**
     * The factor is multiplicative; if the product leaves the open range nothing changes, with no
     * clamping: at 4.0 a factor of 1.1 would give 4.4, above MAX_SCALE, so scale stays 4.0.
     * Corners scale about center, which does not move.
     */
    public void scale(float scale) {
        if (this.scale * scale > this.MIN_SCALE && this.scale * scale < this.MAX_SCALE) {
            this.scale *= scale;
            this.scalePointAround(this.topLeftCorner, scale);
            this.scalePointAround(this.topRightCorner, scale);
            this.scalePointAround(this.bottomRightCorner, scale);
            this.scalePointAround(this.bottomLeftCorner, scale);
        }
    }

    /**
     * Multiplies every corner and center coordinate around the origin (0, 0), not around center,
     * and leaves the scale field unchanged; factor 0.5 moves center (400, 600) to (200, 300).
     */
    public void scalePoints(float scale) {
        this.topLeftCorner[0] *= scale;
        this.topLeftCorner[1] *= scale;
        this.topRightCorner[0] *= scale;
        this.topRightCorner[1] *= scale;
        this.bottomRightCorner[0] *= scale;
        this.bottomRightCorner[1] *= scale;
        this.bottomLeftCorner[0] *= scale;
        this.bottomLeftCorner[1] *= scale;
        this.center[0] *= scale;
        this.center[1] *= scale;
    }

    /**
     * rotate(10) moves rotation from 0 to -10 and turns each corner by -10 degrees about center.
     */
    public void rotate(float deg) {
        this.rotation -= deg;
        this.rotatePoint(this.topLeftCorner, deg);
        this.rotatePoint(this.topRightCorner, deg);
        this.rotatePoint(this.bottomRightCorner, deg);
        this.rotatePoint(this.bottomLeftCorner, deg);
    }

    /**
     * Gives an offset that moves a value further past containingVal, away from nonContainingVal:
     * -stepPx if containing is smaller, +stepPx if larger, 0 if equal.
     */
    private int getStepDirection(float containingVal, float nonContainingVal) {
        if (containingVal < nonContainingVal) {
            return -this.stepPx;
        }
        if (containingVal > nonContainingVal) {
            return this.stepPx;
        }
        return 0;
    }

    /**
     * Tests whether segment p-q meets the segment from outside to (rx, ry); null input, parallel
     * segments and collinear segments all give false.
     */
    private boolean segmentIntersects(float[] p, float[] q, float rx, float ry, float[] outside) {
        if (p == null || q == null || outside == null) {
            return false;
        }
        // Zero means the two directions are parallel, which also covers (rx, ry) equal to outside.
        final double denominator = (q[1] - p[1]) * (rx - outside[0]) - (q[0] - p[0]) * (ry - outside[1]);
        if (denominator == 0.0) {
            return false;
        }
        final double p_t = (q[0] - p[0]) * (outside[1] - p[1]) - (q[1] - p[1]) * (outside[0] - p[0]);
        final double r_s = (rx - outside[0]) * (outside[1] - p[1]) - (ry - outside[1]) * (outside[0] - p[0]);
        if (p_t == 0.0 && r_s == 0.0) {
            return false;
        }
        // One ratio places the meeting point along outside to (rx, ry), the other along p to q;
        // both must lie in [0, 1], end points included.
        final double t = p_t / denominator;
        final double s = r_s / denominator;
        return !(t < 0.0) && !(t > 1.0) && !(s < 0.0) && !(s > 1.0);
    }

    // True if (p0, p1) and c lie on opposite sides of the line through lineP and lineQ.
    private boolean isSideCrossing(float[] lineP, float[] lineQ, float p0, float p1, float[] c) {
        // r1 and r2 are the vertical offsets of c and (p0, p1) from the line; a point exactly on
        // it gives 0 and so false.
        float r1 = (lineQ[1] - lineP[1]) / (lineQ[0] - lineP[0]) * (c[0] - lineP[0]) + (lineP[1] - c[1]);
        float r2 = (lineQ[1] - lineP[1]) / (lineQ[0] - lineP[0]) * (p0 - lineP[0]) + (lineP[1] - p1);
        return r1 * r2 < 0.0f;
    }

    /**
     * Returns the foot of the perpendicular from (p0, p1) onto the line through lineP and lineQ;
     * vertical and horizontal lines just copy the fixed coordinate, which avoids dividing by a
     * zero difference.
     */
    private float[] projectPoint(float[] lineP, float[] lineQ, float p0, float p1) {
        if (lineP[0] == lineQ[0]) {
            p0 = lineP[0];
        } else if (lineP[1] == lineQ[1]) {
            p1 = lineP[1];
        } else {
            // Line (0, 0)-(2, 2) has slope 1; point (2, 0) gives p0 = (2 + 0 + 0) / 2 = 1, then p1
            // = 1, so the foot is (1, 1).
            p0 = ((lineQ[0] - lineP[0]) / (lineQ[1] - lineP[1]) * p0 + (lineQ[1] - lineP[1]) / (lineQ[0] - lineP[0]) * lineP[0] + (p1 - lineP[1])) / ((lineQ[1] - lineP[1]) / (lineQ[0] - lineP[0]) + (lineQ[0] - lineP[0]) / (lineQ[1] - lineP[1]));
            p1 = (lineQ[1] - lineP[1]) / (lineQ[0] - lineP[0]) * (p0 - lineP[0]) + lineP[1];
        }
        return new float[] {p0, p1};
    }

    /**
     * Intersects the line through the first and fourth points with the line through the second and
     * third; when either line is vertical its x is used directly and y comes from the other line's
     * slope.
     */
    private float[] intersectLines(float[] rectPLeftUp, float[] rectQRightDown, float[] linePStart, float[] linePEnd) {
        float p0;
        float p1;
        if (rectPLeftUp[0] == linePEnd[0]) {
            p0 = rectPLeftUp[0];
            p1 = (linePStart[1] - rectQRightDown[1]) / (linePStart[0] - rectQRightDown[0]) * (p0 - rectQRightDown[0]) + rectQRightDown[1];
        } else if (rectQRightDown[0] == linePStart[0]) {
            p0 = rectQRightDown[0];
            p1 = (linePEnd[1] - rectPLeftUp[1]) / (linePEnd[0] - rectPLeftUp[0]) * (p0 - rectPLeftUp[0]) + rectPLeftUp[1];
        } else {
            float coeffRect = (linePEnd[1] - rectPLeftUp[1]) / (linePEnd[0] - rectPLeftUp[0]);
            float coeffLine = (linePStart[1] - rectQRightDown[1]) / (linePStart[0] - rectQRightDown[0]);
            // First line (0, 0)-(2, 2), slope 1, second line (0, 2)-(2, 0), slope -1: p0 = (0 - 0
            // + 2 - 0) / 2 = 1 and p1 = 1.
            p0 = ((coeffRect * rectPLeftUp[0] - coeffLine * rectQRightDown[0] + rectQRightDown[1] - rectPLeftUp[1]) / (coeffRect - coeffLine));
            p1 = coeffRect * (p0 - rectPLeftUp[0]) + rectPLeftUp[1];
        }
        return new float[] {p0, p1};
    }

    /**
     * At rotation 0, a 100 x 50 bitmap at scale 1 about (200, 200) gives topLeft (150, 175),
     * topRight (150, 225), bottomRight (250, 225) and bottomLeft (250, 175).
     */
    private void computeCorners() {
        double radians = Math.toRadians(this.rotation);
        float dx = (float) (this.width * this.scale * Math.cos(radians));
        float dy = (float) (this.width * this.scale * Math.sin(radians));
        float ox = (float) (this.height * this.scale * Math.cos(radians));
        float oy = (float) (this.height * this.scale * Math.sin(radians));
        this.topLeftCorner = new float[] {this.center[0] - (dx - oy) / 2.0f, this.center[1] - (dy + ox) / 2.0f};
        this.topRightCorner = new float[] {this.center[0] - (dx + oy) / 2.0f, this.center[1] - (dy - ox) / 2.0f};
        this.bottomRightCorner = new float[] {this.center[0] + (dx + oy) / 2.0f, this.center[1] + (dy - ox) / 2.0f};
        this.bottomLeftCorner = new float[] {this.center[0] + (dx - oy) / 2.0f, this.center[1] + (dy + ox) / 2.0f};
    }

    /**
     * Index 0 shifts x and 1 shifts y of center and every corner alike, keeping their relative
     * layout.
     */
    private void offsetPoint(final int index, float value) {
        this.center[index] += value;
        this.topLeftCorner[index] += value;
        this.topRightCorner[index] += value;
        this.bottomRightCorner[index] += value;
        this.bottomLeftCorner[index] += value;
    }

    /**
     * Moves point along its line from center by the factor: center (0, 0), point (10, 4) and
     * factor 2 give (20, 8).
     */
    private void scalePointAround(float[] point, float scale) {
        final float x = this.center[0] + scale * (point[0] - this.center[0]);
        final float y = this.center[1] + scale * (point[1] - this.center[1]);
        point[0] = x;
        point[1] = y;
    }

    /**
     * Rotates point about center by -deg degrees, writing the result back into the same array.
     */
    private void rotatePoint(float[] point, float deg) {
        double rad = Math.toRadians(deg * -1.0f);
        final float x = this.center[0] + (float) ((point[0] - this.center[0]) * Math.cos(rad) - (point[1] - this.center[1]) * Math.sin(rad));
        final float y = this.center[1] + (float) ((point[0] - this.center[0]) * Math.sin(rad) + (point[1] - this.center[1]) * Math.cos(rad));
        point[0] = x;
        point[1] = y;
    }

    /**
     * Maps the bitmap rectangle through matrix and returns the axis-aligned box around the result;
     * needs layout first, since matrix is null before.
     */
    public RectF getMappedBounds() {
        bounds.set(0f, 0f, width, height);
        matrix.mapRect(bounds);
        return bounds;
    }
}
