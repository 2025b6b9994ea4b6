package com.nhn.android.inappwebview.callback;

import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.PluginMarker;

/**
 * HTTP BASIC/DIGEST 인증 요청 콜백.
 */
public interface HttpAuthListener {
    /**
     * 인증 요청 수신. authHandler는 WebView의 HttpAuthHandler를 감싼 것이다.
     */
    void onReceivedHttpAuthRequest(NaverWebView webView, PluginMarker authHandler, String host, String realm);
}
