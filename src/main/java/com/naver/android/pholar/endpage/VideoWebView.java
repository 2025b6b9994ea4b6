package com.naver.android.pholar.endpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * WebView that takes over touch moves unless they are judged vertical. Vertical moves stay with
 * its children.
 */
public class VideoWebView extends WebView{

	private final int touchSlop;

	private float downX;
	private float downY;
	private float deltaX;
	private float deltaY;
	// 0: undecided, 1: left, 2: right, 3: vertical
	private int touchDirection;

	public VideoWebView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public VideoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Action is compared unmasked, so only plain DOWN and MOVE are handled. Every other action
		// returns false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDirection = 0;
			downX = event.getX();
			downY = event.getY();
			deltaX = 0;
			deltaY = 0;
			return false; // allow subsequence recognized
			
		case MotionEvent.ACTION_MOVE:
			deltaX = event.getX() - downX;
			deltaY = event.getY() - downY;
			handleMove(deltaX, deltaY, event);
			// True only once the move is judged horizontal. Moves still inside the touch slop
			// while the direction is undecided are not taken.
			return touchDirection == 1 || touchDirection == 2;
		}
		
		return false;
	}
	
	private void handleMove(float dx, float dy, MotionEvent ev) {
		if (touchDirection == 0) {
			// Direction stays 0 until the finger passes touchSlop on either axis. Once set, it
			// holds until the next ACTION_DOWN.
			if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
				return; // not moved enough
			}
		}
		if (touchDirection == 0 ) {
			determineDirection(ev);
		}

	}

	private void determineDirection(MotionEvent ev) {
		touchDirection = getDirection(downX, downY, ev.getX(), ev.getY());
	}

	/**
	 * 두 좌표를 받아서 터치 방향을 반환한다. (1: 왼쪽, 2: 오른쪽, 3: 세로)
	 */
	private int getDirection( float x1, float y1, float x2, float y2 ) {
		float x = x2 - x1;
		// y is inverted, but only its magnitude matters. For example, (100,100) to (140,110) gives
		// |40| > |10|, which returns 2.
		float y = y1 - y2;
		
		if( Math.abs(x) > Math.abs(y) ) {
			return ( x>0 ) ? 2 : 1;
		}
		else {
			return 3;
		}
	}	
}
