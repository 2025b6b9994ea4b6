/*
 * Lifecycle, back-key and activity-result callbacks forwarded to attached components, each
 * carrying its own state flag.
 */
package com.nhn.android.lifecycle;

import android.content.Intent;

public interface ActivityListener {
	StateFlag getState();
	
	void resume();
	void pause();
	void destroy();
	boolean handleBackKey();
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
