package com.nhn.android.neoid.util;

import android.webkit.CookieManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves cookies between the HTTP client and the WebView cookie store, so API calls and web pages
 * share one login session.
 */
public class CookieUtil {

	/**
	 * The Cookie header value stored for the URL, or null when there is none.
	 */
	public static String getCookieHeader(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	/**
	 * The Set-Cookie header values of the response, in order.
	 */
	public static List<String> getCookies(HttpResponse response) {
		List<String> cookies = new ArrayList<String>();
		Header[] headers = response.getHeaders("Set-Cookie");
		if (headers != null) {
			for (Header h : headers) {
				cookies.add(h.getValue());
			}
		}
		return cookies;
	}

	/**
	 * Stores each Set-Cookie value for the URL and writes the store to disk.
	 */
	public static void saveCookies(String url, List<String> cookies) throws InterruptedException {
		if (cookies == null || cookies.isEmpty()) return;

		CookieManager manager = CookieManager.getInstance();
		for (String cookie : cookies) {
			manager.setCookie(url, cookie);
		}
		manager.flush();
	}
}
