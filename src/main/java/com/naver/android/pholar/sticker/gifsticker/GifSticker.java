/*
 * Keeps an image sticker as four free corner points plus a center, and turns that quadrilateral
 * into a Matrix for drawing its Bitmap frames through a Paint that carries alpha and a color
 * filter. The gesture methods edit only the corner arrays, center, scale and rotation.
 * moveWithinBounds shifts everything, scaleBy and rotateBy transform the corners about the center,
 * and moveCorner drags one corner while keeping the shape from folding. None of them touch the
 * matrix, so updateMatrix must run after them before getBounds is read. containsPoint hit-tests
 * the same corners by counting edge crossings.
 */
package com.naver.android.pholar.sticker.gifsticker;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.naver.android.pholar.util.DisplayUtil;

import java.util.ArrayList;

public class GifSticker {

    // 사각형 모서리 좌표
    public float[] cornerLeftTop;    // Left, Top
    /**
     * Going by initCorners, at rotation 0 and scale 1 with center (cx, cy), cornerLeftTop sits at
     * (cx - w/2, cy - h/2), cornerRightTop at (cx - w/2, cy + h/2), cornerLeftBottom at (cx + w/2,
     * cy + h/2) and cornerRightBottom at (cx + w/2, cy - h/2). Walking the outline therefore goes
     * LT, RT, LB, RB, which makes LT-LB and RT-RB the diagonals.
     */
    public float[] cornerRightTop;    // Right, Top
    public float[] cornerRightBottom;    // Right, Bottom
    public float[] cornerLeftBottom;    // Left, Bottom

    // 사각형 중심 좌표
    public float[] center;

    // GIF 리소스 저장 배열
    public ArrayList<Bitmap> frames;

    /**
     * One-dp nudge that moveCorner adds when it clamps a corner onto a limiting line, so the point
     * lands strictly on the allowed side; a point exactly on the line makes isOppositeSide return
     * false.
     */
    private final int edgeStep = DisplayUtil.dpToPx(1.0f);  // 사각영역 edge 간격

    public Matrix matrix;

    // 사각형 크기
    public int width;
    /**
     * Taken from the first frame's size, not from the constructor's width and height arguments;
     * scaling leaves them alone and the current size lives in scale.
     */
    public int height;

    private final float unitScale = 1.0f;

    /**
     * Exclusive limits on the accumulated scale in scaleBy.
     */
    private final float minScale = 0.10f;
    private final float maxScale = 2.5f;
    private final int defaultMode = 0;
    private final int altMode = 1;

    /**
     * Used by getHandleMatrix to place a handle's top-left 16dp above and to the left of its
     * corner before rotation.
     */
    private final int handleOffset = DisplayUtil.dpToPx(16.0f);

    /**
     * Reaches the paint only through setAlpha, which clamps it; writing the public field directly
     * leaves the paint unchanged.
     */
    public int alpha = 255;
    /**
     * Product of all accepted scaleBy factors; moveCorner resizes the shape without touching it.
     */
    public float scale = 1.0f;
    public float rotation = 0.0f;
    public Paint paint;

    public String label;

    /**
     * A single instance reused by getBounds, so each call overwrites the RectF returned by the
     * previous one.
     */
    private RectF bounds;

    // 컬러 팔레트
    private final int[] colorPalette =
            {
                    0xffdc0000,
                    0xffff7d14,
                    0xffffb505,
                    0xfffff000,
                    0xffbdf400,
                    0xff60ef00,
                    0xff00e440,
                    0xff00d18f,
                    0xff00e4e1,
                    0xff00a6e4,
                    0xff0086e4,
                    0xff0050e4,
                    0xff303cd8,
                    0xff4f36cf,
                    0xff7a36cf,
                    0xffa536cf,
                    0xffc236cf,
                    0xffcf369e,
                    0xffffffff,
                    0xff000000
            };

    /**
     * The constructor sets this to 18, the second-to-last entry, without installing a filter, so
     * getColor reports that entry while the paint stays unfiltered until setColorIndex runs.
     */
    public int colorIndex;




