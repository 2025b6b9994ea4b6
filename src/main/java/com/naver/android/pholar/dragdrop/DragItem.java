/*
 * The three views a draggable row exposes to the drag sort controller.
 */
package com.naver.android.pholar.dragdrop;

import android.view.View;

public interface DragItem {

	View getInnerView();
    View getHandleView();
    View getView();
    
}
