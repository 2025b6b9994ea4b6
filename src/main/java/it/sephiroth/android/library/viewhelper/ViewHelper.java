/*
 * Picks a helper suited to the device's API level for horizontal scrolling and for posting work on
 * a View. The fallback scrolls with scrollTo and reports no horizontal scroll support.
 */
package it.sephiroth.android.library.viewhelper;

import android.os.Build;
import android.util.Log;
import android.view.View;

import it.sephiroth.android.library.viewhelper.ics.IcsViewHelper;
import it.sephiroth.android.library.viewhelper.jellybean.JellyBeanViewHelper;

public class ViewHelper {
	public abstract static class ViewHelperBase {
		protected View view;

		protected ViewHelperBase(final View view) {
			this.view = view;
		}

		public abstract void setScrollX(int value);

		public abstract void post(Runnable runnable);

		public abstract boolean canScrollX();
	}

	// Used below API 14
	public static class FallbackViewHelper extends ViewHelperBase {

		public FallbackViewHelper(final View view) {
			super(view);
		}

		@Override
		public void post(Runnable runnable) {
			view.post(runnable);
		}

		@Override
		public void setScrollX(final int value) {
			Log.d("ViewHelper", "setScrollX: " + value);
			// Keeps the current vertical offset so only X changes.
			view.scrollTo(value, view.getScrollY());
		}

		@Override
		public boolean canScrollX() {
			// Always reports false, whatever the view's content width.
			return false;
		}
	}

	/**
	 * Chooses by SDK_INT: 16 and above gets JellyBeanViewHelper, and 14 or 15 gets IcsViewHelper.
	 * API 15 therefore yields IcsViewHelper, and API 13 the fallback.
	 */
	public static final ViewHelperBase create(final View target) {
		if (Build.VERSION.SDK_INT >= 16) {
			return new JellyBeanViewHelper(target);
		} else if (Build.VERSION.SDK_INT >= 14) {
			return new IcsViewHelper(target);
		}
		return new FallbackViewHelper(target);
	}
}
