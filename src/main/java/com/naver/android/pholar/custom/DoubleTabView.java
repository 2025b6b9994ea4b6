/*
 * Turns touches on a plain View into single-tap and double-tap callbacks. onTouchEvent hands every
 * event to a GestureDetector, whose listener forwards confirmed taps to the registered
 * HeaderFooterSetter with this view as the argument.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A View class re-detecting tap event of the view component
 *
 */
public class DoubleTabView extends View {
	private int height = 0;

	private GestureDetector gDetector;

	private HeaderFooterSetter tapListener;

	public DoubleTabView(Context context, AttributeSet attr) {
		super(context, attr);
		gDetector = new GestureDetector(context, new TapGestureListener());
	}

	/**
	 * A value of 0 makes onMeasure use the parent's height spec. Any other value measures the view
	 * at exactly that many pixels, from the next measure pass on.
	 */
	public void setHeight(int pixels) {
		this.height = pixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, height != 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}

	public void setTapListener(HeaderFooterSetter l) {
		tapListener = l;
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event keeps the rest of the gesture coming to this view; otherwise
			// no tap could be recognized.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (tapListener != null) {
				tapListener.onSingleTap(DoubleTabView.this);
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (tapListener != null) {
				tapListener.onDoubleTap(DoubleTabView.this);
			}
			return false;
		}
	}
}