    /**
     * The width and height arguments only place the sticker: the image is centered in a
     * width×height area, while the fields take the image's own size. The given Bitmap becomes the
     * first frame.
     */
    public GifSticker(int width, int height, String label, Bitmap image) {
        frames = new ArrayList<>();
        this.frames.add(image);
        this.width = image.getWidth();
        this.height = image.getHeight();

        this.paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new RectF();

        this.matrix = new Matrix();
        this.matrix.postScale(scale, scale);
        // For a 1080×1920 area and a 200×100 image this translation is (440, 910).
        this.matrix.postTranslate((width - image.getWidth() * unitScale) / 2, (height - image.getHeight() * unitScale) / 2);

        // Integer division happens before widening to float, so a width of 1081 gives a center x
        // of 540, not 540.5.
        this.center = new float[]{width / 2, height / 2};

        initCorners();

        this.label = label;
        colorIndex = colorPalette.length - 2;
    }


    /**
     * 핸들러 매트릭스 반환
     */
    public Matrix getHandleMatrix(float[] corner) {
        Matrix handleMtrix;
        handleMtrix = new Matrix();
        handleMtrix.reset();
        // Translating first and then rotating about the corner itself keeps the handle's offset
        // fixed relative to the corner while it turns with the sticker.
        handleMtrix.postTranslate(corner[0] - handleOffset, corner[1] - handleOffset);
        handleMtrix.postRotate(rotation, corner[0], corner[1]);
        return handleMtrix;
    }


    /**
     * 사각영역 edge 좌표 반환
     *
     * @return LT, RT, RT, LB, LB, RB, RB, LT 순서로 반환, 각 변의 양 끝점이 두 쌍씩 중복되어 있는 형태
     */
    public float[] getControlPoints() {
        // Sixteen floats form four segments of two points each, the layout Canvas.drawLines takes.
        // The segments are LT-RT, RT-LB, LB-RB and RB-LT, which by the corner layout are the four
        // outline edges.
        float[] pts = new float[16];
        pts[0] = cornerLeftTop[0];
        pts[1] = cornerLeftTop[1];
        pts[2] = cornerRightTop[0];
        pts[3] = cornerRightTop[1];
        pts[4] = cornerRightTop[0];
        pts[5] = cornerRightTop[1];
        pts[6] = cornerLeftBottom[0];
        pts[7] = cornerLeftBottom[1];
        pts[8] = cornerLeftBottom[0];
        pts[9] = cornerLeftBottom[1];
        pts[10] = cornerRightBottom[0];
        pts[11] = cornerRightBottom[1];
        pts[12] = cornerRightBottom[0];
        pts[13] = cornerRightBottom[1];
        pts[14] = cornerLeftTop[0];
        pts[15] = cornerLeftTop[1];
        return pts;

    }




    /**
     * 레이어 내부 좌표 여부 판별
     */
    public boolean containsPoint(float touchX, float touchY) {

        // Ray casting: the segment from this far point to the touch crosses the outline an odd
        // number of times when the touch lies inside. The four edges tested are the same ones
        // getControlPoints returns.
        float[] exterPoint = new float[]{-5000, -5000};
        int crossNum = 0;

        if (segmentsIntersect(cornerLeftTop, cornerRightTop, touchX, touchY, exterPoint)) {
            crossNum++;
        }

        if (segmentsIntersect(cornerLeftBottom, cornerRightTop, touchX, touchY, exterPoint)) {
            crossNum++;
        }

        if (segmentsIntersect(cornerLeftBottom, cornerRightBottom, touchX, touchY, exterPoint)) {
            crossNum++;
        }

        if (segmentsIntersect(cornerRightBottom, cornerLeftTop, touchX, touchY, exterPoint)) {
            crossNum++;
        }

        return (crossNum % 2 == 1);
    }


