/*
 * Routes navigation, page-lifecycle, error, SSL, auth and request-interception events from the
 * WebView to listener fields that `InAppBaseWebView`'s setters fill. For a clicked link,
 * `shouldOverrideUrlLoading` tries, in order, the login/logout policy in `handleSpecialUrl`, the
 * page-loading listener, and the URL plugins registered by `init`; the first to claim the URL
 * stops the load. Connection failures are retried silently per URL before the listener hears of
 * them. `clearListeners` empties all of this when the view is destroyed.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.device.DeviceInfo;
import com.nhn.android.device.NetworkUtils;
import com.nhn.android.inappwebview.callback.BaseCallback;
import com.nhn.android.inappwebview.callback.HistoryListener;
import com.nhn.android.inappwebview.callback.HttpAuthListener;
import com.nhn.android.inappwebview.callback.UrlPolicy;
import com.nhn.android.inappwebview.callback.WebViewListener;
import com.nhn.android.inappwebview.handler.ExternalSchemeClient;
import com.nhn.android.inappwebview.handler.NaverLinkClient;
import com.nhn.android.logging.AppLog;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.UrlUtils;
import com.nhn.webkit.WebPlugin;
import com.nhn.webkit.WebResponseHolder;
import com.nhn.webkit.WebViewClientDelegate;

import java.util.Vector;

public class InAppBaseWebViewClient extends WebViewClient implements WebViewClientDelegate{

	/**
	 * Tried in insertion order by `dispatchUrl`; the first plugin that matches the URL and returns
	 * true ends the search.
	 */
	public Vector<WebPlugin> handlers = new Vector<WebPlugin>(); 
	// (1) NID login 동작을 위한 Listener
	public UrlPolicy naverLoginHandler = null;

	// (2) 페이지 로딩 이벤트를 위한 Listener
	public WebViewListener pageLoadingListener = null;


	// (3) Url 제어를 위한 Listener
	public BaseCallback urlControlListener = null;


	// (4) HTTP Authrization 처리를 위한 Listener
	public HttpAuthListener httpAuthListener = null;

	// (5) HISTORY 변경을 위한 Listener
	public HistoryListener visitedHistoryListener = null;
	 
	// (6) HTML 페이지 처리 여부
	public boolean htmlProcessingEnabled = false;

	
	/**
	 * The Activity is not used; `handlers` stays empty until `init` registers the plugins.
	 */
	public InAppBaseWebViewClient(Activity context) {
	}

	public void init(WebPlugin.ActivityProvider activityProvider) {

		registerHandlers(activityProvider);
	}

	/**
	 * Registration order sets priority: `NaverLinkClient` is asked before `ExternalSchemeClient`.
	 */
	private void registerHandlers(WebPlugin.ActivityProvider activityProvider) {

		NaverLinkClient naverLinkHandler = null;
		ExternalSchemeClient externalSchemeHandler = null;

		// (1) 최우선으로 검사하는 핸들러
		naverLinkHandler = new NaverLinkClient();
		handlers.add(naverLinkHandler);

		// (2) 외부 URLSCHEME을 처리하기 위한 핸들러
		externalSchemeHandler = new ExternalSchemeClient(activityProvider);
		handlers.add(externalSchemeHandler);

	}

	/**
	 * Returning true cancels the WebView's own navigation. Each URL is logged as a click, then
	 * checked by the login/logout policy, the page-loading listener and, last, each plugin. A null
	 * URL is only logged and left to the WebView.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// (0) URL LOGGING SUPPORT
		
		if (url == null) {
			
			((InAppBaseWebView) view).logUrl(null, true);
			return false;
		}
		((InAppBaseWebView) view).logUrl(url, true);

		// (2) URL control을 위한 Blocking Event Processing
		if (handleSpecialUrl(url, false, true) == true) {
			return true;
		}

		// (3) 페이지 LOADING시 페이지 변경 URL필요 처리
		if (pageLoadingListener != null) {
			if (pageLoadingListener.shouldOverrideUrl( (NaverWebView) view, url) == true) {

				return true;
			}
		}

		// (4) 기타 ViewCommandHandler를 통해서 처리가 필요.
		if (dispatchUrl(view, new StringBuffer(url)) == true) {

			return true;
		}

		return false;
	}

	/**
	 * Runs the login/logout policy as a load that has started but was not clicked. If that policy
	 * blocks the URL, the page-loading listener never hears of the start.
	 */
	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {

		//(1) 페이지 로딩 시작 이벤트 URLCONTROL에 필요
		if (handleSpecialUrl(url, true, false) == true) {
			return;
		}

		//(2) 페이지 로딩 상태 변화를 위한 Callback listener 처리
		if (pageLoadingListener != null) {
			pageLoadingListener.onPageStarted((NaverWebView)view, url, favicon);
		} 
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The listener is told first. When HTML processing is on, a script passes the document's
		// inner HTML, wrapped in head tags, to `window.HTMLOUT.processHTML`. The retry state is
		// then reset so a later failure starts counting afresh.
		if (pageLoadingListener != null) {
			pageLoadingListener.onPageFinished((NaverWebView)view, url);
		}
		// (2) Page Loading 후 HTML 전처리 지원
		if (htmlProcessingEnabled) { // 기본적으로 off 상태
			view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

		}
		resetErrorState();
	}

	/**
	 * 방문 History가 변경되었을 경우 Listener에 전달한다.
	 */
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		if (visitedHistoryListener != null) {
			visitedHistoryListener.onHistoryUpdated((NaverWebView)view,url, isReload);
		}
		if (view.canGoBack() == false) {
			AppLog.debug("WEBVIEW", "Back but no histoty");
		}
	}

	/**
	 * Together with `lastFailingUrl`, this is the silent-retry budget for repeated connection
	 * failures on the same URL.
	 */
	int errorRetryCount = 1;
	String lastFailingUrl = "";

	protected void resetErrorState() {
		errorRetryCount = 1;
		lastFailingUrl = "";
	}

	/**
	 * Only `ERROR_CONNECT` (-6) is suppressed, and only while the Activity is alive and a network
	 * is present. The first failure for URL A sets the count to 1 and the second lowers it to 0;
	 * both return silently. The third makes it -1, so the listener is told and the state is reset.
	 * A non-Activity context throws inside the try and is logged, so the error is reported.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		try {
			if (view.getContext() != null && !((Activity) view.getContext()).isFinishing()) {
				// network not connected 상태면 재시도 안함.
				String network = NetworkUtils.getNetworkType(view.getContext());
				if (!network.equalsIgnoreCase("NONE")) {
					if (errorCode == -6) {
						if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(lastFailingUrl)) {
							--errorRetryCount;
						} else {
							errorRetryCount = 1;
						}
						lastFailingUrl = failingUrl;
						if (errorRetryCount >= 0) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		    AppLog.logMessage(e);
		}
		try {
			AppLog.debug("InAppBaseWebViewClient", String.format("[onReceivedError] code = %d / %x, description = %s failingUrl = %s",
					errorCode, errorCode, description, failingUrl));
			AppLog.debug("InAppBaseWebViewClient", "UA = " + view.getSettings().getUserAgentString());
		} catch (Exception e) {
		    AppLog.logMessage(e);
		}
		if (pageLoadingListener != null) {
			pageLoadingListener.onReceivedError((NaverWebView)view, errorCode, description, failingUrl);
		}
		resetErrorState();
	}

	/**
	 * SSL 인증서 오류를 pageLoadingListener에 전달한다. Listener가 없으면 기본 처리를 따른다.
	 */
	@Override
	@SuppressLint("NewApi")
	@TargetApi(8)
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// With a listener, the decision goes through a wrapped handler. Without one, the platform
		// default applies, which cancels the load.
		if (pageLoadingListener != null) {
			pageLoadingListener.onReceivedSslError((NaverWebView)view, new WebViewCallbacks.SslErrorHandlerWrapper(handler), error);
		} else {
			super.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Without a listener, the platform default handling of the auth request applies.
		if (httpAuthListener != null) {
			 httpAuthListener.onReceivedHttpAuthRequest((NaverWebView) view, new WebViewCallbacks.HttpAuthHandlerWrapper(handler), host, realm);
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	// Pre Dispatch
	boolean dispatchUrl(WebView view, final StringBuffer urlRef) { 
		
		// Returns false when no plugin both matches and handles the URL, and also when `init` was
		// never called.
		boolean handled = false;
		final String urlString = urlRef.toString();
		for (WebPlugin commandHandler : handlers) {
			boolean matched = commandHandler.shouldHandleUrl(urlString);
			if (matched == false) {
				continue;
			}

			handled = commandHandler.handleCommand((NaverWebView)view, urlString , null);
			if (handled == true) {


				break;
			}
		}
		return handled;
	}
	
	// 3rd Party Interfaces and Special URL Space
	boolean handleSpecialUrl(final String url, final boolean isBeforeLoad, final boolean isUrlClicked) {
	
		// Without a login handler no URL is ever blocked here.
		if (naverLoginHandler == null) {
			return false;
		}

		boolean isBlocked = false;

		// Logout URLs are skipped when not clicked on KitKat and later. The return URL comes from
		// the url parameter, or else the return-url parameter, and the handler decides whether it
		// is an external scheme.
		if(UrlUtils.isNidLogoutUrl(url) == true) { // (1) 로그 아웃인 경우

			// (1-0) 클릭된 URL이 아니면서 SDK>=19 이면 스킵처리
			if( isUrlClicked==false && DeviceInfo.isKitKatOrLater() ){
				return false;
			}          
			
			String returnUrl = UrlUtils.getUrlParam(url);
			if(returnUrl == null) {
				returnUrl = UrlUtils.getReturnUrlParam(url);
			}

			isBlocked = naverLoginHandler.isExternalScheme(returnUrl);

		} else if(UrlUtils.isNidLoginUrl(url) == true || url.indexOf("me2day.net/account/login") >= 0 || UrlUtils.isInAppServiceUrl(url) == true) {  // (2) 로그인인경우

			// For an NID login URL, its url parameter is checked and `isDestroy` is true. For the
			// me2day login and in-app service URLs, the full URL is checked with `isDestroy`
			// false.
			boolean isDestroy = UrlUtils.isNidLoginUrl(url);
			String targetUrl = url;
			if (isDestroy) {
				targetUrl = UrlUtils.getUrlParam(url);
			}

			isBlocked = naverLoginHandler.shouldOverrideNewWindow(targetUrl, isBeforeLoad, isDestroy);
		} 

		return isBlocked;
	}
	
	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// A non-null holder from the listener becomes the response. Otherwise the platform default
		// is used, which lets the WebView load the resource normally.
		if (pageLoadingListener != null) {
			WebResponseHolder response = pageLoadingListener.shouldInterceptRequest((NaverWebView)view, url);
			if (response != null) {
				return new WebResourceResponse(response.mimeType, response.encoding, response.inputStream);
			}
		}  
		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * WebView를 destory 및 종료할때 Listener들을 모두 removeAllElements 및 null 처리를 한다.
	 */
	public void clearListeners() {

		// Emptying the plugins as well means that, after destroy, `dispatchUrl` handles nothing.
		handlers.removeAllElements();
		naverLoginHandler = null;
		pageLoadingListener = null;
		urlControlListener = null;
		httpAuthListener = null;
		visitedHistoryListener = null;
	}
}
