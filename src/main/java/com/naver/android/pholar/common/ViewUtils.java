package com.naver.android.pholar.common;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small view helpers: backgrounds, and whether the soft keyboard covers part of the window.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * True when the visible part of the window is more than a quarter shorter than the window,
     * which is what the soft keyboard does to a resizing window.
     */
    public static boolean isKeyboardShown(View view) {
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int rootHeight = root.getHeight();
        return rootHeight > 0 && (rootHeight - visible.height()) > rootHeight / 4;
    }

    /**
     * Scrolls the focused view inside root (for example an edit box) into the visible part of the
     * window, once the layout has settled.
     */
    public static void ensureVisible(final View root) {
        root.post(new Runnable() {
            @Override
            public void run() {
                View focused = root.findFocus();
                if (focused != null) {
                    Rect rect = new Rect(0, 0, focused.getWidth(), focused.getHeight());
                    focused.requestRectangleOnScreen(rect, false);
                }
            }
        });
    }
}
