/*
 * An image button that forwards each click to its single registered listener, but only while the
 * button is enabled.
 */
package com.naver.android.pholar.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The capture button; a click is passed to the current camera module.
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonClick();
    }

    private OnShutterButtonListener listener;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // The enabled check means that once PhotoModule disables the button at the picture limit,
        // clicks no longer trigger captures.
        if (listener != null && isEnabled()) {
            listener.onShutterButtonClick();
        }
        return result;
    }
}
