/*
 * A RelativeLayout base for draggable rows; subclasses supply the three DragItem views.
 */
package com.naver.android.pholar.dragdrop;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class DragRelativeLayout extends RelativeLayout implements DragItem {

	public DragRelativeLayout(Context context) {
		super(context);
	}
	
}
