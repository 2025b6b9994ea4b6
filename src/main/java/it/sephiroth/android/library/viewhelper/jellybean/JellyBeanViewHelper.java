package it.sephiroth.android.library.viewhelper.jellybean;

import android.view.View;

import it.sephiroth.android.library.viewhelper.ics.IcsViewHelper;

/**
 * API 16 and up: runnables run on the next animation frame.
 */
public class JellyBeanViewHelper extends IcsViewHelper {

	public JellyBeanViewHelper(final View view) {
		super(view);
	}

	@Override
	public void post(Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
