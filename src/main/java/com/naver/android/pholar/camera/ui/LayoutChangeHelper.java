/*
 * Forwards a host view's layout passes to one listener, on the first pass and then only when the
 * bounds changed; the host must call onLayout itself.
 */
package com.naver.android.pholar.camera.ui;

import android.view.View;

/**
 * layout 확인용
 */
public class LayoutChangeHelper implements LayoutChangeNotifier{
    private Listener mListener;
    private View mView;
    private boolean mFirstTimeLayout;

    public LayoutChangeHelper(View view) {
        mView = view;
        mFirstTimeLayout = true;
    }

    @Override
    public void setOnLayoutChangeListener(Listener listener) {
        mListener = listener;
    }

    public void onLayout(
            boolean changed, int left, int top, int right, int bottom) {
        // With no listener set, the first-layout flag stays true, so a listener set later still
        // gets one call.
        if (mListener == null) {
            return;
        }
        if (mFirstTimeLayout || changed) {
            mFirstTimeLayout = false;
            mListener.onLayoutChange(mView, left, top, right, bottom);
        }
    }
}
