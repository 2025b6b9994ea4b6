/*
 * Abstract activity base that holds one filter rendering context, taken from the FilterEngine
 * singleton, along with a list of thumbnail bitmap and filter pairs. onCreate sets up the list,
 * the selected index and the thumbnail size, and onResume calls loadFilterEngine on every resume.
 * loadFilterEngine fetches a context only while none is held, and releaseFilterEngine destroys the
 * engine and drops the context. Because destroy clears the singleton, the next load after a
 * release builds a fresh engine.
 */
package com.naver.android.pholar.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.naver.android.pholar.R;

import io.renravik.lib.unified.filter.UnifiedFilterItem;
import io.renravik.lib.unified.filter.UnifiedFilterOffScreenContext;
import io.renravik.lib.unified.filter.UnifiedFilterResourceManager;

import java.util.ArrayList;

public abstract class BaseFilterActivity extends Activity
{
	//
	// Filter
	//
	
	protected ArrayList<Pair<Bitmap, UnifiedFilterItem>> thumbnailBitmaps;
    /**
     * Null means no engine is held, and both loadFilterEngine and releaseFilterEngine use it as
     * that flag.
     */
    protected UnifiedFilterOffScreenContext filterContext;
    protected View firstFilterView;
    protected View secondFilterView;
    protected int selectedIndex;
    protected float thumbnailSize;
	
    //
    // Lifecycle
    //
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// init
		thumbnailBitmaps = new ArrayList<Pair<Bitmap, UnifiedFilterItem>>();
		selectedIndex    = 0;
		
		// getDimension returns the resource size already converted to pixels for this screen.
		thumbnailSize    = this.getResources().getDimension(R.dimen.new_filter_thumbnail_size);
	}
    
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Repeated resumes reuse the held context, because loadFilterEngine only fetches one when
		// filterContext is null.
		loadFilterEngine();
	}
	
    //
    // Filter
    //
    
	protected void setFilterBackground(String filterName, View bg1, View bg2)
	{
    	// Matches on the lowercase prefix of the label, so "Analog 3" becomes "analog 3" and picks
    	// the analog selector; any label not matched, such as "B&W" or "Cartoon", falls through to
    	// the B&W selector, and both views always get the same drawable.
    	if (filterName.toLowerCase().startsWith("original"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_select);
    	}
    	else if (filterName.toLowerCase().startsWith("sweet"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_food_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_food_select);
    	}	
    	else if (filterName.toLowerCase().startsWith("analog"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_analog_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_analog_select);
    	}		
    	else if (filterName.toLowerCase().startsWith("selfie"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_selfie_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_selfie_select);
    	}		
    	else if (filterName.toLowerCase().startsWith("fresh"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_nature_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_nature_select);
    	}		
    	else if (filterName.toLowerCase().startsWith("misty"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_misty_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_misty_select);
    	}			
    	else if (filterName.toLowerCase().startsWith("polar"))
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_polar_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_polar_select);
    	}    	
    	else
    	{
    		bg1.setBackgroundResource(R.drawable.selector_filter_bw_select);
    		bg2.setBackgroundResource(R.drawable.selector_filter_bw_select);
    	}		
	}    
	
	///
	/// Public Methods
	///
	
	public void loadFilterEngine()
	{
    	// The asset manager is loaded on every call, even when a context is already held.
    	UnifiedFilterResourceManager.loadAssetManagerFromContext(this);
    	
        if (filterContext == null)
        {
        	// Resetting before the fetch makes a newly taken context start with adjustment type,
        	// auto level and white balance at zero.
        	FilterEngine.getInstance().resetAdjustments();
        	filterContext = FilterEngine.getInstance().getOffScreenContext();    	      
        }
	}
	
	public void releaseFilterEngine()
	{
		if (filterContext != null)
		{
			// destroy also nulls the singleton, so a later loadFilterEngine gets a new engine and
			// a new context.
			FilterEngine.getInstance().destroy();
			filterContext = null;
		}
	
		// The list is cleared even when no engine was held.
		thumbnailBitmaps.clear();
	}
}
