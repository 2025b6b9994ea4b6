package com.nhn.webkit;

/**
 * The web settings used here: the user agent, the JavaScript toggle and the zoom controls.
 */
public interface WebSettingsEx {
	void setBuiltInZoomControls(boolean enable);
	String getUserAgent();
	void setJavaScriptEnabled(boolean flag);
	void setUserAgent(String userAgentString);
}
