package com.nhn.android.inappwebview.callback;

import android.os.Message;

import com.nhn.webkit.NaverWebView;

/**
 * 새창 관련 콜백.
 */
public interface WindowListener {
    /**
     * 새창 생성.
     *
     * @return 새창 처리 여부.
     */
    boolean onCreateWindow(NaverWebView webView, boolean isDialog, boolean userGesture, Message resultMsg);

    /**
     * 새창 닫기.
     */
    void onCloseWindow(NaverWebView webView);
}
