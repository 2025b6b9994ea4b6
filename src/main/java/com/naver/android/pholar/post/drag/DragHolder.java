/*
 * View-holder side of dragging: enable switch plus start and end hooks.
 */
package com.naver.android.pholar.post.drag;

public interface DragHolder {

	void onDragStarted();
	void onDragEnded();
	boolean isDragEnabled();
}
