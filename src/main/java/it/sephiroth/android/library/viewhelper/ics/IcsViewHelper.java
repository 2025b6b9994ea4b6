package it.sephiroth.android.library.viewhelper.ics;

import android.view.View;

import it.sephiroth.android.library.viewhelper.ViewHelper.ViewHelperBase;

/**
 * API 14 and 15: View has setScrollX and canScrollHorizontally.
 */
public class IcsViewHelper extends ViewHelperBase {

	public IcsViewHelper(final View view) {
		super(view);
	}

	@Override
	public void post(Runnable runnable) {
		view.post(runnable);
	}

	@Override
	public void setScrollX(int value) {
		view.setScrollX(value);
	}

	@Override
	public boolean canScrollX() {
		// True when the view can scroll either way horizontally.
		return view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
	}
}
