/*
 * Draws a fixed timeline ruler across the screen width minus side margins. The ruler has 16 slots:
 * slots 0, 5, 10 and 15 are tall bars labeled ":NN", and the rest are small squares, all spaced
 * evenly. The constructor computes every size once from dimension resources and the duration
 * attribute, and onDraw only walks that layout. getPixelPerOneSec and getSectionSize expose the
 * scale so other code can map seconds to pixels.
 */
package com.naver.android.pholar.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.pholar.AppAttrs;
import com.naver.android.pholar.R;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.TextViewUtils;

public class VideoSectionTimeLineView extends View
{
	private static int defaultDurationMs = 30 * 1000;
	
	/**
	 * These counts must agree with onDraw: among 16 slots, i % 5 == 0 yields 4 bars and 12
	 * squares, which the gap formula relies on.
	 */
	private static int barCount    = 4; 
	private static int squareCount = 12; 
	private static int tickCount   = 16;

	//
	// property
	//
	
	private int durationMs;
	
	private float sideMargin;
	private float squareSize;
	private float squareTopMargin;
	
	private float barWidth;
	private float barHeight;
	
	private float textOffsetX;
	private float textOffsetY;
	
	private float sectionSize;
	private float tickGap;
	private float pixelPerSecond;
	
	//
	// Drawing Objects
	//
	
	private Paint squarePaint;
	private Paint barPaint;
	private Paint textPaint;
	
	//
	// Constructor
	// 

	public VideoSectionTimeLineView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoSectionTimeLineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.VideoSectionTimeLine);
		// Attribute index 0 holds the duration, defaulting to 30000 ms.
		durationMs = a.getInt(0, defaultDurationMs);
		
		sideMargin		 = context.getResources().getDimension(R.dimen.video_section_side_margin);
		squareSize 		 = context.getResources().getDimension(R.dimen.video_section_square_size);
		squareTopMargin  = context.getResources().getDimension(R.dimen.video_section_square_top_margin);
		
		barWidth  = context.getResources().getDimension(R.dimen.video_section_bar_width);
		barHeight = context.getResources().getDimension(R.dimen.video_section_bar_height);
		
		textOffsetX	= context.getResources().getDimension(R.dimen.video_section_magic_num_1);
		textOffsetY	= context.getResources().getDimension(R.dimen.video_section_magic_num_2);
		
		// Based on the whole screen width, not the view's measured width.
		sectionSize     = ScreenUtils.getScreenWidth() - sideMargin * 2;
		// The space left after the bars and squares is split into 15 gaps between the 16 slots;
		// for example, (1000 - 4*4 - 12*10) / 15 = 57.6.
		tickGap			= (sectionSize - barCount * barWidth - squareCount * squareSize) / (tickCount - 1);
		
		// durationMs / 1000 is integer division: 30000 gives 30, and 1500 gives 1; under 1000 ms
		// it gives 0, and the float division yields Infinity.
		pixelPerSecond = sectionSize / (durationMs / 1000);
		
		// square paint
		squarePaint	= new Paint();
		squarePaint.setColor(0xffffffff);
		// Setting the alpha after the color overrides the color's opaque alpha.
		squarePaint.setAlpha(0x42);
	    
	    // bar paint
	    barPaint = new Paint();
	    barPaint.setColor(0xffffffff);
		barPaint.setAlpha(0x50);
	    
	    // text paint
	    textPaint = new Paint();
	    textPaint.setColor(0xffffffff);
	    textPaint.setAlpha(0x50);
		textPaint.setTypeface(TextViewUtils.getRegularTypeface());
	    textPaint.setTextSize(context.getResources().getDimension(R.dimen.video_section_text_size));
	    
		a.recycle();
	}	
	
	//
	// Overrides
	//
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.save();
		
		// The start is truncated to whole pixels; after that, each slot advances by its own width
		// plus tickGap.
		float left = (int)sideMargin;
		for (int i=0; i<tickCount; i++)
		{
			if (i % 5 == 0) 
			{
				// draw bar
				float bLeft  = left;
				float btop   = 0;
				float bRight = bLeft + barWidth;

				canvas.drawRect(bLeft, btop, bRight, barHeight, barPaint);
				
				// draw text
				String number = String.format("%02d", (i*2));
				// The text is shifted left of the bar by textOffsetX and placed textOffsetY below
				// its bottom.
				canvas.drawText(":"+number, (bLeft - textOffsetX), (barHeight+textOffsetY), textPaint);
				
				left = bRight + tickGap;
			}
			else 
			{
				// draw square
				float sLeft   = left;
				// Squares sit squareTopMargin down, while bars run from the top to barHeight.
				float sTop    = squareTopMargin;
				float sRight  = sLeft + squareSize;
				float sBottom = (sTop + squareSize);
								
				canvas.drawRect(sLeft, sTop, sRight, sBottom, squarePaint);
			
				left = sRight + tickGap;
			}
		}
		
		canvas.restore();
	}
	
	//
	// Public Methods
	//
	
	public float getPixelPerOneSec()
	{
		return pixelPerSecond;
	}
	
	public float getSectionSize()
	{
		return sectionSize;
	}	
}
