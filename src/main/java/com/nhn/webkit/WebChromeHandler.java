/*
 * Binds a chrome handler to a support Fragment, forwards activity results, and nests a completion
 * callback.
 */
package com.nhn.webkit;

import android.content.Intent;
import android.support.v4.app.Fragment;

public interface WebChromeHandler {

	void attachFragment(Fragment fragment);

	void onActivityResult(int requestCode, int resultCode, Intent intent);

	interface CompletionListener {
		void onComplete();
	}
}
