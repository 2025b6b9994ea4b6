package com.nhn.android.inappwebview.callback;

import com.nhn.webkit.NaverWebView;

/**
 * progress update 콜백.
 */
public interface ProgressListener {
    /**
     * 진행률 변경.
     *
     * @param webView 이벤트 지점.
     * @param newProgress 0~100(%) 사이.
     */
    void onProgressChanged(NaverWebView webView, int newProgress);
}
