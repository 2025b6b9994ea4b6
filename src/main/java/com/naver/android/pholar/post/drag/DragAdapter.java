/*
 * Adapter side of dragging: applies moves and reports touch point and dragged position.
 */
package com.naver.android.pholar.post.drag;

public interface DragAdapter {
	void onItemMoved(int from, int to);
	float[] getTouchPoint();
	int getDragPosition();
}
