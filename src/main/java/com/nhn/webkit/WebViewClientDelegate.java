/*
 * Empty interface used as the handler type passed to NaverWebView.setWebViewClient.
 */
package com.nhn.webkit;

public interface WebViewClientDelegate {

}
