package com.naver.android.pholar.sticker.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the touch focus (the mean of the pointers that stay down) moved between two
 * events. A pointer going down or up restarts the measure, so the focus never jumps.
 */
public class MoveDetector {

    public static class MoveListener {
        /** Return value is not used by the detector. */
        public boolean onMove(MoveDetector detector) {
            return false;
        }
    }

    private final MoveListener listener;
    private final PointF lastFocus = new PointF();
    private final PointF moveDelta = new PointF();
    private boolean tracking;

    public MoveDetector(Context context, MoveListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                setFocus(event, lastFocus);
                moveDelta.set(0, 0);
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    PointF focus = new PointF();
                    setFocus(event, focus);
                    moveDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
                    lastFocus.set(focus);
                    listener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return true;
    }

    /** Movement of the focus since the previous move event, in pixels. */
    public PointF getMoveDelta() {
        return moveDelta;
    }

    private static void setFocus(MotionEvent event, PointF out) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        if (count > 0) {
            out.set(x / count, y / count);
        }
    }
}
