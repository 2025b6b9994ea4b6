/*
 * Wraps a WebView WebSettings object behind the WebSettingsEx interface and forwards zoom,
 * JavaScript and user-agent calls to it; with null settings each setter does nothing and
 * getUserAgent returns an empty string.
 */
package com.nhn.android.inappwebview;

import android.webkit.WebSettings;

import com.nhn.webkit.UserAgentBuilder;
import com.nhn.webkit.WebSettingsEx;

public class InAppWebSettings extends UserAgentBuilder implements WebSettingsEx {
	
	/**
	 * A plain public flag, like those below, that this class does not pass to webSettings.
	 */
	public boolean zoomEnabled = false;
	
	public boolean pluginsEnabled = false;
	
	public String acceptType = "*/*";
	
	public boolean acceptsAnyType = true;
	
	WebSettings webSettings = null;
	
	public InAppWebSettings(WebSettings settings) {
		this.webSettings = settings;
	}

	@Override
	public void setBuiltInZoomControls(boolean enable) {
		if (webSettings != null) {
			webSettings.setBuiltInZoomControls(enable);
		}
	}
	
	@Override
	public void setJavaScriptEnabled(boolean flag) {
		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(flag);
		}
	}
	
	@Override
	public String getUserAgent() {
		if (webSettings != null) {
			return webSettings.getUserAgentString();
		}
		return "";
	}
	
	@Override
	public void setUserAgent(String userAgent) {
		if (webSettings != null) {
			webSettings.setUserAgentString(userAgent);
		}
	}
}