    /**
     * a-b 선분과 시작점 o에서 c까지의 선분에 대한 교차 여부 판별
     *
     * @return 교차여부
     */
    private boolean segmentsIntersect(float[] aPoint, float[] bPoint, float cX, float cY, float[] oPoint) {
        if (aPoint == null || bPoint == null || oPoint == null) {
            return false;
        }

        // Cross product of the directions o→c and a→b; zero means the segments are parallel or
        // degenerate, which counts as no crossing.
        double denominator = (bPoint[1] - aPoint[1]) * (cX - oPoint[0]) - (bPoint[0] - aPoint[0]) * (cY - oPoint[1]);
        if (denominator == 0) {
            return false;
        }

        double u = (bPoint[0] - aPoint[0]) * (oPoint[1] - aPoint[1]) - (bPoint[1] - aPoint[1]) * (oPoint[0] - aPoint[0]);
        double t = (cX - oPoint[0]) * (oPoint[1] - aPoint[1]) - (cY - oPoint[1]) * (oPoint[0] - aPoint[0]);
        // Since the segments are not parallel here, both numerators are zero only when o coincides
        // with a, and that touching case is rejected.
        if (u == 0 && t == 0) {
            return false;
        }

        t /= denominator;
        u /= denominator;
        // After the division each value is the fractional position of the crossing along one
        // segment. Both must lie in 0..1, ends included, for the segments themselves and not just
        // their lines to meet.
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return false;
        }

