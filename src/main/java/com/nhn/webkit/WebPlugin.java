/*
 * Base for plugins whose protected constructor limits creation to subclasses and this package. By
 * default each hook declines with false, priority is -1 and reset does nothing; defaultChannel is
 * one static DialogHelper shared by every plugin.
 */
package com.nhn.webkit;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.inappwebview.ui.DialogHelper;

public class WebPlugin {

	public static DialogHelper defaultChannel = null;

	protected WebPlugin() {
	}

	public interface ActivityProvider {
		Activity getActivity2();
	}

	protected ActivityProvider activityProvider = null;

	public boolean shouldHandleUrl(String url) {
		return false;
	}

	public int getPriority() {
		return -1;
	}

	public boolean handleCommand(NaverWebView webView, String command,
			Object parameter) {
		return false;
	}

	public boolean handleActivityResult(NaverWebView webView, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	public void reset() {

	}
}
