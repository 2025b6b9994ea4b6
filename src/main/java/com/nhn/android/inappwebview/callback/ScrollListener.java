package com.nhn.android.inappwebview.callback;

import com.nhn.webkit.NaverWebView;

/**
 * scroll 관련 콜백.
 */
public interface ScrollListener {
    /**
     * 스크롤 상태와 그 지점.
     */
    void onScrollPosition(int scrollType);

    /**
     * 스크롤 지점 변경.
     *
     * @param oldX x축.
     * @param oldY y축.
     * @param isJavascriptScrollBy js콜.
     * @param isOverflowScroll overflow-scroll 대상.
     */
    void onScrollStateChanged(int oldX, int oldY, boolean isJavascriptScrollBy, boolean isOverflowScroll);

    /**
     * @param dx 이번 동작 때 X축으로 스크롤된 양.
     * @param dy 이번 동작 때 Y축으로 스크롤된 양.
     * @param scrollX 현재까지 스크롤된X좌표.
     * @param scrollY 현재까지 스크롤된Y좌표.
     */
    void onScrollBy(NaverWebView webView, int dx, int dy, int scrollX, int scrollY);

    /**
     * 스크롤 이벤트 감지.
     *
     * @param dx 이번 동작 때 X축으로 스크롤된 양.
     * @param dy 이번 동작 때 Y축으로 스크롤된 양.
     * @param scrollX 현재까지 스크롤된X좌표.
     * @param scrollY 현재까지 스크롤된Y좌표.
     */
    void onOverScrolled(NaverWebView webView, int dx, int dy, int scrollX, int scrollY);
}
