/*
 * Shows page-load progress on a progress bar and hides the bar, keeping its space, once progress
 * reaches 100.
 */
package com.nhn.android.inappwebview.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressLayout extends LinearLayout
{
	private ProgressBar progressBar;

	public void setProgress(int progress)
	{
		progressBar.setProgress(progress);
		if (progress == 100)
			progressBar.setVisibility(View.INVISIBLE);
		else
			progressBar.setVisibility(View.VISIBLE);
	}

	protected ProgressLayout()
	{
		super(null);
	}
}
