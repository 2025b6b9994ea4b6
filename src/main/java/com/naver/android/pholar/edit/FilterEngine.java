/*
 * Lazily created singleton wrapping one off-screen filter context built on the application
 * context. Callers either take that context directly, reset its basic adjustments, or ask for a
 * render. renderFilteredBitmap queues work on the context; the work copies a PicPostInfo's preset,
 * adjustment, out-focus and vignetting values into the engine parameters and draws into
 * destBitmap, reporting through the callback. destroy frees the context and clears the singleton,
 * so the next getInstance constructs everything again.
 */
package com.naver.android.pholar.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.post.attachment.PicPostInfo;

import io.renravik.lib.unified.filter.UnifiedFilter;
import io.renravik.lib.unified.filter.UnifiedFilterOffScreenContext;
import io.renravik.lib.unified.filter.UnifiedFilterRenderParameter;
import io.renravik.lib.unified.filter.UnifiedFilterResourceManager;

public class FilterEngine
{
	//
	// Member
	//
	
	private static FilterEngine instance;
	private Context appContext;
	private UnifiedFilterOffScreenContext offScreenContext;
	
	//
	// getInstance
	//
	
	public static FilterEngine getInstance()
	{
		if (instance == null)
		{
			instance = new FilterEngine();
		}
		
		return instance;
	}
	
	//
	// Constructor
	//
	
	private FilterEngine()
	{
		// Only the application context is kept, so the engine outlives any single activity.
		appContext = MainApplication.getInstance().getApplicationContext();
		UnifiedFilterResourceManager.loadAssetManagerFromContext(appContext);
    	offScreenContext = new UnifiedFilterOffScreenContext();
	}
	

	///
	/// Public Methods
	///
	
	public void resetAdjustments()
	{
		// Only type, auto level and white balance are zeroed; brightness, contrast, saturation and
		// the other options keep their last values.
		offScreenContext.engine.parameter.adjustOption.type           = 0;
		offScreenContext.engine.parameter.adjustOption.autoLevel      = 0;
		offScreenContext.engine.parameter.adjustOption.whiteBalance   = 0;
	}
	
	public void destroy()
	{
    	offScreenContext.destroy();
    	// Clearing the static makes the next getInstance build a new engine with a new context.
    	instance = null;
	}

	public UnifiedFilterOffScreenContext getOffScreenContext()
	{
		return offScreenContext;
	} 

    public void renderFilteredBitmap(final PicPostInfo picPostInfo, final Bitmap bitmap, final Bitmap destBitmap, final UnifiedFilter.CaptureResponse cb)
    {
    	// The render is handed to the context's queue instead of being done inline, and the result
    	// comes back through cb.
    	offScreenContext.queue(new Runnable()
    	{
			@Override
			public void run()
			{
				// If the engine is gone when the task runs, nothing is drawn and cb is not called.
				if (offScreenContext.engine != null) 
				{
            		offScreenContext.engine.prepareCapture(bitmap, destBitmap, 2, false);
            		offScreenContext.engine.setInputBitmap(bitmap);  
            		
            		// Auto level and white balance follow the post only for index 0, the Original
            		// preset; every other preset forces both off.
            		if (picPostInfo.filterIndex == 0)
            		{
            			offScreenContext.engine.parameter.adjustOption.autoLevel      = picPostInfo.isAutoLevel?1:0;
            			offScreenContext.engine.parameter.adjustOption.whiteBalance   = picPostInfo.isAutoWhiteBalance?1:0;
            		}
            		else
            		{
            			offScreenContext.engine.parameter.adjustOption.autoLevel      = 0;
            			offScreenContext.engine.parameter.adjustOption.whiteBalance   = 0;
            		}
            		              		
            		// filterIndex selects from the 19 FilterPresets entries, so valid values are 0
            		// to 18 and anything else throws ArrayIndexOutOfBoundsException.
            		offScreenContext.engine.setFilter(FilterPresets.presets[picPostInfo.filterIndex]);
            		// Brightness and contrast are divided by 200 and saturation by 100; for
            		// example, a brightness of 50 becomes 0.25 and a saturation of 50 becomes 0.5.
            		offScreenContext.engine.parameter.adjustOption.brightness	  = picPostInfo.brightness/100f/2f;
            		offScreenContext.engine.parameter.adjustOption.contrast       = picPostInfo.contrast/100f/2f;
            		offScreenContext.engine.parameter.adjustOption.saturation     = picPostInfo.saturation/100f;
            		offScreenContext.engine.parameter.outfocusOption.type         = picPostInfo.outFocus.type;
            		offScreenContext.engine.parameter.outfocusOption.linearRadian = picPostInfo.outFocus.linearRadian;
            		offScreenContext.engine.parameter.outfocusOption.linearRadius = picPostInfo.outFocus.linearRadius;
            		offScreenContext.engine.parameter.outfocusOption.linearX      = picPostInfo.outFocus.linearX;
            		offScreenContext.engine.parameter.outfocusOption.linearY      = picPostInfo.outFocus.linearY;
            		offScreenContext.engine.parameter.outfocusOption.circleRadius = picPostInfo.outFocus.circleRadius;
            		offScreenContext.engine.parameter.outfocusOption.circleX      = picPostInfo.outFocus.circleX;
            		offScreenContext.engine.parameter.outfocusOption.circleY      = picPostInfo.outFocus.circleY;
            		offScreenContext.engine.parameter.vignettingOption.type       = picPostInfo.vignetting.type;
            		offScreenContext.engine.parameter.vignettingOption.centerX    = picPostInfo.vignetting.centerX;
            		offScreenContext.engine.parameter.vignettingOption.centerY    = picPostInfo.vignetting.centerY;
            		offScreenContext.engine.parameter.vignettingOption.width      = picPostInfo.vignetting.width;
            		offScreenContext.engine.parameter.vignettingOption.height     = picPostInfo.vignetting.height;
            		UnifiedFilterRenderParameter.Option.copy(picPostInfo.outFocus, offScreenContext.engine.parameter.outfocusOption);
            		UnifiedFilterRenderParameter.Option.copy(picPostInfo.vignetting, offScreenContext.engine.parameter.vignettingOption);
            		// Each option is invalidated only after all its values are set and before the
            		// draw.
            		offScreenContext.engine.parameter.outfocusOption.invalidate();
            		offScreenContext.engine.parameter.vignettingOption.invalidate();
            		offScreenContext.engine.parameter.adjustOption.invalidate();
            		offScreenContext.engine.drawToBitmap(destBitmap, cb);            	
            	}
			}    		
    	});
    }	
}
