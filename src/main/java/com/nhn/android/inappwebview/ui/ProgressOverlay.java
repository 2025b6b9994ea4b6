/*
 * Handles web view full-screen requests by covering the parent with a black frame. The frame
 * reference also records whether the overlay is shown: hasVideoView reports it, and
 * onHideCustomView clears it after removing the frame.
 */
package com.nhn.android.inappwebview.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.inappwebview.callback.FullscreenListener;
import com.nhn.webkit.WebChromeHandler.CompletionListener;

public class ProgressOverlay implements FullscreenListener
{
	ViewGroup parent = null;
	FrameLayout overlay = null;
	int state = 0;
	

	public ProgressOverlay(ViewGroup parent)
	{
		this.parent = parent;
	}

	@Override
	public boolean onShowCustomView(View view, CompletionListener callback)
	{
		// The passed view and callback are neither added nor kept, and the orientation variant
		// ignores its orientation. Only the empty black frame is shown.
		overlay = new FrameLayout(view.getContext());
		overlay.setBackgroundColor(Color.BLACK);
		parent.addView(overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return true;
	}
	
	@Override
	public boolean hasVideoView()
	{
		return overlay != null;
	}
	

	@Override
	public boolean onShowCustomViewWithOrientation(View view, CompletionListener callback, int orientation)
	{
		onShowCustomView(view, callback);
		return true;
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		return null;
	}

	@Override
	public View getVideoView() 
	{
		// Builds a vertical spinner-and-text view. The text view gets a string resource id as its
		// tag, not as its text.
		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		ProgressBar progressbar = new ProgressBar(parent.getContext());
		progressbar.setIndeterminate(true);
		
		TextView textview = new TextView(parent.getContext());
		textview.setTag(com.nhn.android.appcore.resource.StringResources.appcore_msg_progress);
		
		layout.addView(progressbar);
		layout.addView(textview);
		return layout;
	}

	
	@Override
	public boolean onHideCustomView()
	{
		if (overlay != null)
		{
			parent.removeView(overlay);
			overlay = null;
			return true;
		}
		else
			return false;
	}

}
