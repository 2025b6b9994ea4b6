package com.naver.android.pholar.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.util.SizeUtils;

/**
 * Frame layout which sizes itself to a fixed 3:4 aspect ratio
 * within the available space
 * 
 */
public class FixedrAspectRatioLayout extends FrameLayout {

    Rect measuredRect;
    
    Rect aspectRect;
    
    Rect minRect;
    
    
	public FixedrAspectRatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRects();
	}
	
	private void initRects(){
        measuredRect = new Rect(0,0,0,0);
        // The ratio is 3 wide by 4 tall.
        aspectRect = new Rect(0, 0, 3, 4);
        minRect = new Rect(0,0,0,0);
        

	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
	                int heightMeasureSpec) {
	        // Spec sizes are read whatever the spec mode is.
	        final int unspecifiedWidth = MeasureSpec.getSize(widthMeasureSpec);
	        final int unspecifiedHeight = MeasureSpec.getSize(heightMeasureSpec);
	        
	        // This cast requires a RelativeLayout parent; with any other parent it throws
	        // ClassCastException.
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
	        // The spec sizes already exclude the margins, so the ratio is fitted to the space
	        // inside the margins.
	        measuredRect.right = unspecifiedWidth;
	        measuredRect.bottom = unspecifiedHeight;
            Rect resizedAspect = SizeUtils.fitRectCentered(aspectRect, measuredRect);
	        
	        final int width = resizedAspect.width();
	        final int height = resizedAspect.height();
	        
	        // The fitted width and height are forced as exact sizes on the children.
	        super.onMeasure(
	                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
	                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}