        return true;
    }



    /**
     * 꼭지점을 기준으로 사각형 사이즈 조정
     *
     * @param x           꼭지점 x 좌표
     * @param y           꼭지점 y 좌표
     * @param handlerType [0 = left-top, 1 = right-top, 2 = right-bottom, 3 = left-bottom]
     */
    public void moveCorner(float x, float y, int handlerType) {
        // By the corner layout, adjoinHandle02 ends up diagonally across from the pivot, and
        // oppositeHandle and adjoinHandle01 are its two edge neighbours. For handlerType 0 these
        // are LB, then RB and RT.
        float[] pivotHandle;
        float[] oppositeHandle;
        float[] adjoinHandle01;
        float[] adjoinHandle02;

        // handle type 별 기준/대점 및 인접점 설정
        switch (handlerType) {
            case 0:
                // 왼쪽 상단
                pivotHandle = cornerLeftTop;
                oppositeHandle = cornerRightBottom;
                adjoinHandle01 = cornerRightTop;
                adjoinHandle02 = cornerLeftBottom;
                break;
            case 1:
                // 오른쪽 상단
                pivotHandle = cornerRightTop;
                oppositeHandle = cornerLeftTop;
                adjoinHandle01 = cornerLeftBottom;
                adjoinHandle02 = cornerRightBottom;
                break;
            case 2:
                // 오른쪽 하단
                pivotHandle = cornerRightBottom;
                oppositeHandle = cornerLeftBottom;
                adjoinHandle01 = cornerLeftTop;
                adjoinHandle02 = cornerRightTop;
                break;
            case 3:
                // 왼쪽 하단
                pivotHandle = cornerLeftBottom;
                oppositeHandle = cornerRightTop;
                adjoinHandle01 = cornerRightBottom;
                adjoinHandle02 = cornerLeftTop;
                break;
            default:
                return;
        }

        // oppositeSide is true when (x, y) lies across the neighbour-to-neighbour line from the
        // diagonal corner, on the pivot's side. The other two are true when (x, y) falls outside
        // one of the edges running from the diagonal corner to a neighbour.
        boolean oppositeSide = isOppositeSide(oppositeHandle, adjoinHandle01, x, y, adjoinHandle02);
        boolean oppositeSide01 = isOppositeSide(adjoinHandle02, adjoinHandle01, x, y, oppositeHandle);
        boolean oppositeSide02 = isOppositeSide(adjoinHandle02, oppositeHandle, x, y, adjoinHandle01);

        // A valid point needs oppositeSide and neither outside flag. This branch handles a point
        // past the neighbour line but outside one edge, and moves it onto that edge's line.
        if (oppositeSide) {
            if (oppositeSide01) {
                // adjoinHandle02-adjoinHandle01 선 위로 투영
                float[] crossPoint = projectPoint(adjoinHandle02, adjoinHandle01, x, y);
                // getStepSign pushes the projected point one edgeStep per axis away from the
                // touch, so it ends just inside the edge. With a one-pixel step, projection x 100
                // and touch x 110 give x 99.
                x = crossPoint[0] + getStepSign(crossPoint[0], x);
                y = crossPoint[1] + getStepSign(crossPoint[1], y);
            } else if (oppositeSide02) {
                // adjoinHandle02-oppositeHandle 선 위로 투영
                float[] crossPoint = projectPoint(adjoinHandle02, oppositeHandle, x, y);
                x = crossPoint[0] + getStepSign(crossPoint[0], x);
                y = crossPoint[1] + getStepSign(crossPoint[1], y);
            }
        } else {
            // The point is on the diagonal corner's side of the neighbour line. Each projection
            // below is tested by its fraction along a line, measured in x, or in y when the line
            // is vertical. A fraction above 1 means the projection runs past the far end, and that
            // line is then used.
            float[] crossPoint = projectPoint(adjoinHandle02, adjoinHandle01, x, y);
            // 평행선 위에 위치해 있더라도 연장선을 넘어서는 것은 막자
            if (
                    ((adjoinHandle01[0] != adjoinHandle02[0]) && (crossPoint[0] - adjoinHandle02[0]) / (adjoinHandle01[0] - adjoinHandle02[0]) > 1)
                            || ((adjoinHandle01[0] == adjoinHandle02[0]) && (crossPoint[1] - adjoinHandle02[1]) / (adjoinHandle01[1] - adjoinHandle02[1]) > 1)
                    ) {
                // 인접 대점쪽 교차시키자
                x = crossPoint[0] + getStepSign(crossPoint[0], x);
                // The projection passed adjoinHandle01 along the diagonal corner's edge, so the
                // point is clamped onto that edge's extension.
                y = crossPoint[1] + getStepSign(crossPoint[1], y);
            } else {
                // Same test on the other edge from the diagonal corner, this time past
                // oppositeHandle.
                crossPoint = projectPoint(adjoinHandle02, oppositeHandle, x, y);
                // 평행선 위에 위치해 있더라도 연장선을 넘어서는 것은 막자
                if (
                        ((oppositeHandle[0] != adjoinHandle02[0]) && (crossPoint[0] - adjoinHandle02[0]) / (oppositeHandle[0] - adjoinHandle02[0]) > 1)
                                || ((oppositeHandle[0] == adjoinHandle02[0]) && (crossPoint[1] - adjoinHandle02[1]) / (oppositeHandle[1] - adjoinHandle02[1]) > 1)
                        ) {
                    // 대점쪽 교차시키자
                    x = crossPoint[0] + getStepSign(crossPoint[0], x);
                    y = crossPoint[1] + getStepSign(crossPoint[1], y);
                } else {
                    // Neither edge extension applies, so the point goes onto the neighbour line
                    // itself. A projection beyond either neighbour snaps to that neighbour;
                    // otherwise the foot of the perpendicular is used.
                    crossPoint = projectPoint(adjoinHandle01, oppositeHandle, x, y);
                    // 평행선 위에 위치해 있더라도 연장선을 넘어서는 것은 막자
                    if (
                            ((adjoinHandle01[0] != oppositeHandle[0]) && (crossPoint[0] - oppositeHandle[0]) / (adjoinHandle01[0] - oppositeHandle[0]) > 1)
                                    || ((adjoinHandle01[0] == oppositeHandle[0]) && (crossPoint[1] - oppositeHandle[1]) / (adjoinHandle01[1] - oppositeHandle[1]) > 1)
                            ) {
                        // adjoinHandle01 꼭지점에 고정
                        x = adjoinHandle01[0] + getStepSign(adjoinHandle01[0], x);
                        y = adjoinHandle01[1] + getStepSign(adjoinHandle01[1], y);
                    } else if (
                            ((oppositeHandle[0] != adjoinHandle01[0]) && (crossPoint[0] - adjoinHandle01[0]) / (oppositeHandle[0] - adjoinHandle01[0]) > 1)
                                    || ((oppositeHandle[0] == adjoinHandle01[0]) && (crossPoint[1] - adjoinHandle01[1]) / (oppositeHandle[1] - adjoinHandle01[1]) > 1)
                            ) {
                        // oppositeHandle 꼭지점에 고정
                        x = oppositeHandle[0] + getStepSign(oppositeHandle[0], x);
                        y = oppositeHandle[1] + getStepSign(oppositeHandle[1], y);
                    } else {
                        // oppositeHandle-adjoinHandle01 선 위로 투영
                        crossPoint = projectPoint(oppositeHandle, adjoinHandle01, x, y);
                        x = crossPoint[0] + getStepSign(crossPoint[0], x);
                        y = crossPoint[1] + getStepSign(crossPoint[1], y);
                    }
                }
            }
        }

        // The adjusted point is tested again. If it is still invalid, nothing changes, so a drag
        // that cannot be clamped is dropped rather than producing a folded shape.
        oppositeSide = isOppositeSide(oppositeHandle, adjoinHandle01, x, y, adjoinHandle02);
        oppositeSide01 = isOppositeSide(adjoinHandle02, adjoinHandle01, x, y, oppositeHandle);
        oppositeSide02 = isOppositeSide(adjoinHandle02, oppositeHandle, x, y, adjoinHandle01);

        if (oppositeSide && !oppositeSide01 && !oppositeSide02) {
            pivotHandle[0] = x;
            pivotHandle[1] = y;
            // The center becomes the crossing of the diagonals LT-LB and RT-RB, which then anchors
            // scaleBy, rotateBy and updateMatrix.
            float[] interSetion = intersectLines(cornerLeftTop, cornerRightTop, cornerRightBottom, cornerLeftBottom);

            // 중심 좌표 재설정
            center[0] = interSetion[0];
            center[1] = interSetion[1];
        }
    }


    /**
     * 모서리 좌표로 매트릭스 갱신
     */
    public void updateMatrix() {
        if (matrix == null) {
            return;
        }

        // Half the scaled size. The un-rotated corners are shifted by it into a local box whose
        // top-left is (0,0) for an undragged shape.
        float absoluteWidth = width * scale / 2;
        float absoluteHeight = height * scale / 2;

        matrix.reset();

        // Turning the corners by minus rotation around the center undoes the sticker's rotation,
        // so setPolyToPoly only has to carry scaling and corner drags.
        double radian = Math.toRadians(rotation * -1);
        // LT 값 갱신
        double valueX = (cornerLeftTop[0] - center[0]) * Math.cos(radian) - (cornerLeftTop[1] - center[1]) * Math.sin(radian);
        double valueY = (cornerLeftTop[0] - center[0]) * Math.sin(radian) + (cornerLeftTop[1] - center[1]) * Math.cos(radian);
        float leftTopX = (float) valueX;
        float leftTopY = (float) valueY;

        // RT 값 갱신
        valueX = (cornerRightTop[0] - center[0]) * Math.cos(radian) - (cornerRightTop[1] - center[1]) * Math.sin(radian);
        valueY = (cornerRightTop[0] - center[0]) * Math.sin(radian) + (cornerRightTop[1] - center[1]) * Math.cos(radian);
        float rightTopX = (float) valueX;
        float rightTopY = (float) valueY;

        // RB 값 갱신
        valueX = (cornerRightBottom[0] - center[0]) * Math.cos(radian) - (cornerRightBottom[1] - center[1]) * Math.sin(radian);
        valueY = (cornerRightBottom[0] - center[0]) * Math.sin(radian) + (cornerRightBottom[1] - center[1]) * Math.cos(radian);
        float rightBottomX = (float) valueX;
        float rightBottomY = (float) valueY;

        // LB 값 갱신
        valueX = (cornerLeftBottom[0] - center[0]) * Math.cos(radian) - (cornerLeftBottom[1] - center[1]) * Math.sin(radian);
        valueY = (cornerLeftBottom[0] - center[0]) * Math.sin(radian) + (cornerLeftBottom[1] - center[1]) * Math.cos(radian);
        float leftBottomX = (float) valueX;
        float leftBottomY = (float) valueY;

        // Image corners (0,0), (w,0), (w,h) and (0,h) map to LT, RB, LB and RT. For an undragged
        // shape at scale 1 this is the identity: RB at (w/2, -h/2) plus (w/2, h/2) gives (w, 0).
        float[] src = new float[]{0, 0, width, 0, width, height, 0, height};
        float[] dest = new float[]
                {
                    leftTopX + absoluteWidth,  // LT
                    leftTopY + absoluteHeight,
                    rightBottomX + absoluteWidth,  // RB
                    rightBottomY + absoluteHeight,
                    leftBottomX + absoluteWidth,  // LB
                    leftBottomY + absoluteHeight,
                    rightTopX + absoluteWidth,  // RT
                    rightTopY + absoluteHeight
                };

        // 회전
        matrix.setPolyToPoly(src, 0, dest, 0, 4);
        // The rotation removed above is put back about the local box's middle. The box is then
        // moved so that this point lands on center: center (540, 960) with a 200×100 box gives a
        // shift of (440, 910).
        matrix.postRotate(rotation, absoluteWidth, absoluteHeight);

        // 평행이동
        matrix.postTranslate(center[0] - absoluteWidth, center[1] - absoluteHeight);
    }




    /**
     * 알파 값 설정
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;

        // Clamped to 0..255 before it reaches the paint: 300 becomes 255 and -5 becomes 0.
        if (this.alpha > 255) {
            this.alpha = 255;
        }

        if (this.alpha < 0) {
            this.alpha = 0;
        }

        paint.setAlpha(this.alpha);
    }


    /**
     * 레이어 컬러 설정
     */
    public void setColorIndex(int mode) {
        // Out-of-range indexes are ignored, and both colorIndex and the current filter stay as
        // they were.
        if (0 <= mode && mode < colorPalette.length) {
            colorIndex = mode;
            // LightingColorFilter scales each RGB channel by the palette color's channel over 255,
            // then adds the second argument, here one step of blue.
            LightingColorFilter colorFilter = new LightingColorFilter(colorPalette[colorIndex], 0x1);
            paint.setColorFilter(colorFilter);
        }
    }

    public int getColor() {
        return colorPalette[colorIndex];
    }


    /**
     * 이동
     */
    public void moveWithinBounds(PointF movingPoint, int width, int height) {
        // 모서리 좌표가 없으면 이동하지 않음
        if (cornerLeftBottom == null) {
            return;
        }

        // minX..maxX is the horizontal extent of the rotated shape. The width and height arguments
        // give the area to stay in and shadow the fields.
        float minX = Math.min(Math.min(cornerLeftTop[0], cornerRightTop[0]), Math.min(cornerRightBottom[0], cornerLeftBottom[0]));
        float maxX = Math.max(Math.max(cornerLeftTop[0], cornerRightTop[0]), Math.max(cornerRightBottom[0], cornerLeftBottom[0]));
        // The center may pass each side of the area by at most one extent. With an extent of 200
        // and width 1080, a move is taken only if the new center x stays within (-200, 1280). Each
        // axis is accepted on its own, so a diagonal drag can slide along an edge.
        if (center[0] + movingPoint.x > minX - maxX && center[0] + movingPoint.x < width + maxX - minX) {
            offsetAxis(0, movingPoint.x);
        }

        float minY = Math.min(Math.min(cornerLeftTop[1], cornerRightTop[1]), Math.min(cornerRightBottom[1], cornerLeftBottom[1]));
        float maxY = Math.max(Math.max(cornerLeftTop[1], cornerRightTop[1]), Math.max(cornerRightBottom[1], cornerLeftBottom[1]));
        if (center[1] + movingPoint.y > minY - maxY && center[1] + movingPoint.y < height + maxY - minY) {
            offsetAxis(1, movingPoint.y);
        }
    }


    /**
     * 크기 변환
     */
    public void scaleBy(float scale) {
        // A rejected factor changes nothing. At scale 2.4, a factor of 1.1 gives 2.64 and is
        // ignored entirely, not capped.
        if (this.scale * scale > minScale && this.scale * scale < maxScale) {
            this.scale = this.scale * scale;
            scalePoint(cornerLeftTop, scale);
            scalePoint(cornerRightTop, scale);
            scalePoint(cornerRightBottom, scale);
            scalePoint(cornerLeftBottom, scale);
        }
    }

    /**
     * 회전
     */
    public void rotateBy(float rotation) {
        // The rotation field drops by the given degrees while rotatePoint turns the corners by
        // minus those degrees, so both move in the direction updateMatrix later reapplies.
        this.rotation -= rotation;
        rotatePoint(cornerLeftTop, rotation);
        rotatePoint(cornerRightTop, rotation);
        rotatePoint(cornerRightBottom, rotation);
        rotatePoint(cornerLeftBottom, rotation);
    }

    /**
     * 프레임 초기화
     */
    public void clearFrames() {
        // Leaves the list empty, including the frame passed to the constructor.
        frames.clear();
    }

    /**
     * Returns an edgeStep offset pointing away from end, so start plus it lies one step beyond
     * start; equal values give 0.
     */
    private int getStepSign(float start, float end) {
        if (start < end) {
            return -edgeStep;
        } else if (start > end) {
            return edgeStep;
        } else {
            return 0;
        }
    }


    /**
     * a-b 선분에 대한 o-k 좌표 상대편 위치 여부 판별
     */
    private boolean isOppositeSide(float[] aPoint, float[] bPoint, float oX, float oY, float[] kPoint) {
        // Each d is the line's y at the point's x minus the point's y, so its sign tells which
        // side of line a-b the point is on. A negative product means k and (oX, oY) lie on
        // different sides; a point on the line gives 0 and counts as not opposite.
        double d01 = ((bPoint[1] - aPoint[1]) / (bPoint[0] - aPoint[0]) * (kPoint[0] - aPoint[0]) + (aPoint[1] - kPoint[1]));
        double d02 = ((bPoint[1] - aPoint[1]) / (bPoint[0] - aPoint[0]) * (oX - aPoint[0]) + (aPoint[1] - oY));
        float product = (float) (d01 * d02);
        return (product < 0.0f);
    }

    /**
     * a-b 선에 대한 o 좌표의 수직 근접 좌표 반환
     */
    private float[] projectPoint(float[] aPoint, float[] bPoint, float oX, float oY) {
        // Axis-aligned lines are handled directly, because the general formula divides by both the
        // slope and its inverse.
        if (aPoint[0] == bPoint[0]) {
            oX = aPoint[0];
        } else if (aPoint[1] == bPoint[1]) {
            oY = aPoint[1];
        } else {
            // Foot of the perpendicular from (oX, oY): a=(0,0), b=(1,1), o=(2,0) gives (1,1).
            oX = ((bPoint[0] - aPoint[0]) / (bPoint[1] - aPoint[1]) * oX
                    + (bPoint[1] - aPoint[1]) / (bPoint[0] - aPoint[0]) * aPoint[0] + (oY - aPoint[1]))
                    /
                    ((bPoint[1] - aPoint[1]) / (bPoint[0] - aPoint[0]) + (bPoint[0] - aPoint[0]) / (bPoint[1] - aPoint[1]));
            oY = (bPoint[1] - aPoint[1]) / (bPoint[0] - aPoint[0]) * (oX - aPoint[0]) + aPoint[1];
        }
        return new float[]{oX, oY};
    }


    /**
     * a-d, b-c 선 교점 반환
     */
    private float[] intersectLines(float[] aPoint, float[] bPoint, float[] cPoint, float[] dPoint) {
        float recommendedX, recommendedY;

        // The lines are a-d and b-c. If one is vertical, it fixes x and the other line gives y.
        if (aPoint[0] == dPoint[0]) {
            // 1 수직 선 처리
            recommendedX = aPoint[0];
            recommendedY = (cPoint[1] - bPoint[1]) / (cPoint[0] - bPoint[0]) * (recommendedX - bPoint[0]) + bPoint[1];
        } else if (bPoint[0] == cPoint[0]) {
            // 2 수직 선 처리
            recommendedX = bPoint[0];
            recommendedY = (dPoint[1] - aPoint[1]) / (dPoint[0] - aPoint[0]) * (recommendedX - aPoint[0]) + aPoint[1];
        } else {
            // 0 일반 처리
            float m1 = (dPoint[1] - aPoint[1]) / (dPoint[0] - aPoint[0]);
            float m2 = (cPoint[1] - bPoint[1]) / (cPoint[0] - bPoint[0]);
            // Solves m1(x - ax) + ay = m2(x - bx) + by for x. For a=(0,0), d=(2,2), b=(0,2),
            // c=(2,0): m1 = 1 and m2 = -1, so x = 2/2 = 1 and y = 1.
            recommendedX = (aPoint[0] * m1 - bPoint[0] * m2 + bPoint[1] - aPoint[1]) / (m1 - m2);
            recommendedY = m1 * (recommendedX - aPoint[0]) + aPoint[1];

        }

        return new float[]{recommendedX, recommendedY};
    }


    private void initCorners() {
        // With rotation 0 the sine terms vanish, and the corners are center ± half the scaled
        // size, in the layout given on the corner fields.
        double radian = Math.toRadians(rotation);
        float dWidthWithX = (float)(width * scale * Math.cos(radian));
        float dWidthWithY = (float)(width * scale * Math.sin(radian));
        float dHeightWithX = (float)(height * scale * Math.cos(radian));
        float dHeightWithY =  (float)(height * scale * Math.sin(radian));

        // 모서리 좌표
        cornerLeftTop = new float[]{ center[0] - (dWidthWithX - dHeightWithY) / 2, center[1] - (dWidthWithY + dHeightWithX) / 2 };
        cornerRightTop = new float[]{ center[0] - (dWidthWithX + dHeightWithY) / 2, center[1] - (dWidthWithY - dHeightWithX) / 2 };
        cornerRightBottom = new float[]{ center[0] + (dWidthWithX + dHeightWithY) / 2, center[1] + (dWidthWithY - dHeightWithX) / 2 };
        cornerLeftBottom = new float[]{ center[0] + (dWidthWithX - dHeightWithY) / 2, center[1] + (dWidthWithY + dHeightWithX) / 2 };
    }

    /**
     * 특정 축을 기준으로 좌표 이동
     * @param axis 축
     * @param offset 이동 거리
     */
    private void offsetAxis(int axis, float offset) {
        // Axis 0 is x and 1 is y. The center moves with the corners, so scaleBy and rotateBy still
        // pivot on the shape's middle.
        center[axis] += offset;
        cornerLeftTop[axis] += offset;
        cornerRightTop[axis] += offset;
        cornerRightBottom[axis] += offset;
        cornerLeftBottom[axis] += offset;
    }




    /**
     * 중심 기준으로 좌표 크기 변환
     */
    private void scalePoint(float[] corner, float scaleValue) {
        // Moves a corner along the line through the center: center x 100, corner x 140 and factor
        // 0.5 give 120.
        corner[0] = center[0] + (corner[0] - center[0]) * scaleValue;
        corner[1] = center[1] + (corner[1] - center[1]) * scaleValue;
    }

    /**
     * 회전 후 좌표 위치
     * @param corner 회전 전 좌표
     * @param rotationDegrees 회전 각도
     */
    private void rotatePoint(float[] corner, float rotationDegrees) {
        // Rotates the offset from center by minus rotationDegrees, with the same formula Matrix
        // uses for rotation.
        double radian = Math.toRadians(rotationDegrees * -1);
        float rotatedX = (float)((corner[0] - center[0]) * Math.cos(radian) - (corner[1] - center[1]) * Math.sin(radian));
        float rotatedY = (float)((corner[0] - center[0]) * Math.sin(radian) + (corner[1] - center[1]) * Math.cos(radian));
        corner[0] = center[0] + rotatedX;
        corner[1] = center[1] + rotatedY;
    }


    public RectF getBounds() {
        // Maps the unscaled image rectangle through the matrix to get the axis-aligned box around
        // the drawn sticker. It reflects the corners only as of the last updateMatrix.
        bounds.set(0, 0, width, height);
        matrix.mapRect(bounds);
        return bounds;
    }
}
