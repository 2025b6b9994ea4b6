package com.nhn.android.inappwebview.callback;

import android.graphics.Bitmap;

import com.nhn.webkit.NaverWebView;

/**
 * page객체 관련 콜백.
 */
public interface PageInfoListener {
    /**
     * 종전 history에 새로운 url을 add할 때 호출된다. 이 때 isReload가 true면 종전에 이미 visit했던 page의 url을 reload한 경우를 의미한다.
     *
     * @param webView 이벤트 지점.
     * @param url visited history에 추가된 url.
     * @param isReload 이 값이 {@code true}면 url이 reload된 것이다. 즉 페이지를 재방문한 것이다.
     */
    void onUpdateVisitedHistory(NaverWebView webView, String url, boolean isReload);

    /**
     * 타이틀 정보를 받았을 때.
     *
     * @param webView 이벤트 지점.
     * @param title 페이지의 타이틀.
     */
    void onReceivedTitle(NaverWebView webView, String title);

    /**
     * favicon을 받았을 때.
     *
     * @param webView 이벤트 지점.
     * @param icon favicon.
     */
    void onReceivedIcon(NaverWebView webView, Bitmap icon);

    /**
     * apple-touch-icon url을 받았을 때.
     *
     * @param webView 이벤트 지점.
     * @param url touch icon의 url.
     * @param precomposed precomposed icon이면 true.
     */
    void onReceivedTouchIconUrl(NaverWebView webView, String url, boolean precomposed);
}
