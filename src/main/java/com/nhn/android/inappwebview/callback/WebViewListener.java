package com.nhn.android.inappwebview.callback;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebCallback;
import com.nhn.webkit.WebResponseHolder;

/**
 * WebViewClient callback.
 */
public interface WebViewListener {
    /**
     * 페이지 로딩 시작.
     */
    void onPageStarted(NaverWebView webView, String url, Bitmap favicon);

    /**
     * 페이지 로딩 완료.
     */
    void onPageFinished(NaverWebView webView, String url);

    /**
     * 에러 수신.
     */
    void onReceivedError(NaverWebView webView, int errorCode, String description, String failingUrl);

    /**
     * ssl 에러 핸들.
     */
    void onReceivedSslError(NaverWebView webView, WebCallback sslErrorHandler, SslError error);

    /**
     * 요청 가로채기.
     */
    WebResponseHolder shouldInterceptRequest(NaverWebView webView, String url);

    /**
     * url loading을 override.
     */
    boolean shouldOverrideUrl(NaverWebView webView, String url);
}
