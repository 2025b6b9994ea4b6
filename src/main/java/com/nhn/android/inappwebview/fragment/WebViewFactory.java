/*
 * Single place that creates the fragment's web view, view client and chrome client, returning the
 * concrete in-app classes behind the generic webkit types. InAppWebViewFragment calls
 * createWebView in onCreateView and the two client factories in setupWebView, so swapping an
 * implementation here changes every fragment.
 */
package com.nhn.android.inappwebview.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;
import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebChromeHandler;
import com.nhn.webkit.WebPlugin;
import com.nhn.webkit.WebViewClientDelegate;

public class WebViewFactory {

    public static NaverWebView createWebView(Context context) {
        return new InAppBaseWebView(context);
    }

    public static WebViewClientDelegate createWebViewClient(NaverWebView webView, WebPlugin.ActivityProvider activityProvider) {
    	// The client is built with null and then given the activity provider, through which it can
    	// reach the host activity via getActivity2.
    	InAppBaseWebViewClient client = new InAppBaseWebViewClient(null);
    	client.init(activityProvider);
    	return client;
    }

    public static WebChromeHandler createChromeClient(Context context, NaverWebView webView, Fragment fragment) {
        return new InAppWebChromeClient(context);
    }
}
