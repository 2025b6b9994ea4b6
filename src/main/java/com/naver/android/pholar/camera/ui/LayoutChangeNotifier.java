/*
 * Lets a view report its new bounds to one listener through a setter.
 */
package com.naver.android.pholar.camera.ui;

import android.view.View;

/**
 * layout 확인용
 */
public interface LayoutChangeNotifier {

    public interface Listener {
        public void onLayoutChange(View v, int left, int top, int right, int bottom);
    }

    public void setOnLayoutChangeListener(Listener listener);
}
