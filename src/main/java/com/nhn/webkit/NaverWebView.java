package com.nhn.webkit;

import android.view.View;
import android.view.ViewParent;

import com.nhn.android.inappwebview.callback.EmptyCallback;
import com.nhn.android.inappwebview.callback.FullscreenListener;
import com.nhn.android.inappwebview.callback.ProgressListener;
import com.nhn.android.inappwebview.callback.UrlPolicy;
import com.nhn.android.inappwebview.callback.WebViewListener;

import java.util.Map;

/**
 * An engine-independent web view surface, used by WebViewTimers, WebPlugin and the cookie and
 * timer helpers.
 */
public interface NaverWebView {

	/**
	 * What is under the last touch, as reported by the engine's hit test.
	 */
	public interface HitTestResultEx {

	}

	/**
	 * Has no members and serves only as a type tag.
	 */
	public interface ViewMarker {

	}

	/**
	 * @param navigateHandler
	 *            the navigateHandler to set
	 */
	void setWebViewClient(WebViewClientDelegate navigateHandler);

	/**
	 * @param chromeHandler
	 *            the chromeHandler to set
	 */
	void setWebChromeClient(WebChromeHandler chromeHandler);


	/**
	 * @return the settingsEx
	 */
	WebSettingsEx getSettingsEx();

	/**
	 * @param onDownloadListener
	 *            the onDownloadListener to set
	 */
	void setDownloadListener(DownloadListener2 onDownloadListener);

	/**
	 * @param onLoginRequestHandler
	 *            the onLoginRequestHandler to set
	 */
	void setOnNaverLoginRequestHandler(UrlPolicy onLoginRequestHandler);

	/**
	 * @param onProgressChangedListener
	 *            the onProgressChangedListener to set
	 */
	void setOnProgressChangedListener(ProgressListener onProgressChangedListener);

	/**
	 * @param onRendererCrashListener
	 *            the onRendererCrashListener to set
	 */
	void setOnRendererCrashListener(EmptyCallback onRendererCrashListener);

	/**
	 * @param onPageLoadingListener
	 *            the onPageLoadingListener to set
	 */
	void setOnPageLoadingListener(WebViewListener onPageLoadingListener);

	void setOnVideoCustomViewListener(FullscreenListener onVideoCustomViewListener);

	/**
	 * Returns the underlying View for this web view.
	 */
	View getThis();

	void loadUrl(String url, Map<String, String> headers);

	void loadUrl(String url);

	void stopLoading();

	void reload();

	void setDefaultUserAgent(String userAgent);

	String getUrl();

	void requestLayout();

	void setVisibility(int invisible);

	ViewParent getParent();

	void clearCache(boolean b);

	void freeMemory();

	/**
	 * WebViewTimers calls resumeTimers when timers start from NONE or PAUSED, and pauseTimers when
	 * the last client leaves while RUNNING.
	 */
	void resumeTimers();

	void pauseTimers();

	void onResume();

	void onPause();

	void destroy();
	
	boolean canGoBack();
	boolean canGoForward();
	void goBack();
	void goForward();
	
	void onStart();
	void onStop();
	
	boolean isLoading();

	int getVisibleTitleHeight();

	void hideCustomView();

	void removeFromParent();

	int getContentHeight();

	boolean isChromeAtLeast40();
	
}
