package com.naver.android.pholar.sticker.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation. The angle is that of the line from the first to the second pointer; the
 * delta is previous angle minus current angle, in degrees, so turning the fingers clockwise on
 * screen gives a negative delta.
 */
public class RotationDetector {

    public static class RotationGestureListener {
        /** Return value is not used by the detector. */
        public boolean onRotate(RotationDetector detector) {
            return false;
        }
    }

    private final RotationGestureListener listener;
    private float lastAngle;
    private float rotationDelta;
    private boolean tracking;

    public RotationDetector(Context context, RotationGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer pair changes: start again from the new pair, if there still is one.
                tracking = pairCount(event) >= 2;
                if (tracking) {
                    lastAngle = angle(event);
                }
                rotationDelta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() >= 2) {
                    float angle = angle(event);
                    float delta = lastAngle - angle;
                    // Keep the step in -180..180 when the angle wraps around.
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    rotationDelta = delta;
                    lastAngle = angle;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return true;
    }

    /** Rotation since the previous move event, in degrees. */
    public float getRotationDelta() {
        return rotationDelta;
    }

    private static int pairCount(MotionEvent event) {
        int count = event.getPointerCount();
        return event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? count - 1 : count;
    }

    /** Angle of the line between the first two pointers that stay down. */
    private static float angle(MotionEvent event) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int a = -1, b = -1;
        for (int i = 0; i < event.getPointerCount() && b < 0; i++) {
            if (i == skip) continue;
            if (a < 0) a = i; else b = i;
        }
        return (float) Math.toDegrees(Math.atan2(event.getY(b) - event.getY(a), event.getX(b) - event.getX(a)));
    }
}
