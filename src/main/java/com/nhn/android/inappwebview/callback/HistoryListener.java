package com.nhn.android.inappwebview.callback;

import com.nhn.webkit.NaverWebView;

/**
 * webview의 history 업데이트 이벤트를 listening할 수 있는 콜백.
 */
public interface HistoryListener {
    /**
     * 종전 history에 새로운 url을 add할 때 호출된다. 이 때 isReload가 true면 종전에 이미 visit했던 page의 url을 reload한 경우를 의미한다.
     *
     * @param webView 이벤트 지점.
     * @param url visited history에 추가된 url.
     * @param isReload 이 값이 {@code true}면 url이 reload된 것이다. 즉 페이지를 재방문한 것이다.
     */
    void onHistoryUpdated(NaverWebView webView, String url, boolean isReload);
}
