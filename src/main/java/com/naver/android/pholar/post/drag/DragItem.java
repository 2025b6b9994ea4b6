/*
 * Item hooks DragCallback calls on drag start and view clearing.
 */
package com.naver.android.pholar.post.drag;

import android.content.Context;

public interface DragItem {

	public void onDragSelected(Context context, int position);
	public void onDragCleared(Context context, int position);
}
