/*
 * An abstract Android View that turns one- and two-finger touches into moves and resizes of an
 * out-of-focus area held in a render parameter, and fades its own alpha once a gesture ends.
 * setParameter installs an inner touch listener that maps each touch from view pixels to surface
 * coordinates with an offset and scale. The fit-center calibration recomputes that offset and
 * scale on every measure and size change. The listener runs a background thread that ticks about
 * every 41 ms. Each tick counts down a short touch lock and lowers alpha while fading. It posts
 * alpha changes to the UI thread. State, alpha and the lock count are shared between the UI thread
 * and that thread, partly guarded by synchronizing on the listener. Subclasses draw the overlay in
 * drawInteraction.
 */
package io.renravik.lib.unified.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class UnifiedFilterTouchView extends View {
    /**
     * Gesture states. STATE_FADE follows the end of a gesture and falls back to STATE_TOUCH_NONE
     * once alpha reaches zero.
     */
    public static final int STATE_MOVING = 1;
    public static final int STATE_MOVING_AND_SCALING = 2;
    public static final int STATE_PINCH_ZOOM = 3;
    public static final int STATE_FADE = 4;

    public static final int STATE_TOUCH_NONE = 0;

    static final String TAG = "TouchView";
    /**
     * A touch maps to surface coordinates as (touch - offset) * touchScaleFactor. The defaults 0,
     * 0 and 1 leave touches unchanged.
     */
    protected float touchOffsetX = 0;
    protected float touchOffsetY = 0;
    protected float touchScaleFactor = 1f;
    /**
     * Surface size from the last fit-center call, reused whenever the view is measured or resized.
     */
    protected float internalWidth = 0f;
    protected float internalHeight = 0f;
    /**
     * The active listener. setParameter replaces it, and attach and detach restart or stop its
     * thread.
     */
    protected RenderOutFocusViewOnTouchListener onTouchListener;
    protected Runnable onTouchStartListener;
    protected Runnable onTouchEndListener;

    public UnifiedFilterTouchView(Context context) {
        super(context);
    }

    public UnifiedFilterTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedFilterTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The old listener's thread is stopped first so it stops ticking; the new listener's
     * constructor starts its own thread before it is registered.
     */
    public void setParameter(UnifiedFilterRenderParameter parameter, int fadingStep) {
        if (onTouchListener != null) {
            onTouchListener.stop();
        }
        onTouchListener = new RenderOutFocusViewOnTouchListener(parameter, fadingStep);
        setOnTouchListener(onTouchListener);
    }

    public void setTouchCalibrationParameterToFitCenter(float w, float h) {
        internalWidth = w;
        internalHeight = h;

        // Before the first layout the size is 0, so touches map one to one. onSizeChanged recomputes
        // once a size exists. For example, a 1080x1920 view over a 1000x1000 surface gives scale
        // 1.08, offsetX 0, offsetY 420 and touchScaleFactor ≈ 0.926, so a touch at (540, 960) maps
        // to surface point (500, 500).
        if (getWidth() != 0 && getHeight() != 0) {
            float widthCanvas = getWidth();
            float heightCanvas = getHeight();
            float widthSurface = w;
            float heightSurface = h;

            float scaleCalibration = 1;
            // The surface is fitted by whichever side limits it. A 2000x1000 surface on a
            // 1080x1920 view has ratio 2 > 0.5625, so scale = 0.54, offsetX = 0, offsetY = 690 and
            // touchScaleFactor ≈ 1.852.
            if (widthSurface / heightSurface > widthCanvas / heightCanvas) {
                scaleCalibration = widthCanvas / widthSurface;
            } else {
                scaleCalibration = heightCanvas / heightSurface;
            }

            // The unused space is split evenly, so the fitted surface sits centred with equal
            // margins.
            float offsetX = (widthCanvas - (scaleCalibration * widthSurface)) * 0.5f;
            float offsetY = (heightCanvas - (scaleCalibration * heightSurface)) * 0.5f;
            // The inverse scale is stored because touches go from view pixels to surface units.
            setTouchCalibrationParameter(offsetX, offsetY, 1f / scaleCalibration);
        } else {
            setTouchCalibrationParameter(0, 0, 1);
        }
    }

    /**
     * Raw setter; the next measure or size change overwrites these values with the fit-center
     * result.
     */
    public void setTouchCalibrationParameter(float offsetX, float offsetY, float scaleFactor) {
        this.touchOffsetX = offsetX;
        this.touchOffsetY = offsetY;
        this.touchScaleFactor = scaleFactor;
    }

    /**
     * Run from beginMoving when a gesture starts from STATE_TOUCH_NONE.
     */
    public void setOnTouchStartListener(Runnable onTouchStartListener) {
        this.onTouchStartListener = onTouchStartListener;
    }

    /**
     * Run from onTouch each time a gesture hands over to fading.
     */
    public void setOnTouchEndListener(Runnable onTouchEndListener) {
        this.onTouchEndListener = onTouchEndListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth can still be 0 here before the first layout, in which case identity calibration
        // is used until onSizeChanged.
        setTouchCalibrationParameterToFitCenter(internalWidth, internalHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTouchCalibrationParameterToFitCenter(internalWidth, internalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The subclass overlay is drawn after the base view; onTouch calls invalidate to redraw
        // it.
        drawInteraction(canvas);
    }

    protected abstract void drawInteraction(Canvas canvas);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onTouchListener != null) {
            // onDetachedFromWindow stopped the thread, so reattaching starts a fresh one.
            onTouchListener.begin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (onTouchListener != null) {
            onTouchListener.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Inner, non-static listener: it reads the outer calibration fields and sets the outer view's
     * alpha.
     */
    public class RenderOutFocusViewOnTouchListener implements OnTouchListener {
        public UnifiedFilterRenderParameter parameter;
        /**
         * Roughly the fade length in milliseconds. With 1500, each tick removes 1000 / 1500 / 24 ≈
         * 0.0278 of alpha, so alpha goes from 1 to 0 in 36 ticks, about 1.5 s at 41 ms per tick.
         */
        public int fadingStep = 1500;

        /**
         * Lock length in thread ticks, about 164 ms.
         */
        final int SINGLE_TOUCH_LOCK_COUNT_MAX = 4;
        public float alpha = 1.0f;
        /**
         * Written from the UI thread and from StateThread when a fade finishes.
         */
        public int state = STATE_TOUCH_NONE;
        /**
         * Ticks left before a finger that stays down in STATE_FADE may start a drag. The thread
         * counts it down to zero.
         */
        public int singleTouchLockCount = 0;

        /**
         * Finger distance and angle captured when a two-finger gesture starts; updateRadius sends
         * them with the current fingers.
         */
        public int baseRadius = 0;
        public float baseRadian = 0;

        public Point anchorCenter = new Point();
        public Point center = new Point();
        /**
         * Offset from finger to area centre, so a drag that starts inside the area moves it
         * without a jump. beginFade clears it.
         */
        public Point dragOffset = new Point();
        /**
         * One slot for each of the first two pointers, indexed by pointer index.
         */
        public RenderViewTouchItem[] items = new RenderViewTouchItem[]{
            new RenderViewTouchItem(), new RenderViewTouchItem()
        };

        /**
         * Reusable points in surface coordinates, so touch events don't allocate.
         */
        Point scaledAnchorCenter = new Point();
        Point scaledCenter = new Point();
        Point scaledPoint0 = new Point();
        Point scaledPoint1 = new Point();

        protected StateThread thread;

        public class StateThread extends Thread {
            float fadingStep;

            public StateThread(int step) {
                setFadingStep(step);
            }

            public void setFadingStep(int step) {
                // The 24 matches the roughly 24 ticks per second that the 41 ms sleep gives. A
                // step of 0 makes the decrement infinite, so a fade ends on its first tick.
                fadingStep = 1000.0f / step / 24.0f;
            }

            @Override
            public void run() {
                while (true) {
                    synchronized (RenderOutFocusViewOnTouchListener.this) {
                        if (singleTouchLockCount > 0) {
                            singleTouchLockCount--;
                        }
                    }
                    // State is read without the lock for a cheap check, then checked again inside
                    // it because the UI thread may change it in between.
                    if (state == STATE_FADE) {
                        synchronized (RenderOutFocusViewOnTouchListener.this) {
                            if (state == STATE_FADE) {
                                alpha -= fadingStep;
                                // Alpha stays at its last value at or below zero; beginMoving
                                // resets it to 1 on the next gesture.
                                if (Double.compare(alpha, 0) <= 0) {
                                    state = STATE_TOUCH_NONE;
                                }
                            }
                        }
                        // Posted on every fade tick, including the last, so the view ends fully
                        // transparent.
                        updateAlpha();
                    }

                    try {
                        sleep(41, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // interrupted by stop() or begin(): end this thread
                        return;
                    }
                }
            }

            @Override
            public void interrupt() {
                // Clears the listener's reference so begin and stop never reuse an interrupted
                // thread.
                thread = null;
                super.interrupt();
            }
        }

        public RenderOutFocusViewOnTouchListener(UnifiedFilterRenderParameter parameter, int fadingStep) {
            this.parameter = parameter;
            this.fadingStep = fadingStep;
            // Starts ticking at once; onAttachedToWindow may call begin again, which replaces this
            // thread.
            begin();
        }

        public void begin() {
            // Interrupting first keeps a single live thread when begin runs twice.
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
            thread = new StateThread(fadingStep);
            thread.start();
        }

        public void stop() {
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
            thread = null;
        }

        public void updateCenter(Point centerPoint) {
            // scaledPoint1 is written too, as a side effect. With offset (0, 690) and factor
            // 1.852, view point (540, 960) maps to (1000, 500).
            scaledCenter.x = scaledPoint1.x = (int) ((centerPoint.x - touchOffsetX) * touchScaleFactor);
            scaledCenter.y = scaledPoint1.y = (int) ((centerPoint.y - touchOffsetY) * touchScaleFactor);

            parameter.outfocusOption.update(scaledCenter);
        }

        public void updateRadius(int baseRadius, Point ci0, Point ci1) {
            scaledPoint0.x = (int) ((ci0.x - touchOffsetX) * touchScaleFactor);
            scaledPoint0.y = (int) ((ci0.y - touchOffsetY) * touchScaleFactor);
            scaledPoint1.x = (int) ((ci1.x - touchOffsetX) * touchScaleFactor);
            scaledPoint1.y = (int) ((ci1.y - touchOffsetY) * touchScaleFactor);

            // Only the radius is converted to surface units; the angle is unchanged because the
            // scale is the same on both axes.
            parameter.outfocusOption.updateRelatively(baseRadius * touchScaleFactor, baseRadian, scaledPoint0, scaledPoint1);
        }

        public void updateBase() {
            // Called when a finger lifts, on cancel and on the last lift, before fading.
            parameter.outfocusOption.applyBaseRadius();
            parameter.outfocusOption.applyBaseRadian();
        }

        public void updateFirstTouch(MotionEvent event, int primaryActionIndex) {
            int primaryPointerId = event.getPointerId(primaryActionIndex);
            // The slot index is the event's pointer index; onTouch has already rejected action
            // indices of 2 or more, so it fits in items.
            int primaryIndex = primaryPointerId > -1 ? event.findPointerIndex(event.getPointerId(primaryActionIndex)) : -1;

            if (primaryIndex > -1) {
                // Start and current are the same point, so the first move's delta is the distance
                // from the touch-down.
                items[primaryIndex].delta = 0;
                items[primaryIndex].startPoint.x = items[primaryIndex].currentPoint.x = (int) event.getX(primaryActionIndex);
                items[primaryIndex].startPoint.y = items[primaryIndex].currentPoint.y = (int) event.getY(primaryActionIndex);
            }
        }

        public void updateTouches(MotionEvent event, int nPointers) {
            for (int i = 0; i < nPointers; i++) {
                int pid = event.getPointerId(i);
                int idx = pid > -1 ? event.findPointerIndex(event.getPointerId(i)) : -1;

                if (idx > -1) {
                    // Delta is the distance since the previous event, using positions truncated to
                    // whole pixels.
                    items[idx].delta = (float) Math.sqrt(Math.pow((double) items[idx].currentPoint.x - (int) event.getX(i), 2) + Math.pow((double) items[idx].currentPoint.y - (int) event.getY(i), 2));
                    items[idx].currentPoint.x = (int) event.getX(i);
                    items[idx].currentPoint.y = (int) event.getY(i);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so a gesture that starts while there is
            // no parameter, or while the focus is off, gets no further events.
            if (parameter == null || parameter.outfocusOption.type == UnifiedFilter.OUT_FOCUS_OFF) {
                return false;
            }
            // Only the first two pointers are tracked.
            int nPointers = Math.min(event.getPointerCount(), 2);
            int primaryActionIndex = event.getActionIndex();
            int primaryId = event.getPointerId(primaryActionIndex);
            // Actions of a third or later finger are consumed but change nothing and trigger no
            // redraw.
            if (primaryId <= -1 || primaryActionIndex >= 2) {
                return true;
            }

            final int action = event.getActionMasked();
            switch (action) {
                // A second finger from STATE_FADE starts a pinch from the fingers' current
                // positions; from STATE_MOVING it adds scaling to the drag.
                case MotionEvent.ACTION_POINTER_DOWN:
                    updateFirstTouch(event, primaryActionIndex);
                    if (nPointers > 1) {
                        switch (state) {
                            case STATE_TOUCH_NONE:
                                if (primaryId == 0) {
                                    beginMoving(items[0].startPoint);
                                }
                                break;
                            case STATE_FADE:
                                beginPinchZoom(items[0].currentPoint, items[1].currentPoint);
                                break;
                            case STATE_MOVING:
                                beginMovingAndScaling(items[0].currentPoint, items[1].currentPoint);
                                break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL: {
                    updateBase();
                    // In STATE_MOVING a pointer-up leaves the drag running and only a cancel ends
                    // it. Ending a two-finger gesture sets a two-tick lock so the finger still
                    // down does not start a drag right away.
                    switch (state) {
                        case STATE_MOVING:
                            if (action == MotionEvent.ACTION_CANCEL) {
                                beginFade();
                                if (onTouchEndListener != null) {
                                    onTouchEndListener.run();
                                }
                            }
                            break;
                        case STATE_PINCH_ZOOM:
                            synchronized (this) {
                                singleTouchLockCount = 2;
                            }
                            beginFade();
                            if (onTouchEndListener != null) {
                                onTouchEndListener.run();
                            }
                            break;
                        case STATE_MOVING_AND_SCALING:
                            if (primaryId == 0) {
                                synchronized (this) {
                                    singleTouchLockCount = 2;
                                }
                                beginFade();
                                if (onTouchEndListener != null) {
                                    onTouchEndListener.run();
                                }
                            } else {
                                // The second finger lifted, so the first finger keeps dragging on
                                // its own.
                                beginMoving(items[0].currentPoint);
                            }
                            break;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A pinch may already have started the fade, so the end listener is not run
                    // twice.
                    if (state != STATE_FADE) {
                        updateBase();
                        beginFade();
                        if (onTouchEndListener != null) {
                            onTouchEndListener.run();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    updateFirstTouch(event, primaryActionIndex);
                    switch (state) {
                        case STATE_TOUCH_NONE: {
                            // dragOffset is zero here, so the area centre jumps to the finger.
                            beginMoving(items[0].startPoint);
                            updateCenter(center);
                            break;
                        }
                        case STATE_FADE: {
                            // The area centre and the touch are both in view pixels.
                            if (isPointInsideOutfocusArea(items[0].startPoint)) {
                                dragOffset.x = items[0].startPoint.x - center.x;
                                dragOffset.y = items[0].startPoint.y - center.y;
                                beginMoving(items[0].startPoint);
                                updateCenter(center);
                            } else if (singleTouchLockCount == 0) {
                                synchronized (this) {
                                    singleTouchLockCount = SINGLE_TOUCH_LOCK_COUNT_MAX;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    updateTouches(event, nPointers);

                    switch (state) {
                        case STATE_MOVING:
                            center.x = items[0].currentPoint.x - dragOffset.x;
                            center.y = items[0].currentPoint.y - dragOffset.y;
                            updateCenter(center);
                            break;
                        case STATE_MOVING_AND_SCALING:
                            center.x = items[0].currentPoint.x - dragOffset.x;
                            center.y = items[0].currentPoint.y - dragOffset.y;
                            updateRadius(baseRadius, items[0].currentPoint, items[1].currentPoint);
                            updateCenter(center);
                            break;
                        case STATE_PINCH_ZOOM:
                            // A pinch leaves the centre where it is and changes only the radius
                            // and angle.
                            updateRadius(baseRadius, items[0].currentPoint, items[1].currentPoint);
                            updateCenter(center);
                            break;
                        case STATE_FADE: {
                            // True once the lock has run out; then dragging restarts with the
                            // centre under the finger, since dragOffset was cleared.
                            boolean isLocked = singleTouchLockCount == 0;
                            if (isLocked && primaryId == 0) {
                                beginMoving(items[0].currentPoint);
                                updateCenter(center);
                            }
                            break;
                        }
                    }

                    break;
                }
            }
            // Redraws the overlay after every handled event.
            invalidate();
            return true;
        }

        public synchronized void beginMoving(Point current) {
            // Only STATE_TOUCH_NONE, STATE_MOVING_AND_SCALING and STATE_FADE can start a drag; in
            // any other state the call changes nothing. Only a start from STATE_TOUCH_NONE runs
            // the start listener.
            switch (state) {
                case STATE_TOUCH_NONE:
                    if (onTouchStartListener != null) {
                        onTouchStartListener.run();
                    }
                    alpha = 1.0f;
                    updateAlpha();
                    break;
                case STATE_MOVING_AND_SCALING:
                    break;
                case STATE_FADE:
                    alpha = 1.0f;
                    updateAlpha();
                    break;
                default:
                    return;
            }
            center.x = current.x - dragOffset.x;
            center.y = current.y - dragOffset.y;
            state = STATE_MOVING;
        }

        public void beginPinchZoom(Point current0, Point current1) {
            synchronized (this) {
                if (state == STATE_FADE) {
                    alpha = 1.0f;
                    updateAlpha();
                    // Fingers at (0, 0) and (300, 400) give baseRadius 500 and baseRadian atan(1 /
                    // (400 / 300)) = atan(0.75) ≈ 0.644. Level fingers give 1 / 0, so atan gives
                    // π/2.
                    baseRadius = (int) Math.sqrt(Math.pow((double) current0.x - current1.x, 2) + Math.pow((double) current0.y - current1.y, 2));
                    baseRadian = (float) Math.atan(1.0 / ((double) (current0.y - current1.y) / (double) (current0.x - current1.x)));
                    state = STATE_PINCH_ZOOM;
                }
            }
        }

        public void beginMovingAndScaling(Point current0, Point current1) {
            synchronized (this) {
                if (state == STATE_MOVING) {
                    baseRadius = (int) Math.sqrt(Math.pow((double) current0.x - (double) current1.x, 2) + Math.pow((double) current0.y - (double) current1.y, 2));
                    baseRadian = (float) Math.atan(1.0 / ((double) (current0.y - current1.y) / (double) (current0.x - current1.x)));
                    // The centre follows the first finger, keeping any drag offset already in
                    // place.
                    anchorCenter.x = center.x = current0.x - dragOffset.x;
                    anchorCenter.y = center.y = current0.y - dragOffset.y;
                    state = STATE_MOVING_AND_SCALING;
                }
            }
        }

        public synchronized void beginFade() {
            // Without this guard, an up or cancel with no gesture under way would set STATE_FADE
            // while alpha was never raised.
            if (state != STATE_TOUCH_NONE) {
                dragOffset.x = 0;
                dragOffset.y = 0;
                state = STATE_FADE;
            }
        }

        public boolean isPointInsideOutfocusArea(Point point) {
            final UnifiedFilterRenderParameter.OutFocusOption outfocusOption = parameter.outfocusOption;
            final double distance = Math.sqrt(Math.pow(center.x - point.x, 2) + Math.pow(center.y - point.y, 2));
            switch (outfocusOption.type) {
                case 0:
                    // Surface radii are converted to view pixels by dividing by the scale:
                    // circleRadius 300 with factor 1.852 gives about 162 px. A type other than 0
                    // or 1 is never inside.
                    return distance < outfocusOption.circleRadius / touchScaleFactor;
                case 1:
                    return distance < outfocusOption.linearRadius / touchScaleFactor;
            }
            return false;
        }

        public class RenderViewTouchItem {
            public Point startPoint = new Point();
            public Point currentPoint = new Point();
            public float delta = 0.0f;
            public boolean isPointer = false;
        }

        /**
         * One shared instance that reads alpha when it runs, not when posted, so queued posts
         * apply the latest value.
         */
        Runnable updateAlphaRunnable = new Runnable() {
            @Override
            public void run() {
                UnifiedFilterTouchView.this.setAlpha(alpha);
            }
        };


        public void updateAlpha() {
            // Posting puts setAlpha on the UI thread, so StateThread can call this too.
            UnifiedFilterTouchView.this.post(updateAlphaRunnable);
        }

    }
}
