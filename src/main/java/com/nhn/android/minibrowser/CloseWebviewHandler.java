/*
 * Catches URLs that begin with the pholar scheme and the closeWebview path, and finishes whichever
 * notice web view screen is open.
 */
package com.nhn.android.minibrowser;

import com.nhn.android.logging.AppLog;
import com.nhn.webkit.WebPlugin;

/**
 * 알림 미니 브라우저  close 이벤트 관련  WebPlugin 이다.
 * 
 */
public class CloseWebviewHandler extends WebPlugin {
	private static String SCHEME = "pholar";
	private static String CLOSE_PATH = "closeWebview";

	public CloseWebviewHandler(ActivityProvider activityProvider) {
		this.activityProvider = activityProvider;
	}

	@Override
	public boolean shouldHandleUrl(String url) {
		// This is a prefix match, so a query or further path after closeWebview still matches, and
		// a null URL never does.
		return (url != null) && url.startsWith(SCHEME + "://" + CLOSE_PATH);
	}

	@Override
	public boolean handleCommand(com.nhn.webkit.NaverWebView webView, String command, Object options) {
		try {
			// When no notice screen is open, getCurrentActivity yields null; the resulting
			// exception is logged and the command reports false.
			NoticeWebViewActivity.getCurrentActivity().finish();
		} catch (Exception e) {
			AppLog.logMessage(e);
			return false;

		}
		return true;
	}
}
