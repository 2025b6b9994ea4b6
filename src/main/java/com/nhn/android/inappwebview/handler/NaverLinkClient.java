package com.nhn.android.inappwebview.handler;

import android.content.Context;

import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebPlugin;

/**
 * 앱 자신의 scheme(UrlSchemes.scheme) 링크를 WebView에서 열지 않고 앱으로 넘긴다.
 * UrlSchemes.openView는 이 scheme이면 새 task 없이 연다.
 */
public class NaverLinkClient extends WebPlugin {

    public NaverLinkClient() {
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return url != null && UrlSchemes.scheme != null
                && url.regionMatches(true, 0, UrlSchemes.scheme + ":", 0, UrlSchemes.scheme.length() + 1);
    }

    @Override
    public boolean handleCommand(NaverWebView webView, String url, Object context) {
        Context ctx = webView.getThis().getContext();
        return UrlSchemes.openView(ctx, url);
    }

    @Override
    public int getPriority() {
        return 1000;
    }
}
