/*
 * Declares one callback that receives the view, plugin marker, URL and user agent when a download
 * starts.
 */
package com.nhn.android.inappwebview.callback;

import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.PluginMarker;

/**
 * Download 이벤트를 처리.
 */
public interface DownloadListener2 {
    void onDownloadStart(NaverWebView webView, PluginMarker marker, String url, String userAgent);
}
