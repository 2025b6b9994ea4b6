/*
 * Groups small adapters that wrap WebView's own callback and handler objects in this library's
 * interfaces. The download wrapper forwards start events when a listener is set, the SSL wrapper's
 * execute cancels the load on the error, and the custom-view wrapper's onComplete tells WebView
 * the fullscreen view is hidden; the HTTP auth wrapper only holds its handler.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;

import com.nhn.webkit.DownloadListener2;
import com.nhn.webkit.PluginMarker;
import com.nhn.webkit.WebCallback;
import com.nhn.webkit.WebChromeHandler;

public class WebViewCallbacks {
	
	public static class HttpAuthHandlerWrapper implements PluginMarker {
		HttpAuthHandler authHandler;

		public HttpAuthHandlerWrapper(HttpAuthHandler auth) {
			this.authHandler = auth;
		}
	}
	
	public static class DownloadListenerWrapper implements DownloadListener {
		DownloadListener2 downloadListener = null;
		
		public DownloadListenerWrapper(DownloadListener2 listener) {
			this.downloadListener = listener;
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (downloadListener != null) { 
				downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength); }
		}
	}

	
	public static class SslErrorHandlerWrapper implements WebCallback {
		SslErrorHandler sslHandler;
		
		public SslErrorHandlerWrapper(SslErrorHandler handler) {
			this.sslHandler = handler;
		}
		
		@Override
		public void execute() {
			// Cancelling stops the load instead of proceeding past the certificate error.
			sslHandler.cancel();
		}
	}

	@SuppressLint("NewApi")
	public static class CustomViewCallbackWrapper implements WebChromeHandler.CompletionListener {
		WebChromeClient.CustomViewCallback viewCallback = null;
		
		public CustomViewCallbackWrapper(WebChromeClient.CustomViewCallback callback) {
			viewCallback = callback;
		}
		
		@Override
		public void onComplete() {
			// The wrapped callback must be non-null; InAppWebChromeClient passes the one WebView
			// supplied with the custom view.
			viewCallback.onCustomViewHidden();
		}
	}
}
