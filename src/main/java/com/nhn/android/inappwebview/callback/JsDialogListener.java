package com.nhn.android.inappwebview.callback;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.nhn.webkit.NaverWebView;

/**
 * js 다이얼로그 콜백.
 */
public interface JsDialogListener {
    /**
     * 이 콜백이 구현되어있으면, dialog를 override.
     */
    boolean isDialogEnabled();

    /**
     * prompt 다이얼로그.
     */
    boolean onJsPrompt(NaverWebView webView, String url, String message, String defaultValue, JsPromptResult result);

    /**
     * confirm 다이얼로그.
     */
    boolean onJsConfirm(NaverWebView webView, String url, String message, JsResult result);

    /**
     * alert 다이얼로그.
     */
    boolean onJsAlert(NaverWebView webView, String url, String message, JsResult result);

    /**
     * beforeunload 다이얼로그.
     */
    boolean onJsBeforeUnload(NaverWebView webView, String url, String message, JsResult result);
}
