package com.naver.android.pholar.testing;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the system web engine, which Robolectric lacks: a page load fetches the page over
 * HTTP (from the stand-in server), enters it in the history and reports the load to the
 * WebViewClient and WebChromeClient as an engine does. {@link #tap} follows a link of the page
 * (relative to the page's URL, or the base URL of a page given as data) the way a tap does: the
 * WebViewClient may take it over, else the page loads.
 */
@Implements(WebView.class)
public class StandInWebEngine extends ShadowWebView {
    private String page = "";
    private String base = "";

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("http")) {
            page = fetch(url);
            base = url;
            pushEntryToHistory(url);
            performSuccessfulPageLoadClientCallbacks();
        }
        super.loadUrl(url, headers);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        page = data;
        base = baseUrl;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** Taps the link of the page with that text. */
    public static void tap(WebView view, String linkText) {
        StandInWebEngine engine = Shadow.extract(view);
        Matcher link = Pattern.compile("<a href='([^']*)'>" + Pattern.quote(linkText) + "</a>").matcher(engine.page);
        if (!link.find()) {
            throw new AssertionError("no link " + linkText + " on " + view.getUrl());
        }
        String url = URI.create(engine.base).resolve(link.group(1)).toString();
        if (!engine.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }
}
